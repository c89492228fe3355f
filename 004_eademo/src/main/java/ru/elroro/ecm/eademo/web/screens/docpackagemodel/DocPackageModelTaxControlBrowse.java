/*
 * Lists document packages, with the loader parameters set to the verified and corrected-tax
 * states, and commits a package as soon as its taxControlStatus property changes in the data
 * container.
 */
package ru.elroro.ecm.eademo.web.screens.docpackagemodel;

import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;

@UiController("eademo_DocPackageModelTaxControl.browse")
@UiDescriptor("doc-package-model-taxcontrol-browse.xml")
@LookupComponent("docPackageModelsTable")
@LoadDataBeforeShow
public class DocPackageModelTaxControlBrowse extends StandardLookup<DocPackageModel> {
    @Inject
    private CollectionLoader<DocPackageModel> docPackageModelsDl;
    @Inject
    private DataManager dataManager;

    @Subscribe
    public void onInit(final InitEvent event) {
        // Both parameters are set in InitEvent before the explicit load, and they stay in place
        // for the load that @LoadDataBeforeShow runs before the screen is shown.
        docPackageModelsDl.setParameter("verifiedStatus", DocPackageState.VERIFIED);
        docPackageModelsDl.setParameter("correctTaxStatus", DocPackageState.CORRECTED_TAX);
        docPackageModelsDl.load();
    }

    /**
     * Only a change to taxControlStatus is committed at once; changes to any other property stay
     * in the container and this handler does not save them.
     */
    @Subscribe(id = "docPackageModelsDc", target = Target.DATA_CONTAINER)
    public void onDocPackageModelsDcItemPropertyChange(final InstanceContainer.ItemPropertyChangeEvent<DocPackageModel> event) {
        DocPackageModel docPackageModel = event.getItem();
        if (event.getProperty().equals("taxControlStatus")) {
            dataManager.commit(docPackageModel);
        }
    }
}
