/*
 * Shows the access entries of an entity supplied by the host and opens an editor for new entries
 * tied to that entity. setEntity must be called before the host's after-show event, because both
 * the load parameter and new entries read the entity's id.
 */
package ru.elroro.ecm.eademo.web.components.security;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.model.DataLoader;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.ScreenFragment;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.Acl;

@UiController("eademo_EntitySecurity")
@UiDescriptor("entity-security.xml")
public class EntitySecurity extends ScreenFragment {

    @Inject
    protected DataLoader aclDl;

    @Inject
    protected Table<Acl> aclTable;

    @Inject
    private ScreenBuilders screenBuilders;

    @Inject
    private Metadata metadata;

    /**
     * The host's entity container; it is read for its item's id on each load and on each create.
     */
    private InstanceContainer<StandardEntity> entity;

    public void setEntity(InstanceContainer<StandardEntity> entity) {
        this.entity = entity;
    }


    @Subscribe(target = Target.PARENT_CONTROLLER)
    private void onAfterShowHost(Screen.AfterShowEvent event) {
        // The entityId parameter comes from the host entity, and loading waits until the host is
        // shown.
        aclDl.setParameter("entityId", entity.getItem().getId());
        aclDl.load();
    }

    @Subscribe("aclTable.create")
    private void onSupplierTableAddActionPerformed(Action.ActionPerformedEvent event) {
        Acl acl = metadata.create(Acl.class);
        acl.setEntityId(entity.getItem().getId());

        Screen editor = screenBuilders.editor(aclTable)
                .newEntity(acl)
                .build();
        editor.show();
    }
}
