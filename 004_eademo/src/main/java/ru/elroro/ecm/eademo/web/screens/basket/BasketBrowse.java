package ru.elroro.ecm.eademo.web.screens.basket;

import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.GroupTable;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.Basket;
import ru.elroro.ecm.eademo.entity.BasketState;

@UiController("eademo_Basket.browse")
@UiDescriptor("basket-browse.xml")
@LookupComponent("basketsTable")
@LoadDataBeforeShow
public class BasketBrowse extends StandardLookup<Basket> {
    @Inject
    private GroupTable<Basket> basketsTable;
    @Inject
    private DataManager dataManager;
    @Inject
    private Notifications notifications;
    @Inject
    private Messages messages;
    @Inject
    private CollectionLoader<Basket> basketsDl;

    /**
     * Ids gathered through addToIncluded before the screen opens; they are passed to the loader
     * only when at least one was added, so an empty list leaves the query unfiltered.
     */
    private ArrayList<UUID> includedIds = new ArrayList<UUID>();

    public void addToIncluded(UUID elId) {
        includedIds.add(elId);
    }

    @Subscribe
    public void onBeforeShow(BeforeShowEvent event) {
        // An empty list is not sent as a parameter, so the loader runs without the includedIds
        // filter and shows every basket.
        if (includedIds.size() != 0) {
            basketsDl.setParameter("includedIds", includedIds);
        }
        basketsDl.load();
    }

    @Subscribe("basketsTable.remove")
    public void onBasketsTableRemove(Action.ActionPerformedEvent event) {
        Set<Basket> basketSet = basketsTable.getSelected();

        Iterator basketIterator = basketSet.iterator();
        while(basketIterator.hasNext()) {
            Basket b = (Basket) basketIterator.next();
            // Baskets in FINAL status are never removed; each one raises its own warning, so
            // selecting three final baskets shows three notifications while the others are still
            // deleted.
            if (b.getStatus() == BasketState.FINAL) {
                notifications.create()
                        .withDescription(messages.getMessage(this.getClass(), "denyToDeleteFinal"))
                        .withType(Notifications.NotificationType.WARNING)
                        .show();
            } else {
                // Removed one by one, each call separate, so a failure partway leaves earlier
                // baskets already deleted.
                dataManager.remove(b);
            }
        }
        basketsDl.load();
    }
}
