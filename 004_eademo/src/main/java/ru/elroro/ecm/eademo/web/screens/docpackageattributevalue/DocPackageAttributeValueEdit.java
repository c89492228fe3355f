/*
 * Editor for one attribute value attached to a document package. On init it turns the attribute
 * picker into a search box and registers form shortcuts. During entity setup, the package's
 * process state decides whether the attribute and its value can be edited. The lookup action opens
 * the attribute list filtered to the package's type.
 */
package ru.elroro.ecm.eademo.web.screens.docpackageattributevalue;

import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.components.TextField;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.DocAttribute;
import ru.elroro.ecm.eademo.entity.DocPackageAttributeValue;
import ru.elroro.ecm.eademo.service.process.DocEditableInfo;
import ru.elroro.ecm.eademo.service.process.DocPackageProcessService;
import ru.elroro.ecm.eademo.web.screens.docattribute.DocAttributeBrowse;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_DocPackageAttributeValue.edit")
@UiDescriptor("doc-package-attribute-value-edit.xml")
@EditedEntityContainer("docPackageAttributeValueDc")
@LoadDataBeforeShow
public class DocPackageAttributeValueEdit extends StandardEditor<DocPackageAttributeValue> {
  @Inject
  protected SuggestionPickerField<DocAttribute> attrIdField;
  @Inject
  protected TextField<String> attrValueField;
  @Inject
  protected ScreenBuilders screenBuilders;

  @Inject
  private DocPackageProcessService docPackageProcessService;
  @Inject
  private Metadata metadata;
  @Inject
  private Form form;

  @Subscribe
  public void onInit(InitEvent event) {
    // Attaches the CommonUtils search over DocAttribute entities to the attribute picker.
    CommonUtils.<DocAttribute>getSearch(attrIdField, 500,
            metadata.getClassNN(DocAttribute.class));
    CommonUtils.initShortcutListener(form, this);
  }

  @Override
  protected void setupEntityToEdit() {
    super.setupEntityToEdit();

    // Runs after the superclass has set up the entity, so getEditedEntity() already returns it.
    // The same flag locks or unlocks both fields together.
    DocEditableInfo editableInfo = docPackageProcessService.getEditableInfo(getEditedEntity().getPkgId());

    attrIdField.setEditable(editableInfo.isAttributesEditable());
    attrValueField.setEditable(editableInfo.isAttributesEditable());
  }

  @Subscribe("attrIdField.lookup")
  public void onAttributeLookup(Action.ActionPerformedEvent event) {
    // The lookup is built and shown as separate steps so the package type can be handed over
    // before show(). DocAttributeBrowse reads the type in its before-show handler, so setting it
    // after show() would not affect the list. The edited value must already have a package here.
    DocAttributeBrowse lookupScreen = screenBuilders.lookup(attrIdField)
            .withScreenClass(DocAttributeBrowse.class)
            .withOpenMode(OpenMode.DIALOG)
            .build();

    lookupScreen.setPackageType(getEditedEntity().getPkgId().getPkgType());
    lookupScreen.show();
  }
}
