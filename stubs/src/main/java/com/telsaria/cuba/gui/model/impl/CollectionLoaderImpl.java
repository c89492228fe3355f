/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model.impl;

import com.telsaria.bali.events.Subscription;
import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.gui.model.CollectionContainer;
import com.telsaria.cuba.gui.model.CollectionLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Loads a list of entities through DataManager into its container: by the query, else all instances of the
 * container's entity. The pre-load listeners run first and may still set parameters of the loader.
 */
public class CollectionLoaderImpl<E extends Entity> extends AbstractDataLoader implements CollectionLoader<E> {
    private CollectionContainer<E> container;
    private int firstResult;
    private int maxResults;
    private final List<Consumer<PreLoadEvent<E>>> preLoadListeners = new ArrayList<>();
    private final List<Consumer<PostLoadEvent<E>>> postLoadListeners = new ArrayList<>();

    @Override
    public void load() {
        if (container == null) {
            throw new IllegalStateException("The loader has no container");
        }
        MetaClass metaClass = container.getEntityMetaClass();
        LoadContext<E> loadContext = LoadContext.create(metaClass.<E>getJavaClass());
        loadContext.setQuery(createQuery(queryString(metaClass)));
        PreLoadEvent<E> preLoadEvent = new PreLoadEvent<>(this, loadContext);
        for (Consumer<PreLoadEvent<E>> listener : new ArrayList<>(preLoadListeners)) {
            listener.accept(preLoadEvent);
        }
        if (preLoadEvent.isLoadPrevented()) {
            return;
        }
        LoadContext.Query query = completeQuery(loadContext.getQuery());
        loadContext.setQuery(query);
        query.setFirstResult(firstResult).setMaxResults(maxResults);
        loadContext.setView(view);

        List<E> loaded = getDataManager().loadList(loadContext);
        List<E> entities = new ArrayList<>();
        for (E entity : loaded) {
            entities.add(dataContext != null ? dataContext.merge(entity) : entity);
        }
        container.setItems(entities);

        PostLoadEvent<E> postLoadEvent = new PostLoadEvent<>(this, entities);
        for (Consumer<PostLoadEvent<E>> listener : new ArrayList<>(postLoadListeners)) {
            listener.accept(postLoadEvent);
        }
    }

    private String queryString(MetaClass metaClass) {
        // With no query set, this stub loads every instance of the container's entity, while the
        // platform's collection loader fails with an IllegalStateException when it has neither a
        // query nor a load delegate.
        return query != null ? query : "select e from " + metaClass.getName() + " e";
    }

    @Override
    public CollectionContainer<E> getContainer() {
        return container;
    }

    @Override
    public void setContainer(CollectionContainer<E> container) {
        this.container = container;
        container.setLoader(this);
        linkDataContext();
    }

    @Override
    public void setDataContext(com.telsaria.cuba.gui.model.DataContext dataContext) {
        super.setDataContext(dataContext);
        linkDataContext();
    }

    private void linkDataContext() {
        if (container instanceof InstanceContainerImpl && dataContext != null) {
            ((InstanceContainerImpl<E>) container).setDataContext(dataContext);
        }
    }

    @Override
    public int getFirstResult() {
        return firstResult;
    }

    @Override
    public void setFirstResult(int firstResult) {
        this.firstResult = firstResult;
    }

    @Override
    public int getMaxResults() {
        return maxResults;
    }

    @Override
    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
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
