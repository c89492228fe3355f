/*
 * Lookup screen listing Contractor entities. Before the first load it can narrow the loader query
 * using a MessageOptions value passed in when the screen is opened. The values "custom",
 * "supplier" and "recipient" each keep only contractors whose matching code column is not null.
 * Any other message, or options of another type, leave the loader's existing query unchanged.
 */
package ru.elroro.ecm.eademo.web.screens.contractor;

import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.ScreenOptions;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.Contractor;

@UiController("eademo_Contractor.browse")
@UiDescriptor("contractor-browse.xml")
@LookupComponent("contractorsTable")
@LoadDataBeforeShow
public class ContractorBrowse extends StandardLookup<Contractor> {

    @Inject
    private CollectionLoader<Contractor> contractorsDl;



    @Subscribe
    private void onInit(InitEvent event) {
        ScreenOptions options = event.getOptions();
        if (options instanceof MessageOptions) {
            String message = ((MessageOptions) options).getMessage();
            // A message that matches no case leaves the query as it was, because there is no
            // default branch.
            switch (message) {
                case "custom":
                    contractorsDl.setQuery("select c from eademo_Contractor c where c.customerCode IS NOT NULL");
                    break;
                case "supplier":
                    contractorsDl.setQuery("select c from eademo_Contractor c where c.supplierCode IS NOT NULL");
                    break;
                case "recipient":
                    contractorsDl.setQuery("select c from eademo_Contractor c where c.recipientCode IS NOT NULL");
                    break;
            }
        }

        // Loading here runs after any query replacement, so the first load already uses the
        // narrowed query.
        contractorsDl.load();
    }




}
