/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A component that holds other components. */
public interface ComponentContainer extends Component {
    /** The components directly inside this one. */
    Collection<Component> getOwnComponents();

    /** The components inside this one, nested containers included (not those inside a nested fragment). */
    default Collection<Component> getComponents() {
        List<Component> result = new ArrayList<>();
        for (Component component : getOwnComponents()) {
            result.add(component);
            if (component instanceof ComponentContainer && !(component instanceof Fragment)) {
                result.addAll(((ComponentContainer) component).getComponents());
            }
        }
        return result;
    }

    /**
     * The component of this id inside this one, nested containers included (not the inside of a nested
     * fragment); null when there is none.
     */
    default Component getComponent(String id) {
        for (Component component : getComponents()) {
            if (id.equals(component.getId())) {
                return component;
            }
        }
        return null;
    }

    /** The component of this id inside this one; fails when there is none. */
    default Component getComponentNN(String id) {
        Component component = getComponent(id);
        if (component == null) {
            throw new IllegalArgumentException("Not found component with id '" + id + "' in " + getId());
        }
        return component;
    }

    void add(Component childComponent);

    void remove(Component childComponent);

    default void removeAll() {
        for (Component component : new ArrayList<>(getOwnComponents())) {
            remove(component);
        }
    }
}
