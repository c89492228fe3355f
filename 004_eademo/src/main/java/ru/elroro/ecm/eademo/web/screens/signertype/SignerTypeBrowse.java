/*
 * Lookup list of SignerType records. A caller may hand over ids to leave out by calling
 * setExcludedIds before the screen opens. The before-show handler then puts that list on the
 * loader as "excludedIds", or removes the parameter when no list was given, and loads the rows.
 */
package ru.elroro.ecm.eademo.web.screens.signertype;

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

import ru.elroro.ecm.eademo.entity.SignerType;

@UiController("eademo_SignerType.browse")
@UiDescriptor("signer-type-browse.xml")
@LookupComponent("signerTypesTable")
@LoadDataBeforeShow
public class SignerTypeBrowse extends StandardLookup<SignerType> {
    @Inject
    private CollectionLoader<SignerType> signerTypesDl;

    private List<UUID> excludedIds;

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        if (excludedIds != null) {
            signerTypesDl.setParameter("excludedIds", excludedIds);
        } else {
            // Removing the parameter when no list is set drops any value left on the loader, so an
            // unfiltered load is run.
            signerTypesDl.removeParameter("excludedIds");
        }
        signerTypesDl.load();
    }



    /**
     * This is read only in the before-show handler. It must be called before the screen is shown,
     * and a later call does not reload the table.
     */
    public void setExcludedIds(List<UUID> excludedIds) {
        this.excludedIds = excludedIds;
    }
}
