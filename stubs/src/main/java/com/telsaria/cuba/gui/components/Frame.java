/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.cuba.gui.screen.FrameOwner;

import java.util.Collection;

/** The components of a screen or a fragment, with its actions and facets, and the controller owning them. */
public interface Frame extends ComponentContainer, ActionsHolder, Component.HasCaption {
    FrameOwner getFrameOwner();

    void setFrameOwner(FrameOwner frameOwner);

    void addFacet(Facet facet);

    /** The facet of this id, or null when there is none. */
    Facet getFacet(String id);

    Collection<Facet> getFacets();
}
