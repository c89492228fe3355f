/*
 * Editor for SapDocument that decides, while the entity is being set up, which fields the user may
 * change. The number and date fields are editable only when the package process service allows
 * attribute edits and the status is neither OK nor SENT. A drop-status button appears only for
 * NOT_FOUND documents in an editable package and lets the user reset the status to NEW.
 */
package ru.elroro.ecm.eademo.web.screens.sapdocument;

import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.Field;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.time.LocalDate;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.SapDocStatus;
import ru.elroro.ecm.eademo.entity.SapDocument;
import ru.elroro.ecm.eademo.service.process.DocEditableInfo;
import ru.elroro.ecm.eademo.service.process.DocPackageProcessService;

@UiController("eademo_SapDocument.edit")
@UiDescriptor("sap-document-edit.xml")
@EditedEntityContainer("sapDocumentDc")
@LoadDataBeforeShow
public class SapDocumentEdit extends StandardEditor<SapDocument> {
    /**
     * Component ids looked up in the form; each must exist there, since getComponentNN fails on a
     * missing id.
     */
    private static final String[] ATTRIBUTES_FOR_EDIT = {"sapDocNumberField", "sapDocDateField"};

    @Inject
    private DocPackageProcessService docPackageProcessService;

    @Inject
    private Form form;
    @Inject
    private Button dropStatusBtn;

    @Override
    protected void setupEntityToEdit() {
        // The base call runs first so that getEditedEntity returns the instance being edited.
        super.setupEntityToEdit();
        SapDocStatus status = getEditedEntity().getStatus();
        // A document without a status is treated as NEW and the entity is updated, so the checks
        // below never see null.
        if(status == null) {
            status = SapDocStatus.NEW;
            getEditedEntity().setStatus(status);
        }
        boolean canEdit = !(status.equals(SapDocStatus.OK) || status.equals(SapDocStatus.SENT));
        DocEditableInfo editableInfo = docPackageProcessService.getEditableInfo(getEditedEntity().getDocPackageModel());
        for (String fieldId : ATTRIBUTES_FOR_EDIT) {
            Field field = (Field) form.getComponentNN(fieldId);
            field.setEditable(editableInfo.isAttributesEditable() && canEdit);
        }
        dropStatusBtn.setVisible(editableInfo.isAttributesEditable() && status.equals(SapDocStatus.NOT_FOUND));
        // A missing SAP date defaults to today's date.
        if(getEditedEntity().getSapDocDate() == null) {
            getEditedEntity().setSapDocDate(LocalDate.now());
        }
    }


    /**
     * Resets the status to NEW and hides the button; field editability stays as it was set during
     * setup.
     */
    public void dropStatus() {
        getEditedEntity().setStatus(SapDocStatus.NEW);
        dropStatusBtn.setVisible(false);
    }
}
