/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.LoadContext;

import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

/** Loads a list of entities into a collection container; before each load its pre-load listeners are told. */
public interface CollectionLoader<E extends Entity> extends DataLoader {
    CollectionContainer<E> getContainer();

    /** Sets the container to fill; the container then knows this loader. */
    void setContainer(CollectionContainer<E> container);

    int getFirstResult();

    void setFirstResult(int firstResult);

    int getMaxResults();

    void setMaxResults(int maxResults);

    Subscription addPreLoadListener(Consumer<PreLoadEvent<E>> listener);

    Subscription addPostLoadListener(Consumer<PostLoadEvent<E>> listener);

    /** A load about to run: its context can be changed, or the load prevented. */
    class PreLoadEvent<E extends Entity> extends EventObject {
        private static final long serialVersionUID = 1L;

        private final LoadContext<E> loadContext;
        private boolean loadPrevented;

        public PreLoadEvent(CollectionLoader<E> loader, LoadContext<E> loadContext) {
            super(loader);
            this.loadContext = loadContext;
        }

        @SuppressWarnings("unchecked")
        @Override
        public CollectionLoader<E> getSource() {
            return (CollectionLoader<E>) super.getSource();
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

        private final List<E> loadedEntities;

        public PostLoadEvent(CollectionLoader<E> loader, List<E> loadedEntities) {
            super(loader);
            this.loadedEntities = loadedEntities;
        }

        public List<E> getLoadedEntities() {
            return loadedEntities;
        }
    }
}
