/*
 * Lookup screen listing package attachments with a file preview. A click in any package-related
 * column opens the owning package's editor as a dialog. Selecting a row rebuilds the preview
 * fragment for that row's file. A caller may call setAllowedStatus before the screen is shown, and
 * the list is then reloaded with that status as the verifiedStatus parameter.
 */
package ru.elroro.ecm.eademo.web.screens.packageattachment;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.gui.Fragments;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.GroupBoxLayout;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.web.components.attachmentpreview.AttachmentPreviewScreen;

@UiController("eademo_PackageAttachmentFTS.browse")
@UiDescriptor("package-attachment-fts-browse.xml")
@LookupComponent("packageAttachmentsTable")
@LoadDataBeforeShow
public class PackageAttachmentFTSBrowse extends StandardLookup<PackageAttachment> {

    @Inject
    private Table<PackageAttachment> packageAttachmentsTable;
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private GroupBoxLayout attachmentPreview;
    @Inject
    private Fragments fragments;

    @Inject
    private CollectionLoader<PackageAttachment> packageAttachmentsDl;

    /**
     * Null means no status filter. It takes effect only if it is set before the before-show event.
     */
    private AttachmentStatus allowedStatus = null;

    private static final List<String> REFERENCE_COLUMNS = Arrays.asList(new String[] {"docPackageModel.pkgNum", "docPackageModel.pkgDate", "docPackageModel.pkgType",
            "docPackageModel.operationType", "docPackageModel.status", "docPackageModel.initiator", "docPackageModel.department"});

    @Subscribe
    private void onInit(InitEvent event) {
        // Each listed column gets its own click listener, which opens the package of the clicked
        // row in a dialog editor.
        REFERENCE_COLUMNS.forEach(column -> {
            packageAttachmentsTable.setCellClickListener(column, action -> {
                screenBuilders.editor(DocPackageModel.class, this)
                        .editEntity(((PackageAttachment) action.getItem()).getDocPackageModel())
                        .withOpenMode(OpenMode.DIALOG)
                        .build()
                        .show();
            });
        });
    }


    @Subscribe
    public void onBeforeShow(BeforeShowEvent event) {
        // Only when a status is set does the loader get the parameter and load again.
        if (allowedStatus != null) {
            packageAttachmentsDl.setParameter("verifiedStatus", allowedStatus);
            packageAttachmentsDl.load();
        }
    }

    public void setAllowedStatus(AttachmentStatus allowedStatus) {
        this.allowedStatus = allowedStatus;
    }

    @Subscribe("packageAttachmentsTable")
    public void onPackageAttachmentsTableSelection(Table.SelectionEvent<PackageAttachment> event) {
        // Takes the first selected item; an empty selection leaves the current preview unchanged.
        PackageAttachment selected = event.getSelected().iterator().hasNext() ? event.getSelected().iterator().next() : null;
        if (selected != null) {
            updatePreviewFragment(selected);
        }
    }

    private void updatePreviewFragment(PackageAttachment packageAttachment) {
        // Clears the group box before adding a new fragment, so only one preview is shown at a
        // time. The file is passed on as is, even when it is null.
        attachmentPreview.removeAll();

        AttachmentPreviewScreen previewFragment = fragments.create(this, AttachmentPreviewScreen.class);
        attachmentPreview.add(previewFragment.getFragment());
        if (packageAttachment != null) {
            FileDescriptor file = packageAttachment.getFile();
            previewFragment.setFile(file);
        }
    }
}
