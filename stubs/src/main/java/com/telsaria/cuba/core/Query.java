/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core;

import java.util.List;

/** A JPQL or native SQL query of the current transaction. */
public interface Query {
    Query setParameter(String name, Object value);

    Query setParameter(int position, Object value);

    Query setFirstResult(int firstResult);

    Query setMaxResults(int maxResults);

    Query setViewName(String viewName);

    Query setView(Object view);

    Query setView(Class<?> entityClass, String viewName);

    Query addViewName(String viewName);

    List getResultList();

    Object getSingleResult();

    /** The first row, or null when there is none. */
    Object getFirstResult();

    int executeUpdate();
}
