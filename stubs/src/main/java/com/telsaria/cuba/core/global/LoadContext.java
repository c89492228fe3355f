/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.entity.Entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** What DataManager is to load: an entity class, an id or a JPQL query with parameters, and a view name. */
public class LoadContext<E extends Entity> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Class<E> entityClass;
    private Object id;
    private Query query;
    private String view;
    private boolean softDeletion = true;

    public LoadContext(Class<E> entityClass) {
        this.entityClass = entityClass;
    }

    public static <E extends Entity> LoadContext<E> create(Class<E> entityClass) {
        return new LoadContext<>(entityClass);
    }

    public static Query createQuery(String queryString) {
        return new Query(queryString);
    }

    public Class<E> getEntityClass() {
        return entityClass;
    }

    public Object getId() {
        return id;
    }

    public LoadContext<E> setId(Object id) {
        this.id = id;
        return this;
    }

    public Query getQuery() {
        return query;
    }

    public LoadContext<E> setQuery(Query query) {
        this.query = query;
        return this;
    }

    public Query setQueryString(String queryString) {
        query = new Query(queryString);
        return query;
    }

    public String getView() {
        return view;
    }

    public LoadContext<E> setView(String view) {
        // Only the view's name is stored here, whereas the platform's LoadContext looks the name
        // up in its view repository for the entity class and keeps the resolved view object.
        this.view = view;
        return this;
    }

    public boolean isSoftDeletion() {
        return softDeletion;
    }

    public LoadContext<E> setSoftDeletion(boolean softDeletion) {
        this.softDeletion = softDeletion;
        return this;
    }

    /** A JPQL query with named parameters and an optional page. */
    public static class Query implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String queryString;
        private final Map<String, Object> parameters = new HashMap<>();
        private int firstResult;
        private int maxResults;

        public Query(String queryString) {
            this.queryString = queryString;
        }

        public String getQueryString() {
            return queryString;
        }

        public Query setParameter(String name, Object value) {
            parameters.put(name, value);
            return this;
        }

        public Query setParameters(Map<String, Object> values) {
            parameters.putAll(values);
            return this;
        }

        public Map<String, Object> getParameters() {
            return parameters;
        }

        public int getFirstResult() {
            return firstResult;
        }

        public Query setFirstResult(int firstResult) {
            this.firstResult = firstResult;
            return this;
        }

        public int getMaxResults() {
            return maxResults;
        }

        public Query setMaxResults(int maxResults) {
            this.maxResults = maxResults;
            return this;
        }
    }
}
