/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components.actions;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * An action with its state held in fields. It is enabled when it was not disabled, it applies (see
 * {@link #isApplicable()}) and each of its enabled rules holds. Performing it tells its listeners.
 */
public class BaseAction implements Action {
    private final String id;
    private String caption;
    private String description;
    private String icon;
    private boolean enabledExplicitly = true;
    private boolean visible = true;
    private final List<EnabledRule> enabledRules = new ArrayList<>();
    private final List<Consumer<ActionPerformedEvent>> actionPerformedListeners = new ArrayList<>();

    public BaseAction(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public boolean isEnabled() {
        if (!enabledExplicitly || !isApplicable()) {
            return false;
        }
        for (EnabledRule rule : enabledRules) {
            if (!rule.isActionEnabled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabledExplicitly = enabled;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Whether the action can act at all now; a list action needs a selection, for example. */
    protected boolean isApplicable() {
        return true;
    }

    /** Adds a condition that must hold for the action to be enabled. */
    public void addEnabledRule(EnabledRule enabledRule) {
        enabledRules.add(enabledRule);
    }

    public void removeEnabledRule(EnabledRule enabledRule) {
        enabledRules.remove(enabledRule);
    }

    public Subscription addActionPerformedListener(Consumer<ActionPerformedEvent> listener) {
        actionPerformedListeners.add(listener);
        return () -> actionPerformedListeners.remove(listener);
    }

    /** Whether something listens to the performing of this action. */
    protected boolean hasActionPerformedListeners() {
        return !actionPerformedListeners.isEmpty();
    }

    public BaseAction withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public BaseAction withHandler(Consumer<ActionPerformedEvent> handler) {
        addActionPerformedListener(handler);
        return this;
    }

    @Override
    public void actionPerform(Component component) {
        ActionPerformedEvent event = new ActionPerformedEvent(this, component);
        for (Consumer<ActionPerformedEvent> listener : new ArrayList<>(actionPerformedListeners)) {
            listener.accept(event);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }

    /** A condition of an action's enabled state. */
    @FunctionalInterface
    public interface EnabledRule {
        boolean isActionEnabled();
    }
}
