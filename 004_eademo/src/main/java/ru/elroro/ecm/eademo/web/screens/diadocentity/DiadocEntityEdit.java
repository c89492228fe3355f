/*
 * Editor for a DiadocEntity showing its fields, attached files and document packages. When the
 * edited item is set, users with the SimpleUser role have the listed form fields disabled.
 * Selecting a file rebuilds the preview fragment in attachmentPreview. Editing a package opens
 * DocPackageModelEdit inside this screen's data context, and fileDownloadLink exports the given
 * file.
 */
package ru.elroro.ecm.eademo.web.screens.diadocentity;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.gui.AppConfig;
import com.telsaria.cuba.gui.Fragments;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.GroupBoxLayout;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.global.UserSession;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntity;
import ru.elroro.ecm.eademo.utils.UserUtils;
import ru.elroro.ecm.eademo.web.components.attachmentpreview.AttachmentPreviewScreen;
import ru.elroro.ecm.eademo.web.screens.docpackagemodel.DocPackageModelEdit;

@UiController("eademo_DiadocEntity.edit")
@UiDescriptor("diadoc-entity-edit.xml")
@EditedEntityContainer("diadocEntityDc")
@LoadDataBeforeShow
public class DiadocEntityEdit extends StandardEditor<DiadocEntity> {

    /**
     * Ids of form components that SimpleUser users may not change. Each must exist in the form,
     * since the lookup uses getComponentNN.
     */
    private static final String[] FIELDS = {
            "titleField",
            "fileNameField",
            "parentEntityIdField",
            "statusTitleField",
            "entityTypeField",
            "attachmentTypeField",
            "entityIdField",
            "statusField",
            "lastSyncDateField",
            "lastEnhancedDateField",
            "diadocMessageField"
    };

    @Inject
    private GroupBoxLayout attachmentPreview;

    @Inject
    private Fragments fragments;

    @Inject
    private Table<FileDescriptor> filesTable;

    @Inject
    private ScreenBuilders screenBuilders;

    @Inject
    private Table<DocPackageModel> packagesTable;

    @Inject
    protected UserSession userSession;

    @Inject
    protected Form form;

    @Subscribe(id = "diadocEntityDc", target = Target.DATA_CONTAINER)
    private void onDiadocEntityDcItemChange(InstanceContainer.ItemChangeEvent<DiadocEntity> event) {
        // Checked on each item change of the container. Fields disabled here are not re-enabled by
        // this screen.
        if (UserUtils.hasRoles(userSession.getCurrentOrSubstitutedUser(), new String[]{"SimpleUser"})) {
            for (String fieldId : FIELDS) {
                form.getComponentNN(fieldId).setEnabled(false);
            }
        }
    }

    @Subscribe("filesTable")
    private void onFileTableSelection(Table.SelectionEvent<FileDescriptor> event) {
        // Takes the first selected file, or null when the selection is empty; with several
        // selected, only the first in iteration order is previewed.
        FileDescriptor selected = event.getSelected().iterator().hasNext() ? event.getSelected().iterator().next() : null;
        // An empty selection leaves the current preview in place instead of clearing it.
        if (selected != null) {
            updatePreviewFragment(selected); // show preview for selected file
        }
    }

    @Subscribe("packagesTable.edit")
    public void onPackagesTableEdit(Action.ActionPerformedEvent event) {
        // With no single selected package the action does nothing.
        DocPackageModel packageModel = packagesTable.getSingleSelected();
        if (packageModel == null) {
            return;
        }

        // withParentDataContext nests the editor's changes in this screen's data context, so they
        // are saved when this DiadocEntity is committed, not on their own.
        DocPackageModelEdit editor = screenBuilders.editor(DocPackageModel.class, this)
                .withScreenClass(DocPackageModelEdit.class)
                .editEntity(packageModel)
                .withParentDataContext(getScreenData().getDataContext())
                .build();
        editor.show();
    }

    private void updatePreviewFragment(FileDescriptor file) {
        // Remove old fragment
        attachmentPreview.removeAll();
        // Add new fragment
        AttachmentPreviewScreen previewFragment = fragments.create(this, AttachmentPreviewScreen.class);
        attachmentPreview.add(previewFragment.getFragment());
        // Without a file the fragment is still added, but no file is set on it.
        if (file != null) {
            previewFragment.setFile(file);
        }
    }


    public void fileDownloadLink(Entity item, String columnId) {
        // Casts the row item to FileDescriptor and shows it through an export display bound to the
        // files table's frame.
        AppConfig.createExportDisplay(filesTable.getFrame()).show((FileDescriptor) item);
    }

}
