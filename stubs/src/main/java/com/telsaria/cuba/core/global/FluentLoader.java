/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.entity.Entity;

import java.util.List;
import java.util.Optional;

/** Builds a load of an entity class step by step and runs it through DataManager. */
public class FluentLoader<E extends Entity> {
    private final Class<E> entityClass;
    private final DataManager dataManager;

    public FluentLoader(Class<E> entityClass, DataManager dataManager) {
        this.entityClass = entityClass;
        this.dataManager = dataManager;
    }

    public ById<E> id(Object id) {
        return new ById<>(entityClass, dataManager, id);
    }

    public ByQuery<E> query(String queryString) {
        return new ByQuery<>(entityClass, dataManager, queryString);
    }

    /** A load of one entity by its id. */
    public static class ById<E extends Entity> {
        private final LoadContext<E> context;
        private final DataManager dataManager;

        public ById(Class<E> entityClass, DataManager dataManager, Object id) {
            this.context = LoadContext.create(entityClass).setId(id);
            this.dataManager = dataManager;
        }

        public ById<E> view(String viewName) {
            context.setView(viewName);
            return this;
        }

        /** The entity; fails when it is not stored. */
        public E one() {
            E entity = dataManager.load(context);
            if (entity == null) {
                throw new IllegalStateException("No " + context.getEntityClass().getSimpleName() + " with id " + context.getId());
            }
            return entity;
        }

        public Optional<E> optional() {
            return Optional.ofNullable(dataManager.load(context));
        }
    }

    /** A load by a JPQL query with parameters. */
    public static class ByQuery<E extends Entity> {
        private final LoadContext<E> context;
        private final DataManager dataManager;

        public ByQuery(Class<E> entityClass, DataManager dataManager, String queryString) {
            this.context = LoadContext.create(entityClass);
            this.context.setQueryString(queryString);
            this.dataManager = dataManager;
        }

        public ByQuery<E> parameter(String name, Object value) {
            context.getQuery().setParameter(name, value);
            return this;
        }

        public ByQuery<E> view(String viewName) {
            context.setView(viewName);
            return this;
        }

        /** The first row; fails when there is none. */
        public E one() {
            E entity = dataManager.load(context);
            if (entity == null) {
                throw new IllegalStateException("No " + context.getEntityClass().getSimpleName() + " for "
                        + context.getQuery().getQueryString());
            }
            return entity;
        }

        public Optional<E> optional() {
            return Optional.ofNullable(dataManager.load(context));
        }

        public List<E> list() {
            return dataManager.loadList(context);
        }
    }
}
