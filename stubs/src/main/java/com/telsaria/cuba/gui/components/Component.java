/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/**
 * A part of a screen: it has an id, a parent, visible and enabled state, size and style, and can hand back
 * the toolkit component of the same kind through {@link #unwrap(Class)}.
 */
public interface Component {
    String getId();

    void setId(String id);

    Component getParent();

    void setParent(Component parent);

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    /** This component, or the toolkit component behind it, as the given type. */
    <X> X unwrap(Class<X> internalComponentClass);

    String getWidth();

    void setWidth(String width);

    String getHeight();

    void setHeight(String height);

    String getStyleName();

    void setStyleName(String styleName);

    void addStyleName(String styleName);

    /** The window or fragment this component lies in, found through its parents. */
    default Frame getFrame() {
        Component current = this;
        while (current != null && !(current instanceof Frame)) {
            current = current.getParent();
        }
        return (Frame) current;
    }

    /** A component whose value the user may or may not change. */
    interface Editable extends Component {
        boolean isEditable();

        void setEditable(boolean editable);
    }

    /** A component with a caption and a description. */
    interface HasCaption extends Component {
        String getCaption();

        void setCaption(String caption);

        String getDescription();

        void setDescription(String description);
    }

    /** A component with an icon, named as the theme names it. */
    interface HasIcon extends Component {
        String getIcon();

        void setIcon(String icon);
    }

    /** A component that can take the input focus. */
    interface Focusable extends Component {
        void focus();
    }
}
