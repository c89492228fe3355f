/*
 * Lookup list of document packages. Its only logic of its own hides the attribute-assignment
 * button from users who lack the AttributeAssignment role.
 */
package ru.elroro.ecm.eademo.web.screens.docpackagemodel;

import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.global.UserSession;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.utils.UserUtils;

@UiController("eademo_DocPackageModelContract.browse")
@UiDescriptor("doc-package-model-contract-browse.xml")
@LookupComponent("docPackageModelsTable")
@LoadDataBeforeShow
public class DocPackageModelContractBrowse extends StandardLookup<DocPackageModel> {

    @Inject
    private Button attrAssignBtn;
    @Inject
    private UserSession userSession;

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        // The role is checked against the current or substituted user each time the screen is
        // about to be shown.
        attrAssignBtn.setVisible(UserUtils.hasRoles(userSession.getCurrentOrSubstitutedUser(), "AttributeAssignment"));
    }
}
