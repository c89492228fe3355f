/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model;

import java.util.Map;

/**
 * Loads entities into a container through DataManager by a JPQL query and its parameters; the parameters
 * that the query names are passed. Views are names only. When the loader has a data context, the loaded
 * instances are merged into it.
 */
public interface DataLoader {
    void load();

    String getQuery();

    void setQuery(String query);

    Map<String, Object> getParameters();

    void setParameters(Map<String, Object> parameters);

    Object getParameter(String name);

    void setParameter(String name, Object value);

    void removeParameter(String name);

    String getView();

    void setView(String viewName);

    DataContext getDataContext();

    void setDataContext(DataContext dataContext);
}
