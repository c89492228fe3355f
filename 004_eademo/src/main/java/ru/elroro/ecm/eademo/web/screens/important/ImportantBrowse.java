/*
 * Lists the current user's EntityUserInfo records, each pointing at some entity by entity name and
 * id. Before showing, the loader is filtered by the current or substituted user's id. The table
 * renders each referenced entity's title and opens that entity's editor on click. The remove
 * action clears the mark through EntityUserInfoService and drops the rows from the container.
 */
package ru.elroro.ecm.eademo.web.screens.important;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.contracts.Id;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.components.actions.BaseAction;
import com.telsaria.cuba.gui.model.CollectionContainer;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.EntityUserInfo;
import ru.elroro.ecm.eademo.entity.ITitledEntity;
import ru.elroro.ecm.eademo.service.EntityUserInfoService;

@UiController("eademo_ImportantBrowse")
@UiDescriptor("important-browse.xml")
public class ImportantBrowse extends Screen {

    @Inject
    private EntityUserInfoService entityUserInfoService;

    @Inject
    protected Table<EntityUserInfo> importantTable;

    @Inject
    protected CollectionContainer<EntityUserInfo> importantDc;

    @Inject
    protected UiComponents uiComponents;

    @Inject
    protected DataManager dataManager;

    @Inject
    protected Metadata metadata;

    @Inject
    private ScreenBuilders screenBuilders;

    @Inject
    private CollectionLoader<EntityUserInfo> importantDl;

    @Inject
    private UserSessionSource userSessionSource;

    @Subscribe
    protected void onInit(InitEvent event) {
        // Title column shows the referenced entity's title or its instance name
        importantTable.addGeneratedColumn("title", item -> {
            EntityUserInfo entity = (EntityUserInfo) item;
            // A throwaway instance is created only to reach the metaclass and its Java class,
            // which Id.of needs to load the referenced entity by its stored id.
            Entity entityObj = metadata.create(entity.getEntityName());
            // Each row triggers its own load with the important view.
            Entity<UUID> one = dataManager.load(Id.of(entity.getEntityId(), entityObj.getMetaClass().getJavaClass())).view("important").one();
            Label<String> label = uiComponents.create(Label.class);
            if (one instanceof ITitledEntity) {
                label.setValue(((ITitledEntity) one).getTitle());
            } else {
                label.setValue(metadata.getTools().getInstanceName(one));
            }
            return label;
        });

        // Inside the anonymous BaseAction, this would mean the action, so the screen is captured
        // here as the parent for the editor it opens.
        Screen screen = this;
        importantTable.setItemClickAction(new BaseAction("tableClickAction"){
            @Override
            public void actionPerform(Component component){
                Set<EntityUserInfo> selected = importantTable.getSelected();
                // Only the first selected row is opened, even if several are selected.
                EntityUserInfo userInfo = selected.iterator().next();
                Entity entityObj = metadata.create(userInfo.getEntityName());
                // The entity is loaded again without a named view, unlike in the title column, and
                // handed to the editor registered for its class.
                Entity<UUID> one = dataManager.load(Id.of(userInfo.getEntityId(), entityObj.getMetaClass().getJavaClass())).one();
                screenBuilders.editor(entityObj.getMetaClass().getJavaClass(), screen)
                        .editEntity(one)
                        .show();
            }
        });
    }

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        // The userId parameter must be set before load(), so only the rows of the session's
        // current or substituted user come back.
        importantDl.setParameter("userId", userSessionSource.getUserSession().getCurrentOrSubstitutedUser().getId());
        importantDl.load();
    }

    @Subscribe("importantTable.remove")
    private void onImportantTableRemoveActionPerformed(Action.ActionPerformedEvent event) {
        Set<EntityUserInfo> selected = importantTable.getSelected();
        // Each selected row is unmarked through the service by its entity id and removed from the
        // container directly, so the table updates without a reload.
        selected.forEach(userInfo -> {
            entityUserInfoService.setImportant(false, userInfo.getEntityId());
            importantDc.getMutableItems().remove(userInfo);
        });
    }
}
