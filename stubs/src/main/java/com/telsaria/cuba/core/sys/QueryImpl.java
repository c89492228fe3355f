/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import com.telsaria.chile.core.datatypes.impl.EnumClass;
import com.telsaria.cuba.core.TypedQuery;

import java.util.List;

/** Hands a query on to JPA; enum parameters are passed as their stored ids; views are names only. */
public class QueryImpl<T> implements TypedQuery<T> {
    private final javax.persistence.Query query;

    public QueryImpl(javax.persistence.Query query) {
        this.query = query;
    }

    @Override
    public TypedQuery<T> setParameter(String name, Object value) {
        query.setParameter(name, value instanceof EnumClass ? ((EnumClass<?>) value).getId() : value);
        return this;
    }

    @Override
    public TypedQuery<T> setParameter(int position, Object value) {
        query.setParameter(position, value instanceof EnumClass ? ((EnumClass<?>) value).getId() : value);
        return this;
    }

    @Override
    public TypedQuery<T> setFirstResult(int firstResult) {
        query.setFirstResult(firstResult);
        return this;
    }

    @Override
    public TypedQuery<T> setMaxResults(int maxResults) {
        query.setMaxResults(maxResults);
        return this;
    }

    @Override
    public TypedQuery<T> setViewName(String viewName) {
        return this;
    }

    @Override
    public TypedQuery<T> setView(Object view) {
        return this;
    }

    @Override
    public TypedQuery<T> setView(Class<?> entityClass, String viewName) {
        return this;
    }

    @Override
    public TypedQuery<T> addViewName(String viewName) {
        return this;
    }

    @Override
    public List<T> getResultList() {
        return query.getResultList();
    }

    @Override
    public T getSingleResult() {
        return (T) query.getSingleResult();
    }

    @Override
    public T getFirstResult() {
        List<T> rows = query.setMaxResults(1).getResultList();
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public int executeUpdate() {
        return query.executeUpdate();
    }
}
