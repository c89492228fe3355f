/*
 * Lookup over operation types that can be narrowed to a given list of ids: a caller passes the ids
 * through setAllowedOperations before the screen is shown, and onBeforeShow hands them to the
 * loader as includedIds.
 */
package ru.elroro.ecm.eademo.web.screens.operationtype;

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

import ru.elroro.ecm.eademo.entity.OperationType;

@UiController("eademo_OperationType.browse")
@UiDescriptor("operation-type-browse.xml")
@LookupComponent("operationTypesTable")
@LoadDataBeforeShow
public class OperationTypeBrowse extends StandardLookup<OperationType> {
    @Inject
    private CollectionLoader<OperationType> operationTypesDl;

    private List<UUID> allowedOperations;

    public void setAllowedOperations(List<UUID> allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    @Subscribe
    public void onBeforeShow(BeforeShowEvent event) {
        // With no list set, includedIds is not set at all, so a null list and an empty list are
        // handled differently.
        if (allowedOperations != null)
            operationTypesDl.setParameter("includedIds", allowedOperations);
    }
}
