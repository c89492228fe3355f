/*
 * An edit screen for a package relation that limits what the user may change according to the
 * relation's parent and the relation itself. When the entity is set up, the process service
 * decides from the parent whether the child picker is editable. Before the screen is shown, the
 * head checkbox is enabled or disabled from the relation's own flag. The child picker's lookup
 * action opens a dialog browser of package models, filtered by the chosen relation type and
 * excluding the parent and the current child.
 */
package ru.elroro.ecm.eademo.web.screens.packagerelation;

import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.CheckBox;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.PickerField;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.PackageRelation;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.service.process.DocEditableInfo;
import ru.elroro.ecm.eademo.service.process.DocPackageProcessService;
import ru.elroro.ecm.eademo.web.screens.docpackagemodel.DocPackageModelBrowse;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_PackageRelation.edit")
@UiDescriptor("package-relation-edit.xml")
@EditedEntityContainer("packageRelationDc")
@LoadDataBeforeShow
public class PackageRelationEdit extends StandardEditor<PackageRelation> {
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private PickerField<PackageType> relationTypeField;
    @Inject
    private PickerField<DocPackageModel> childField;
    @Inject
    private DocPackageProcessService docPackageProcessService;
    @Inject
    private CheckBox isHeadField;
    @Inject
    private Form form;

    @Subscribe
    public void onInit(InitEvent event) {
        // Shortcut handling for the form is set up by CommonUtils, with this screen passed as
        // context.
        CommonUtils.initShortcutListener(form, this);
    }


    @Override
    protected void setupEntityToEdit() {
        // The super call runs first so that getEditedEntity() below returns the entity this screen
        // edits.
        super.setupEntityToEdit();
        // Editability comes from the relation's parent, not from the relation, so the child picker
        // is read-only whenever the parent's attributes are not editable.
        final DocEditableInfo editableInfo = docPackageProcessService.getEditableInfo(getEditedEntity().getParent());
        childField.setEditable(editableInfo.isAttributesEditable());
    }


    @Subscribe
    public void onBeforeShow(BeforeShowEvent event) {
        // The head checkbox can only be toggled when the relation reports that it can be head.
        isHeadField.setEnabled(getEditedEntity().getCanBeHead());
    }

    @Subscribe("childField.lookup")
    private void onAddPackage(Action.ActionPerformedEvent event) {
        // The browser is built as a lookup for childField, so the package picked in the dialog is
        // written back into that field.
        DocPackageModelBrowse browser = screenBuilders.lookup(childField)
                .withScreenClass(DocPackageModelBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        // The candidates are narrowed to the relation type currently chosen on this screen.
        browser.setPackageType(relationTypeField.getValue());
        PackageRelation packageRelation = getEditedEntity();
        // the parent and the currently selected child must not be offered again
        browser.addToExcludedIds(packageRelation.getParent().getId());
        // A relation with no child chosen yet has no child id to exclude.
        if (childField.getValue() != null)
            browser.addToExcludedIds(childField.getValue().getId());
        // The browser is shown only after its type and exclusions have been set.
        browser.show();
    }
}
