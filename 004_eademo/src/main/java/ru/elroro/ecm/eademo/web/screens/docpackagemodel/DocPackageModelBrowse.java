/*
 * Main lookup list of document packages. On init it shows the attribute-assignment button only to
 * users with the AttributeAssignment role, enables copying only for Initiator users, and adds
 * generated columns for the importance image and two external links. Before showing, the loader
 * receives an optional package-type ID and an optional list of excluded IDs set by the opener. The
 * copy action opens an editor in a new tab on a copy of a selected package.
 */
package ru.elroro.ecm.eademo.web.screens.docpackagemodel;

import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.global.UserSession;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.service.DocPackageService;
import ru.elroro.ecm.eademo.utils.UserUtils;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_DocPackageModel.browse")
@UiDescriptor("doc-package-model-browse.xml")
@LookupComponent("docPackageModelsTable")
@LoadDataBeforeShow
public class DocPackageModelBrowse extends StandardLookup<DocPackageModel> {

    @Inject
    protected DocPackageService docPackageService;
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    protected Table<DocPackageModel> docPackageModelsTable;
    @Inject
    private CollectionLoader<DocPackageModel> docPackageModelsDl;
    @Named("docPackageModelsTable.copyFromThat")
    private Action copyFromThat;
    @Inject
    private UserSessionSource userSessionSource;
    @Inject
    private Button attrAssignBtn;
    @Inject
    private UserSession userSession;

    /**
     * Both fields are read only in the before-show handler, so the opener must set them before
     * show().
     */
    private PackageType packageType;
    private ArrayList<UUID> excludedIds = new ArrayList<>();

    public PackageType getPackageType() {
        return packageType;
    }

    public void setPackageType(PackageType packageType) {
        this.packageType = packageType;
    }

    /**
     * Returns the live list, so a caller's changes to it reach the loader parameter just as
     * addToExcludedIds does.
     */
    public ArrayList<UUID> getExcludedIds() {
        return excludedIds;
    }

    public void addToExcludedIds(UUID uuid) {
        excludedIds.add(uuid);
    }

    @Subscribe
    protected void onInit(Screen.InitEvent event) {
        // The role checks run against the substituted user whenever a substitution is active.
        attrAssignBtn.setVisible(UserUtils.hasRoles(userSession.getCurrentOrSubstitutedUser(), "AttributeAssignment"));

        copyFromThat.setEnabled(UserUtils.hasRoles(userSessionSource.getUserSession().getCurrentOrSubstitutedUser(), "Initiator"));
        // Generated columns render importance as an image and the Diadoc and rfa values as
        // external links, using CommonUtils.
        docPackageModelsTable.addGeneratedColumn("important", CommonUtils::createImportantImage);
        docPackageModelsTable.addGeneratedColumn("diadocLink", entity -> CommonUtils.createExternalLink(entity.getDiadocLink()));
        docPackageModelsTable.addGeneratedColumn("rfa", entity -> CommonUtils.createExternalLink(entity.getRfa()));
    }

    @Subscribe("docPackageModelsTable.copyFromThat")
    private void copyFromThat(Action.ActionPerformedEvent event) {
        // Takes the element the set's iterator returns first. With several rows selected, which
        // row that is is not controlled, and with an empty selection next() throws.
        Set<DocPackageModel> selected = docPackageModelsTable.getSelected();
        // docPackageService builds the copy, which is then opened in the standard editor in a new
        // tab with this screen as its origin.
        screenBuilders.editor(DocPackageModel.class, this)
                .editEntity(docPackageService.createCopyFrom(selected.iterator().next()))
                .withLaunchMode(OpenMode.NEW_TAB)
                .build()
                .show();
    }

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        // Parameters are only ever set here, never removed. A null type or an empty list therefore
        // leaves that parameter untouched.
        if (packageType != null) {
            docPackageModelsDl.setParameter("pkgTypeId", packageType.getId());
        }
        if (excludedIds.size() != 0) {
            docPackageModelsDl.setParameter("excludedIds", excludedIds);
        }
        docPackageModelsDl.load();
    }
}
