/*
 * Lookup screen for attachment types that can narrow its list to a set of ids supplied by the
 * caller. A caller sets the ids on the screen object, and the before-show handler passes them to
 * the collection loader as the includedIds query parameter.
 */
package ru.elroro.ecm.eademo.web.screens.attachmenttype;

import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.AttachmentType;

@UiController("eademo_AttachmentType.browse")
@UiDescriptor("attachment-type-browse.xml")
@LookupComponent("attachmentTypesTable")
@LoadDataBeforeShow
public class AttachmentTypeBrowse extends StandardLookup<AttachmentType> {
    @Inject
    private CollectionLoader<AttachmentType> attachmentTypesDl;
    /**
     * Ids to show, or null for no restriction. It is read only when the screen is about to show,
     * so it must be set before show() to take effect.
     */
    private List<UUID> allowedAttachments;

    public void setAllowedAttachments(List<UUID> allowedAttachments) {
        this.allowedAttachments = allowedAttachments;
    }

    @Subscribe
    public void onBeforeShow(BeforeShowEvent event) {
        // restrict the list to the given types only when a filter was passed in
        if (allowedAttachments != null) {
            attachmentTypesDl.setParameter("includedIds", allowedAttachments);
        }
    }
}
