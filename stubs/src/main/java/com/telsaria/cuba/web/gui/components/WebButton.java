/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A button. With an action it shows the action's caption and icon unless it has its own, and it is enabled
 * and visible only while the action is. A click tells the click listeners, then performs the action.
 */
public class WebButton extends WebAbstractComponent implements Button {
    private Action action;
    private final List<Consumer<ClickEvent>> clickListeners = new ArrayList<>();

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.Button();
    }

    @Override
    public Subscription addClickListener(Consumer<ClickEvent> listener) {
        clickListeners.add(listener);
        return () -> clickListeners.remove(listener);
    }

    @Override
    public void setAction(Action action) {
        this.action = action;
    }

    @Override
    public Action getAction() {
        return action;
    }

    @Override
    public String getCaption() {
        return caption == null && action != null ? action.getCaption() : caption;
    }

    @Override
    public String getIcon() {
        return icon == null && action != null ? action.getIcon() : icon;
    }

    @Override
    public boolean isEnabled() {
        return enabled && (action == null || action.isEnabled());
    }

    @Override
    public boolean isVisible() {
        return visible && (action == null || action.isVisible());
    }

    @Override
    public void focus() {
    }

    @Override
    public void click() {
        if (!isVisibleRecursive() || !isEnabledRecursive()) {
            throw new IllegalStateException(this + " is " + (isVisibleRecursive() ? "disabled" : "hidden"));
        }
        ClickEvent event = new ClickEvent(this);
        for (Consumer<ClickEvent> listener : new ArrayList<>(clickListeners)) {
            listener.accept(event);
        }
        if (action != null) {
            action.actionPerform(this);
        }
    }
}
