/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import java.util.EventObject;

/** Something the user can do: it has an id, a caption, enabled and visible state, and performs itself. */
public interface Action {
    String getId();

    String getCaption();

    void setCaption(String caption);

    String getDescription();

    void setDescription(String description);

    String getIcon();

    void setIcon(String icon);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isVisible();

    void setVisible(boolean visible);

    /** Performs the action on behalf of the component that the user used, e.g. a button. */
    void actionPerform(Component component);

    /** How prominent an action of a dialog is. */
    enum Status {
        NORMAL,
        PRIMARY
    }

    /** An action performed on behalf of a component. */
    class ActionPerformedEvent extends EventObject {
        private static final long serialVersionUID = 1L;

        private final Component component;

        public ActionPerformedEvent(Action source, Component component) {
            super(source);
            this.component = component;
        }

        @Override
        public Action getSource() {
            return (Action) super.getSource();
        }

        /** The component the action was performed on behalf of, e.g. the button or the list. */
        public Component getComponent() {
            return component;
        }
    }
}
