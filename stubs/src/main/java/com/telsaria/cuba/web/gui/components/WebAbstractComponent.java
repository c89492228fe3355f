/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.Component;

/**
 * The state every headless component holds: id, parent, visible and enabled state, size, style, caption,
 * description and icon. The toolkit component behind it is made when first asked for through
 * {@link #unwrap(Class)}.
 */
public abstract class WebAbstractComponent implements Component, Component.HasCaption, Component.HasIcon {
    protected String id;
    protected Component parent;
    protected boolean visible = true;
    protected boolean enabled = true;
    protected String width;
    protected String height;
    protected String styleName;
    protected String caption;
    protected String description;
    protected String icon;
    private com.vaadin.ui.Component vaadinComponent;

    /** Makes the toolkit component of the same kind as this one. */
    protected abstract com.vaadin.ui.Component createVaadinComponent();

    @Override
    public <X> X unwrap(Class<X> internalComponentClass) {
        // This stub returns the component itself when it is of the asked type and makes the Vaadin
        // component on first call; the platform makes it on construction.
        if (internalComponentClass.isInstance(this)) {
            return internalComponentClass.cast(this);
        }
        if (vaadinComponent == null) {
            vaadinComponent = createVaadinComponent();
        }
        return internalComponentClass.cast(vaadinComponent);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Component getParent() {
        return parent;
    }

    @Override
    public void setParent(Component parent) {
        this.parent = parent;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether this component and each of its parents are visible. */
    public boolean isVisibleRecursive() {
        for (Component c = this; c != null; c = c.getParent()) {
            if (!c.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /** Whether this component and each of its parents are enabled. */
    public boolean isEnabledRecursive() {
        for (Component c = this; c != null; c = c.getParent()) {
            if (!c.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getWidth() {
        return width;
    }

    @Override
    public void setWidth(String width) {
        this.width = width;
    }

    @Override
    public String getHeight() {
        return height;
    }

    @Override
    public void setHeight(String height) {
        this.height = height;
    }

    @Override
    public String getStyleName() {
        return styleName;
    }

    @Override
    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    @Override
    public void addStyleName(String styleName) {
        // Here a name already present is appended again ("a" twice gives "a a"); Vaadin, which the
        // platform passes it to, skips it.
        this.styleName = this.styleName == null || this.styleName.isEmpty() ? styleName : this.styleName + " " + styleName;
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
    public String toString() {
        return getClass().getSimpleName() + (id != null ? "[" + id + "]" : "");
    }
}
