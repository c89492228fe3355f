/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import com.telsaria.chile.core.datatypes.impl.EnumClass;
import com.telsaria.cuba.core.TypedQuery;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Hands a query on to JPA; enum parameters are passed as their stored ids; views are names only. For a JPQL
 * query, an empty collection given for {@code [not] in :name} turns that condition into a false (true) one, and
 * a value starting with "(?i)" makes {@code x like :name} ignore case.
 */
public class QueryImpl<T> implements TypedQuery<T> {
    private javax.persistence.Query query;
    private final javax.persistence.EntityManager entityManager;
    private String jpql;
    private final Class<T> resultClass;
    private final Map<String, Object> namedParameters = new LinkedHashMap<>();
    private Integer firstResult;
    private Integer maxResults;

    public QueryImpl(javax.persistence.Query query) {
        this(query, null, null, null);
    }

    public QueryImpl(javax.persistence.Query query, javax.persistence.EntityManager entityManager, String jpql,
                     Class<T> resultClass) {
        this.query = query;
        this.entityManager = entityManager;
        this.jpql = jpql;
        this.resultClass = resultClass;
    }

    @Override
    public TypedQuery<T> setParameter(String name, Object value) {
        if (jpql != null && value instanceof Collection && ((Collection<?>) value).isEmpty()) {
            String param = "\\s*\\(?\\s*:" + Pattern.quote(name) + "(?!\\w)\\s*\\)?";
            jpql = jpql.replaceAll("(?i)[\\w.]+\\s+not\\s+in" + param, " 1 = 1 ")
                    .replaceAll("(?i)[\\w.]+\\s+in" + param, " 1 = 0 ");
            namedParameters.remove(name);
            rebuild();
            return this;
        }
        if (jpql != null && value instanceof String && ((String) value).startsWith("(?i)")) {
            // A "(?i)" value asks for a like that ignores case.
            jpql = jpql.replaceAll("(?i)([\\w.]+)\\s+like\\s+:" + Pattern.quote(name) + "(?!\\w)", "lower($1) like :" + name);
            rebuild();
            value = ((String) value).substring(4).toLowerCase();
        }
        Object bound = value instanceof EnumClass ? ((EnumClass<?>) value).getId() : dayIfLocalDate(name, value);
        query.setParameter(name, bound);
        namedParameters.put(name, bound);
        return this;
    }

    /** Makes the JPA query anew from the changed JPQL, with the parameters and page set so far. */
    private void rebuild() {
        query = resultClass == null ? entityManager.createQuery(jpql) : entityManager.createQuery(jpql, resultClass);
        namedParameters.forEach(query::setParameter);
        if (firstResult != null) {
            query.setFirstResult(firstResult);
        }
        if (maxResults != null) {
            query.setMaxResults(maxResults);
        }
    }

    /** A java.util.Date given for a LocalDate attribute is passed as its day, as the platform's queries take it. */
    private Object dayIfLocalDate(String name, Object value) {
        if (value instanceof java.util.Date && jpql != null
                && query.getParameter(name).getParameterType() == java.time.LocalDate.class) {
            return java.time.Instant.ofEpochMilli(((java.util.Date) value).getTime())
                    .atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        }
        return value;
    }

    @Override
    public TypedQuery<T> setParameter(int position, Object value) {
        query.setParameter(position, value instanceof EnumClass ? ((EnumClass<?>) value).getId() : value);
        return this;
    }

    @Override
    public TypedQuery<T> setFirstResult(int firstResult) {
        query.setFirstResult(firstResult);
        this.firstResult = firstResult;
        return this;
    }

    @Override
    public TypedQuery<T> setMaxResults(int maxResults) {
        query.setMaxResults(maxResults);
        this.maxResults = maxResults;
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
