/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.PersistenceTools;
import com.telsaria.cuba.core.entity.Creatable;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.Updatable;
import com.telsaria.cuba.core.entity.annotation.Listeners;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.core.listener.BeforeDeleteEntityListener;
import com.telsaria.cuba.core.listener.BeforeInsertEntityListener;
import com.telsaria.cuba.core.listener.BeforeUpdateEntityListener;
import com.telsaria.cuba.security.global.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.stereotype.Component;

/**
 * Entity listeners: those named by an entity class's @Listeners and those added at run time. Before a
 * transaction commits they are called for each entity to insert, update and delete, until no listener
 * changes anything more; the time and user of creation and change are set on the way. Marking an entity
 * deleted counts as its delete.
 */
@Component("cuba_EntityListenerManager")
public class EntityListenerManager {
    private final Map<Class<?>, Set<String>> addedListeners = new ConcurrentHashMap<>();
    /** The units of work whose listeners run, so that the listeners' own queries don't call them again. */
    private final Set<Object> firing = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    @Inject
    private BeanFactory beanFactory;

    @Inject
    private UserSessionSource userSessionSource;

    public void addListener(Class<? extends Entity> entityClass, String listenerBeanName) {
        addedListeners.computeIfAbsent(entityClass, c -> Collections.synchronizedSet(new LinkedHashSet<>()))
                .add(listenerBeanName);
    }

    private List<Object> getListeners(Class<?> entityClass) {
        Set<String> names = new LinkedHashSet<>();
        for (Class<?> c = entityClass; c != null; c = c.getSuperclass()) {
            Listeners annotation = c.getAnnotation(Listeners.class);
            if (annotation != null) {
                Collections.addAll(names, annotation.value());
            }
            names.addAll(addedListeners.getOrDefault(c, Collections.emptySet()));
        }
        List<Object> listeners = new ArrayList<>();
        for (String name : names) {
            listeners.add(beanFactory.getBean(name));
        }
        return listeners;
    }

    /**
     * Calls the listeners of every pending insert, update and delete of the entity manager's transaction, and
     * answers the changes as the listeners leave them (null when the listeners of that transaction already run).
     */
    public UnitOfWorkChangeSet fireBeforeCommit(EntityManager entityManager) {
        UnitOfWorkImpl unitOfWork = entityManager.getDelegate().unwrap(UnitOfWorkImpl.class);
        if (!firing.add(unitOfWork)) {
            return null;
        }
        try {
            return fireAll(unitOfWork, entityManager);
        } finally {
            firing.remove(unitOfWork);
        }
    }

    private UnitOfWorkChangeSet fireAll(UnitOfWorkImpl unitOfWork, EntityManager entityManager) {
        Map<Object, Boolean> inserted = new IdentityHashMap<>();
        Map<Object, Boolean> updated = new IdentityHashMap<>();
        Map<Object, Boolean> deleted = new IdentityHashMap<>();
        UnitOfWorkChangeSet changes = null;
        boolean fired = true;
        while (fired) {
            fired = false;
            changes = (UnitOfWorkChangeSet) unitOfWork.getCurrentChanges();
            for (ObjectChangeSet changeSet : new ArrayList<>(changes.getAllChangeSets().values())) {
                Object entity = changeSet.getUnitOfWorkClone();
                if (!(entity instanceof Entity) || unitOfWork.getDeletedObjects().containsKey(entity)) {
                    continue;
                }
                if (changeSet.isNew() && inserted.put(entity, true) == null) {
                    if (entity instanceof Creatable && ((Creatable) entity).getCreateTs() == null) {
                        ((Creatable) entity).setCreateTs(new Date());
                        ((Creatable) entity).setCreatedBy(currentLogin());
                    }
                    fire((Entity) entity, changeSet, entityManager);
                    fired = true;
                } else if (PersistenceTools.isSoftDeletion(changeSet) && deleted.put(entity, true) == null) {
                    fireDelete((Entity) entity, entityManager);
                    fired = true;
                } else if (!changeSet.isNew() && changeSet.hasChanges() && updated.put(entity, true) == null) {
                    if (entity instanceof Updatable) {
                        ((Updatable) entity).setUpdateTs(new Date());
                        ((Updatable) entity).setUpdatedBy(currentLogin());
                    }
                    fire((Entity) entity, changeSet, entityManager);
                    fired = true;
                }
            }
            for (Object entity : new ArrayList<>(unitOfWork.getDeletedObjects().keySet())) {
                if (entity instanceof Entity && deleted.put(entity, true) == null) {
                    fireDelete((Entity) entity, entityManager);
                    fired = true;
                }
            }
        }
        return changes;
    }

    private void fireDelete(Entity entity, EntityManager entityManager) {
        for (Object listener : getListeners(entity.getClass())) {
            if (listener instanceof BeforeDeleteEntityListener) {
                ((BeforeDeleteEntityListener) listener).onBeforeDelete(entity, entityManager);
            }
        }
    }

    /**
     * Only the before-insert, before-update and before-delete kinds are ever called in this stub;
     * the platform also calls after-insert, after-update and after-delete listeners once the
     * changes are written, and this stub never does.
     */
    private void fire(Entity entity, ObjectChangeSet changeSet, EntityManager entityManager) {
        PersistenceTools.setCurrentChanges(changeSet);
        try {
            for (Object listener : getListeners(entity.getClass())) {
                if (changeSet.isNew() && listener instanceof BeforeInsertEntityListener) {
                    ((BeforeInsertEntityListener) listener).onBeforeInsert(entity, entityManager);
                } else if (!changeSet.isNew() && listener instanceof BeforeUpdateEntityListener) {
                    ((BeforeUpdateEntityListener) listener).onBeforeUpdate(entity, entityManager);
                }
            }
        } finally {
            PersistenceTools.setCurrentChanges(null);
        }
    }

    private String currentLogin() {
        UserSession session = userSessionSource.getUserSession();
        return session == null ? null : session.getUser().getLogin();
    }
}
