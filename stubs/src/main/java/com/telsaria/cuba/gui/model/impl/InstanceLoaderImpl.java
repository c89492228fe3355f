/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model.impl;

import com.telsaria.bali.events.Subscription;
import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.gui.model.DataContext;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.model.InstanceLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Loads one entity through DataManager into its container, by the entity id or else by the query. */
public class InstanceLoaderImpl<E extends Entity> extends AbstractDataLoader implements InstanceLoader<E> {
    private InstanceContainer<E> container;
    private Object entityId;
    private final List<Consumer<PreLoadEvent<E>>> preLoadListeners = new ArrayList<>();
    private final List<Consumer<PostLoadEvent<E>>> postLoadListeners = new ArrayList<>();

    @Override
    public void load() {
        if (container == null) {
            throw new IllegalStateException("The loader has no container");
        }
        if (entityId == null && query == null) {
            // Nothing stored to load yet (a new entity committed into a parent data context): the container
            // keeps its item.
            return;
        }
        MetaClass metaClass = container.getEntityMetaClass();
        LoadContext<E> loadContext = LoadContext.create(metaClass.<E>getJavaClass());
        if (entityId != null) {
            loadContext.setId(entityId);
        } else {
            loadContext.setQuery(createQuery(query));
        }
        PreLoadEvent<E> preLoadEvent = new PreLoadEvent<>(this, loadContext);
        for (Consumer<PreLoadEvent<E>> listener : new ArrayList<>(preLoadListeners)) {
            listener.accept(preLoadEvent);
        }
        if (preLoadEvent.isLoadPrevented()) {
            return;
        }
        if (loadContext.getQuery() != null) {
            loadContext.setQuery(completeQuery(loadContext.getQuery()));
        }
        loadContext.setView(view);

        E entity = getDataManager().load(loadContext);
        if (entity != null && dataContext != null) {
            entity = dataContext.merge(entity);
        }
        container.setItem(entity);

        PostLoadEvent<E> postLoadEvent = new PostLoadEvent<>(this, entity);
        for (Consumer<PostLoadEvent<E>> listener : new ArrayList<>(postLoadListeners)) {
            listener.accept(postLoadEvent);
        }
    }

    @Override
    public InstanceContainer<E> getContainer() {
        return container;
    }

    @Override
    public void setContainer(InstanceContainer<E> container) {
        this.container = container;
        linkDataContext();
    }

    @Override
    public void setDataContext(DataContext dataContext) {
        super.setDataContext(dataContext);
        linkDataContext();
    }

    private void linkDataContext() {
        if (container instanceof InstanceContainerImpl && dataContext != null) {
            ((InstanceContainerImpl<E>) container).setDataContext(dataContext);
        }
    }

    @Override
    public Object getEntityId() {
        return entityId;
    }

    @Override
    public void setEntityId(Object entityId) {
        this.entityId = entityId;
    }

    @Override
    public Subscription addPreLoadListener(Consumer<PreLoadEvent<E>> listener) {
        preLoadListeners.add(listener);
        return () -> preLoadListeners.remove(listener);
    }

    @Override
    public Subscription addPostLoadListener(Consumer<PostLoadEvent<E>> listener) {
        postLoadListeners.add(listener);
        return () -> postLoadListeners.remove(listener);
    }
}
