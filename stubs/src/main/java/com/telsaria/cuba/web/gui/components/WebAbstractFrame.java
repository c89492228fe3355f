/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Facet;
import com.telsaria.cuba.gui.components.Frame;
import com.telsaria.cuba.gui.screen.FrameOwner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The components, actions and facets of a screen or fragment, and its controller. */
public abstract class WebAbstractFrame extends WebAbstractComponentContainer implements Frame {
    private FrameOwner frameOwner;
    private final ActionsSupport actions = new ActionsSupport(this);
    private final Map<String, Facet> facets = new LinkedHashMap<>();

    @Override
    public FrameOwner getFrameOwner() {
        return frameOwner;
    }

    @Override
    public void setFrameOwner(FrameOwner frameOwner) {
        this.frameOwner = frameOwner;
    }

    @Override
    public void addFacet(Facet facet) {
        facets.put(facet.getId() != null ? facet.getId() : "facet" + facets.size(), facet);
        facet.setOwner(this);
    }

    @Override
    public Facet getFacet(String id) {
        for (Facet facet : facets.values()) {
            if (id.equals(facet.getId())) {
                return facet;
            }
        }
        return null;
    }

    @Override
    public Collection<Facet> getFacets() {
        return new ArrayList<>(facets.values());
    }

    @Override
    public void addAction(Action action) {
        actions.add(action);
    }

    @Override
    public void removeAction(Action action) {
        actions.remove(action);
    }

    @Override
    public Action getAction(String id) {
        return actions.get(id);
    }

    @Override
    public Collection<Action> getActions() {
        return actions.getAll();
    }
}
