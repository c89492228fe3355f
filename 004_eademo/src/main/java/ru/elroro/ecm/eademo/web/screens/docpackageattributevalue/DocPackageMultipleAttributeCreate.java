/*
 * Dialog that creates several attribute values for one document package at once. Each line of the
 * text area becomes a separate value, and all of them get the same chosen attribute. The opener
 * must pass the package through setDocPackageModel, which also locks or unlocks the fields
 * according to the package's process state. After the dialog closes with the commit action, the
 * opener reads the new, uncommitted entities from getToSave.
 */
package ru.elroro.ecm.eademo.web.screens.docpackageattributevalue;

import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.components.TextArea;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.DocAttribute;
import ru.elroro.ecm.eademo.entity.DocPackageAttributeValue;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.service.process.DocEditableInfo;
import ru.elroro.ecm.eademo.service.process.DocPackageProcessService;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_DocPackageMulipteAttributeCreate")
@UiDescriptor("doc-package-multiple-attribute-create.xml")
public class DocPackageMultipleAttributeCreate extends Screen {

    @Inject
    private TextArea<String> attrValueField;
    @Inject
    private SuggestionPickerField attrIdField;
    @Inject
    private Metadata metadata;
    @Inject
    private DocPackageProcessService docPackageProcessService;

    /**
     * Only the OK handler fills this list. The screen itself never commits these entities.
     */
    private List<DocPackageAttributeValue> toSave = new ArrayList<>();
    private DocPackageModel docPackageModel;

    /**
     * Must be called before the dialog is used, since both setupFields and the OK handler
     * dereference the package.
     */
    public void setDocPackageModel(DocPackageModel docPackageModel) {
        this.docPackageModel = docPackageModel;
        setupFields();
    }

    public List<DocPackageAttributeValue> getToSave() {
        return toSave;
    }

    @Subscribe
    public void onInit(InitEvent event) {
        CommonUtils.<DocAttribute>getSearch(attrIdField, 500,
                metadata.getClassNN(DocAttribute.class));
    }

    private void setupFields() {
        DocEditableInfo editableInfo = docPackageProcessService.getEditableInfo(docPackageModel);

        attrIdField.setEditable(editableInfo.isAttributesEditable());
        attrValueField.setEditable(editableInfo.isAttributesEditable());
    }
    @Subscribe("okBtn")
    public void onOkBtnClick(Button.ClickEvent event) {
        // String.split on "\n" turns "A\nB" into two values, "A" and "B". A blank line between
        // lines gives an empty value, trailing empty lines are dropped, and a "\r" before a line
        // break stays in the value.
        String[] split = attrValueField.getRawValue().split("\n");
        for(String s: split) {
            DocPackageAttributeValue docPackageAttributeValue = metadata.create(DocPackageAttributeValue.class);
            docPackageAttributeValue.setPkgId(docPackageModel);
            docPackageAttributeValue.setAttrId((DocAttribute) attrIdField.getValue());
            docPackageAttributeValue.setAttrValue(s);
            toSave.add(docPackageAttributeValue);
        }

        // Closing with the commit action signals the opener to take getToSave(). Cancel closes
        // with the plain action and adds nothing to the list.
        close(WINDOW_COMMIT_AND_CLOSE_ACTION);
    }

    @Subscribe("cancelBtn")
    public void onCancelBtnClick(Button.ClickEvent event) {
        close(WINDOW_CLOSE_ACTION);
    }
}
