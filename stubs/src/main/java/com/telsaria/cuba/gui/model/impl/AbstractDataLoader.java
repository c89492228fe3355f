/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model.impl;

import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.gui.model.DataContext;
import com.telsaria.cuba.gui.model.DataLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The query, parameters, view and data context of a loader. */
public abstract class AbstractDataLoader implements DataLoader {
    private static final Pattern PARAMETER = Pattern.compile(":([A-Za-z_$][\\w$]*)");
    private static final Pattern CLAUSE = Pattern.compile("(?i)\\b(where|and|order\\s+by|group\\s+by|having)\\b");

    protected String query;
    protected final Map<String, Object> parameters = new LinkedHashMap<>();
    protected String view;
    protected DataContext dataContext;

    protected DataManager getDataManager() {
        return AppBeans.get(DataManager.class);
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public Map<String, Object> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public void setParameters(Map<String, Object> parameters) {
        this.parameters.clear();
        this.parameters.putAll(parameters);
    }

    @Override
    public Object getParameter(String name) {
        return parameters.get(name);
    }

    @Override
    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    @Override
    public void removeParameter(String name) {
        parameters.remove(name);
    }

    @Override
    public String getView() {
        return view;
    }

    @Override
    public void setView(String viewName) {
        this.view = viewName;
    }

    @Override
    public DataContext getDataContext() {
        return dataContext;
    }

    @Override
    public void setDataContext(DataContext dataContext) {
        this.dataContext = dataContext;
    }

    /** The query with those of the parameters that it names. */
    protected LoadContext.Query createQuery(String queryString) {
        LoadContext.Query result = LoadContext.createQuery(queryString);
        // Only the parameters that the query text names are passed here, while the platform's
        // loader hands all of its parameters to the query.
        Map<String, Object> named = new HashMap<>();
        java.util.regex.Matcher matcher = PARAMETER.matcher(queryString);
        while (matcher.find()) {
            String name = matcher.group(1);
            if (parameters.containsKey(name)) {
                named.put(name, parameters.get(name));
            }
        }
        return result.setParameters(named);
    }

    /**
     * The query of a load with the loader's parameters, less each top-level {@code where} conjunct naming a
     * parameter that has no value ({@code session$} ones aside); the {@code where} goes when none is left.
     */
    protected LoadContext.Query completeQuery(LoadContext.Query given) {
        Map<String, Object> values = new HashMap<>(given.getParameters());
        values.putAll(parameters);
        String text = given.getQueryString();
        List<String> conjuncts = new ArrayList<>();
        int where = -1;
        int start = 0;
        int end = text.length();
        Matcher clause = CLAUSE.matcher(text);
        while (clause.find()) {
            String before = text.substring(0, clause.start());
            if (before.chars().filter(c -> c == '(').count() != before.chars().filter(c -> c == ')').count()) {
                continue;
            }
            boolean and = "and".equalsIgnoreCase(clause.group(1));
            if (where < 0 && "where".equalsIgnoreCase(clause.group(1))) {
                where = clause.start();
                start = clause.end();
            } else if (where >= 0 && and) {
                conjuncts.add(text.substring(start, clause.start()));
                start = clause.end();
            } else if (where >= 0 && !and) {
                end = clause.start();
                break;
            }
        }
        if (where >= 0) {
            conjuncts.add(text.substring(start, end));
            conjuncts.removeIf(conjunct -> PARAMETER.matcher(conjunct).results().map(m -> m.group(1))
                    .anyMatch(name -> !name.startsWith("session$") && values.get(name) == null));
            text = text.substring(0, where) + (conjuncts.isEmpty() ? "" : "where" + String.join("and", conjuncts))
                    + text.substring(end);
        }
        LoadContext.Query result = LoadContext.createQuery(text);
        PARAMETER.matcher(text).results().map(m -> m.group(1)).filter(values::containsKey)
                .forEach(name -> result.setParameter(name, values.get(name)));
        return result;
    }
}
