/*
 * Lookup over package attachments that hides chosen ids: callers add ids with addToExcludedIds
 * before the screen is shown, and onBeforeShow passes them to the loader as excludedIds and then
 * loads.
 */
package ru.elroro.ecm.eademo.web.screens.packageattachment;

import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.PackageAttachment;

@UiController("eademo_PackageAttachment.browse")
@UiDescriptor("package-attachment-browse.xml")
@LookupComponent("packageAttachmentsTable")
@LoadDataBeforeShow
public class PackageAttachmentBrowse extends StandardLookup<PackageAttachment> {
    @Inject
    private CollectionLoader<PackageAttachment> packageAttachmentsDl;

    private List<UUID> excludedIds = new ArrayList<>();

    /**
     * Returns the live list, so changes made through it also reach the loader parameter.
     */
    public List<UUID> getExcludedIds() {
        return excludedIds;
    }

    public void addToExcludedIds(UUID uuid) {
        excludedIds.add(uuid);
    }

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        // An empty list is never sent as a parameter; with no ids added, the loader runs without
        // excludedIds.
        if (excludedIds.size() != 0)
            packageAttachmentsDl.setParameter("excludedIds", excludedIds);
        packageAttachmentsDl.load();
    }
}
