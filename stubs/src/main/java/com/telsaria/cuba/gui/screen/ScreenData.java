/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import com.telsaria.cuba.gui.model.DataContext;
import com.telsaria.cuba.gui.model.DataLoader;
import com.telsaria.cuba.gui.model.InstanceContainer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The data of a screen or fragment: its data context and its containers and loaders by id. */
public class ScreenData {
    private DataContext dataContext;
    private final Map<String, InstanceContainer<?>> containers = new LinkedHashMap<>();
    private final Map<String, DataLoader> loaders = new LinkedHashMap<>();
    private final Map<InstanceContainer<?>, DataLoader> containerLoaders = new LinkedHashMap<>();

    public DataContext getDataContext() {
        return dataContext;
    }

    public void setDataContext(DataContext dataContext) {
        this.dataContext = dataContext;
    }

    @SuppressWarnings("unchecked")
    public <C extends InstanceContainer<?>> C getContainer(String id) {
        C container = (C) containers.get(id);
        if (container == null) {
            throw new IllegalArgumentException("No data container " + id);
        }
        return container;
    }

    public InstanceContainer<?> findContainer(String id) {
        return containers.get(id);
    }

    @SuppressWarnings("unchecked")
    public <L extends DataLoader> L getLoader(String id) {
        L loader = (L) loaders.get(id);
        if (loader == null) {
            throw new IllegalArgumentException("No data loader " + id);
        }
        return loader;
    }

    public DataLoader findLoader(String id) {
        return loaders.get(id);
    }

    public Map<String, InstanceContainer<?>> getContainers() {
        return Collections.unmodifiableMap(containers);
    }

    public Map<String, DataLoader> getLoaders() {
        return Collections.unmodifiableMap(loaders);
    }

    public void registerContainer(String id, InstanceContainer<?> container) {
        containers.put(id, container);
    }

    /** Registers the loader; the container is the one it fills (null for a loader of no container). */
    public void registerLoader(String id, DataLoader loader, InstanceContainer<?> container) {
        if (id != null) {
            loaders.put(id, loader);
        } else {
            loaders.put("loader" + loaders.size() + "#", loader);
        }
        if (container != null) {
            containerLoaders.put(container, loader);
        }
    }

    /** The loader that fills the container, or null. */
    public DataLoader getLoaderOf(InstanceContainer<?> container) {
        return containerLoaders.get(container);
    }

    /** Runs every loader of the screen, in the order of the layout. */
    public void loadAll() {
        loaders.values().forEach(DataLoader::load);
    }
}
