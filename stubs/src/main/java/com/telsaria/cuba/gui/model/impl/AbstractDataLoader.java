/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model.impl;

import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.gui.model.DataContext;
import com.telsaria.cuba.gui.model.DataLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** The query, parameters, view and data context of a loader. */
public abstract class AbstractDataLoader implements DataLoader {
    private static final Pattern PARAMETER = Pattern.compile(":([A-Za-z_$][\\w$]*)");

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
}
