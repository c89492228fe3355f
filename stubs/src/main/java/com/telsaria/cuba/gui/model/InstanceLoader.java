/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.LoadContext;

import java.util.EventObject;
import java.util.function.Consumer;

/** Loads one entity, by its id or by a query, into an instance container. */
public interface InstanceLoader<E extends Entity> extends DataLoader {
    InstanceContainer<E> getContainer();

    void setContainer(InstanceContainer<E> container);

    Object getEntityId();

    void setEntityId(Object entityId);

    Subscription addPreLoadListener(Consumer<PreLoadEvent<E>> listener);

    Subscription addPostLoadListener(Consumer<PostLoadEvent<E>> listener);

    /** A load about to run: its context can be changed, or the load prevented. */
    class PreLoadEvent<E extends Entity> extends EventObject {
        private static final long serialVersionUID = 1L;

        private final LoadContext<E> loadContext;
        private boolean loadPrevented;

        public PreLoadEvent(InstanceLoader<E> loader, LoadContext<E> loadContext) {
            super(loader);
            this.loadContext = loadContext;
        }

        public LoadContext<E> getLoadContext() {
            return loadContext;
        }

        public void preventLoad() {
            loadPrevented = true;
        }

        public boolean isLoadPrevented() {
            return loadPrevented;
        }
    }

    /** A load that has run. */
    class PostLoadEvent<E extends Entity> extends EventObject {
        private static final long serialVersionUID = 1L;

        private final E loadedEntity;

        public PostLoadEvent(InstanceLoader<E> loader, E loadedEntity) {
            super(loader);
            this.loadedEntity = loadedEntity;
        }

        public E getLoadedEntity() {
            return loadedEntity;
        }
    }
}
