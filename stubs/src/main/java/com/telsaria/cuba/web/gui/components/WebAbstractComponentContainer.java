/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.ComponentContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A component holding others in order; an added component gets this one as its parent. */
public abstract class WebAbstractComponentContainer extends WebAbstractComponent implements ComponentContainer {
    protected final List<Component> ownComponents = new ArrayList<>();

    @Override
    public Collection<Component> getOwnComponents() {
        return Collections.unmodifiableList(ownComponents);
    }

    @Override
    public void add(Component childComponent) {
        Component oldParent = childComponent.getParent();
        // Here a child is moved from another container; the platform throws IllegalStateException
        // when the child already has another parent.
        if (oldParent instanceof ComponentContainer && oldParent != this) {
            ((ComponentContainer) oldParent).remove(childComponent);
        }
        if (!ownComponents.contains(childComponent)) {
            ownComponents.add(childComponent);
        }
        childComponent.setParent(this);
    }

    @Override
    public void remove(Component childComponent) {
        if (ownComponents.remove(childComponent)) {
            childComponent.setParent(null);
        }
    }
}
