/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.bali.events.Subscription;

import java.util.EventObject;
import java.util.function.Consumer;

/**
 * A button. It may carry an action, whose caption, enabled and visible state it then shows; clicking it
 * tells its click listeners and performs the action.
 */
public interface Button extends Component.HasCaption, Component.HasIcon, Component.Focusable {
    String NAME = "button";

    Subscription addClickListener(Consumer<ClickEvent> listener);

    void setAction(Action action);

    Action getAction();

    /** Clicks the button as the user would; fails when the button is disabled or hidden. */
    void click();

    /** A click of a button. */
    class ClickEvent extends EventObject {
        private static final long serialVersionUID = 1L;

        public ClickEvent(Button source) {
            super(source);
        }

        @Override
        public Button getSource() {
            return (Button) super.getSource();
        }

        public Button getButton() {
            return getSource();
        }
    }
}
