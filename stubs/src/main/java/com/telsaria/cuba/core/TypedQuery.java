/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core;

import java.util.List;

/** A JPQL query whose rows are of one type. */
public interface TypedQuery<T> extends Query {
    @Override
    TypedQuery<T> setParameter(String name, Object value);

    @Override
    TypedQuery<T> setParameter(int position, Object value);

    @Override
    TypedQuery<T> setFirstResult(int firstResult);

    @Override
    TypedQuery<T> setMaxResults(int maxResults);

    @Override
    TypedQuery<T> setViewName(String viewName);

    @Override
    TypedQuery<T> setView(Object view);

    @Override
    TypedQuery<T> setView(Class<?> entityClass, String viewName);

    @Override
    TypedQuery<T> addViewName(String viewName);

    @Override
    List<T> getResultList();

    @Override
    T getSingleResult();

    @Override
    T getFirstResult();
}
