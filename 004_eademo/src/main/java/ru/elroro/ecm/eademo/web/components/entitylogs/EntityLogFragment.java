/*
 * Loads the entity-log items for the entity held in a container the host passes in, once the host
 * screen has been shown. setEntityContainer must be called before that event.
 */
package ru.elroro.ecm.eademo.web.components.entitylogs;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.model.impl.InstanceContainerImpl;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.ScreenFragment;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.entity.EntityLogItem;

import javax.inject.Inject;

@UiController("eademo_EntityLogFragment")
@UiDescriptor("entity-log-fragment.xml")
public class EntityLogFragment<T extends InstanceContainerImpl> extends ScreenFragment {

    @Inject
    private CollectionLoader<EntityLogItem> entityLogItemsDl;
    /**
     * Bounded to InstanceContainerImpl; the host supplies it through setEntityContainer.
     */
    private T instanceContainer;

    public void setEntityContainer(T instanceContainer) {
        this.instanceContainer = instanceContainer;
    }

    @Subscribe(target = Target.PARENT_CONTROLLER)
    private void onAfterShow(final Screen.AfterShowEvent event) {
        // When the container holds no item, no load happens and the log stays as it was.
        Entity item = instanceContainer.getItemOrNull();
        if (item != null) {
            entityLogItemsDl.setParameter("entityId", instanceContainer.getItem().getId());
            entityLogItemsDl.load();
        }
    }
}
