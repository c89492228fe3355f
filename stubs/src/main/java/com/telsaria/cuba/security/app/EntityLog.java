/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.security.app;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.PersistenceTools;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.annotation.SystemLevel;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.security.entity.EntityLogItem;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.cuba.security.global.UserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.springframework.stereotype.Component;

/**
 * The change history: when a transaction commits, one sec$EntityLog row for each created (C), modified (M)
 * and deleted (D) instance of an entity that is not system level, with its changed (for a new one, its filled)
 * attributes as "name=value" lines.
 */
@Component("cuba_EntityLog")
public class EntityLog {
    private static final Set<String> SYSTEM_ATTRIBUTES =
            Set.of("version", "createTs", "createdBy", "updateTs", "updatedBy", "deleteTs", "deletedBy");

    @Inject
    private UserSessionSource userSessionSource;

    /** Records the changes of the entity manager's transaction, as its listeners left them. */
    public void registerChanges(EntityManager entityManager, UnitOfWorkChangeSet changes) {
        UnitOfWorkImpl unitOfWork = entityManager.getDelegate().unwrap(UnitOfWorkImpl.class);
        List<EntityLogItem> items = new ArrayList<>();
        for (ObjectChangeSet changeSet : changes.getAllChangeSets().values()) {
            Object entity = changeSet.getUnitOfWorkClone();
            if (!isLogged(entity) || unitOfWork.getDeletedObjects().containsKey(entity)) {
                continue;
            }
            boolean deleted = PersistenceTools.isSoftDeletion(changeSet);
            if (changeSet.isNew() || deleted || changeSet.hasChanges()) {
                String changed = PersistenceTools.getDirtyFields(changeSet).stream()
                        .filter(name -> !SYSTEM_ATTRIBUTES.contains(name) && !(((Entity) entity).getValue(name) instanceof Collection))
                        .map(name -> name + "=" + valueText(((Entity) entity).getValue(name)))
                        .sorted().collect(Collectors.joining("\n"));
                items.add(item((Entity) entity, changeSet.isNew() ? "C" : deleted ? "D" : "M", changed));
            }
        }
        for (Object entity : unitOfWork.getDeletedObjects().keySet()) {
            if (isLogged(entity)) {
                items.add(item((Entity) entity, "D", null));
            }
        }
        UserSession session = userSessionSource.getUserSession();
        User user = session == null || items.isEmpty() ? null : entityManager.find(User.class, session.getUser().getId());
        for (EntityLogItem item : items) {
            item.setUser(user);
            entityManager.persist(item);
        }
    }

    /**
     * Every entity that passes these checks is logged with all of its changed attributes. The
     * platform instead logs only the entities and attributes switched on in its entity log
     * settings.
     */
    private boolean isLogged(Object entity) {
        return entity instanceof Entity && !(entity instanceof EntityLogItem)
                && ((Entity) entity).getId() instanceof UUID
                && !entity.getClass().isAnnotationPresent(SystemLevel.class);
    }

    private EntityLogItem item(Entity entity, String type, String changes) {
        EntityLogItem item = new EntityLogItem();
        item.setEventTs(new Date());
        item.setType(type);
        item.setEntity(entity.getClass().getAnnotation(javax.persistence.Entity.class).name());
        item.setEntityId((UUID) entity.getId());
        item.setChanges(changes);
        return item;
    }

    private static String valueText(Object value) {
        return value instanceof Entity ? String.valueOf(((Entity) value).getId()) : String.valueOf(value);
    }
}
