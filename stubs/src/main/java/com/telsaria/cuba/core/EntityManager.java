/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.SoftDelete;
import com.telsaria.cuba.core.entity.Versioned;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.core.sys.AppContext;
import com.telsaria.cuba.core.sys.QueryImpl;
import com.telsaria.cuba.core.sys.listener.EntityListenerManager;

import java.util.Date;

import javax.persistence.OptimisticLockException;

/** The entity manager of the current transaction, handing on to JPA. */
public class EntityManager {
    private final javax.persistence.EntityManager delegate;

    public EntityManager(javax.persistence.EntityManager delegate) {
        this.delegate = delegate;
    }

    public javax.persistence.EntityManager getDelegate() {
        return delegate;
    }

    public void persist(Entity entity) {
        delegate.persist(entity);
    }

    public <T extends Entity> T merge(T entity) {
        return delegate.merge(entity);
    }

    /**
     * Marks an entity that can be soft-deleted as deleted, and deletes any other. A detached instance stands
     * for the stored one of its id, which is removed as it is stored, unless its version has changed since.
     */
    public void remove(Entity entity) {
        Entity managed = delegate.contains(entity) ? entity : delegate.find(entity.getClass(), entity.getId());
        if (managed == null || managed instanceof Versioned && ((Versioned) entity).getVersion() != null
                && !((Versioned) entity).getVersion().equals(((Versioned) managed).getVersion())) {
            throw new OptimisticLockException(entity);
        }
        if (managed instanceof SoftDelete) {
            UserSessionSource sessions = AppContext.getApplicationContext() == null ? null
                    : AppContext.getApplicationContext().getBean(UserSessionSource.class);
            ((SoftDelete) managed).setDeleteTs(new Date());
            ((SoftDelete) managed).setDeletedBy(sessions == null || sessions.getUserSession() == null ? null
                    : sessions.getUserSession().getUser().getLogin());
        } else {
            delegate.remove(managed);
        }
    }

    public <T extends Entity> T find(Class<T> entityClass, Object id) {
        return delegate.find(entityClass, id);
    }

    /** The entity as this transaction sees it, or null when it is not there; views are names only. */
    public <T extends Entity> T reload(T entity, String... viewNames) {
        return entity == null ? null : (T) delegate.find(entity.getClass(), entity.getId());
    }

    public Query createQuery(String queryString) {
        fireListeners();
        return new QueryImpl<>(delegate.createQuery(queryString), delegate, queryString, null);
    }

    public <T> TypedQuery<T> createQuery(String queryString, Class<T> resultClass) {
        fireListeners();
        return new QueryImpl<>(delegate.createQuery(queryString, resultClass), delegate, queryString, resultClass);
    }

    public Query createNativeQuery(String sql) {
        fireListeners();
        return new QueryImpl<>(delegate.createNativeQuery(sql));
    }

    public <T> TypedQuery<T> createNativeQuery(String sql, Class<T> resultClass) {
        fireListeners();
        return new QueryImpl<>(delegate.createNativeQuery(sql, resultClass));
    }

    public void flush() {
        fireListeners();
        delegate.flush();
    }

    /** Calls the entity listeners of the changes not yet written, as JPA writes them before a query or a flush. */
    private void fireListeners() {
        if (delegate.getTransaction().isActive() && AppContext.getApplicationContext() != null) {
            AppContext.getApplicationContext().getBean(EntityListenerManager.class).fireBeforeCommit(this);
        }
    }
}
