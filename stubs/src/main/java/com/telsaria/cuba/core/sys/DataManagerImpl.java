/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import com.telsaria.chile.core.datatypes.impl.EnumClass;
import com.telsaria.chile.core.model.impl.MetaClassImpl;
import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.TypedQuery;
import com.telsaria.cuba.core.entity.BaseGenericIdEntity;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.contracts.Id;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.FluentLoader;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.core.global.Metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * DataManager on the persistence stand-in: every call runs in a transaction of its own and hands back
 * detached instances. Views are names only. With soft deletion on (the default), loads leave out the
 * instances marked deleted.
 */
@Component(DataManager.NAME)
public class DataManagerImpl implements DataManager {
    @Inject
    private Persistence persistence;
    @Inject
    private Metadata metadata;

    @Override
    public <E extends Entity> E load(LoadContext<E> context) {
        try (Transaction tx = persistence.createTransaction()) {
            E result = null;
            for (E entity : find(persistence.getEntityManager(), context)) {
                result = entity;
                break;
            }
            tx.commit();
            return loaded(result);
        }
    }

    @Override
    public <E extends Entity> List<E> loadList(LoadContext<E> context) {
        try (Transaction tx = persistence.createTransaction()) {
            List<E> result = find(persistence.getEntityManager(), context);
            tx.commit();
            result.forEach(DataManagerImpl::loaded);
            return result;
        }
    }

    @Override
    public <E extends Entity> FluentLoader<E> load(Class<E> entityClass) {
        return new FluentLoader<>(entityClass, this);
    }

    @Override
    public <E extends Entity<K>, K> FluentLoader.ById<E> load(Id<K, E> entityId) {
        return new FluentLoader<>(entityId.getEntityClass(), this).id(entityId.getValue());
    }

    /**
     * The view argument is not used here, and an instance no longer stored gives null; the
     * platform's reload loads the instance with that view and throws an exception when the
     * instance cannot be found.
     */
    @Override
    public <E extends Entity> E reload(E entity, String view) {
        if (entity == null) {
            return null;
        }
        try (Transaction tx = persistence.createTransaction()) {
            E found = (E) persistence.getEntityManager().find((Class<E>) entity.getClass(), entity.getId());
            tx.commit();
            return loaded(found);
        }
    }

    @Override
    public <E extends Entity> E commit(E entity) {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            E stored;
            if (isStored(em, entity)) {
                stored = em.merge(entity);
            } else {
                em.persist(entity);
                stored = entity;
            }
            tx.commit();
            return loaded(stored);
        }
    }

    @Override
    public void remove(Entity entity) {
        try (Transaction tx = persistence.createTransaction()) {
            persistence.getEntityManager().remove(entity);
            tx.commit();
        }
    }

    @Override
    public <T> T create(Class<T> entityClass) {
        return metadata.create(entityClass);
    }

    private static boolean isStored(EntityManager em, Entity entity) {
        if (entity instanceof BaseGenericIdEntity && !((BaseGenericIdEntity<?>) entity).isNew()) {
            return true;
        }
        return entity.getId() != null && em.getDelegate().find(entity.getClass(), entity.getId()) != null;
    }

    /**
     * Neither the context's view nor its soft-deletion setting is read here, so turning soft
     * deletion off still leaves out the rows marked deleted; on the platform the view decides what
     * is fetched, and deleted rows are loaded when soft deletion is off.
     */
    private static <E extends Entity> List<E> find(EntityManager em, LoadContext<E> context) {
        Class<E> entityClass = context.getEntityClass();
        List<E> rows;
        if (context.getId() != null) {
            E entity = em.find(entityClass, context.getId());
            rows = entity == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(entity));
        } else {
            LoadContext.Query query = context.getQuery();
            String queryString = query != null ? query.getQueryString()
                    : "select e from " + MetaClassImpl.nameOf(entityClass) + " e";
            TypedQuery<E> jpql = em.createQuery(queryString, entityClass);
            if (query != null) {
                for (Map.Entry<String, Object> parameter : query.getParameters().entrySet()) {
                    jpql.setParameter(parameter.getKey(), parameterValue(parameter.getValue()));
                }
                if (query.getFirstResult() > 0) {
                    jpql.setFirstResult(query.getFirstResult());
                }
                if (query.getMaxResults() > 0) {
                    jpql.setMaxResults(query.getMaxResults());
                }
            }
            rows = new ArrayList<>(jpql.getResultList());
        }
        return rows;
    }

    /**
     * Enum values are stored by their id, so they are compared by it; so are the entities of a list (in
     * "e in :list" the persistence layer compares ids but binds a list's entities as they are).
     */
    private static Object parameterValue(Object value) {
        if (value instanceof EnumClass) {
            return ((EnumClass<?>) value).getId();
        }
        if (value instanceof Collection) {
            List<Object> values = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                values.add(item instanceof Entity ? ((Entity) item).getId() : parameterValue(item));
            }
            return values;
        }
        return value;
    }

    private static <E> E loaded(E entity) {
        if (entity instanceof BaseGenericIdEntity) {
            ((BaseGenericIdEntity<?>) entity).markLoaded();
        }
        return entity;
    }
}
