/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.bali.events.Subscription;

import java.util.EventObject;
import java.util.function.Consumer;

/** An image showing a resource. */
public interface Image extends Component.HasCaption {
    String NAME = "image";

    /** Makes a resource of the given kind, shows it and hands it back to be filled. */
    <R extends Resource> R setSource(Class<R> type);

    void setSource(Resource resource);

    Resource getSource();

    ScaleMode getScaleMode();

    void setScaleMode(ScaleMode scaleMode);

    Subscription addSourceChangeListener(Consumer<SourceChangeEvent> listener);

    Subscription addClickListener(Consumer<ClickEvent> listener);

    /** Clicks the image as the user would. */
    void click();

    /** How an image fills its box. */
    enum ScaleMode {
        FILL,
        CONTAIN,
        COVER,
        SCALE_DOWN,
        NONE
    }

    /** A change of the resource an image shows. */
    class SourceChangeEvent extends EventObject {
        private static final long serialVersionUID = 1L;

        private final Resource oldSource;
        private final Resource newSource;

        public SourceChangeEvent(Image source, Resource oldSource, Resource newSource) {
            super(source);
            this.oldSource = oldSource;
            this.newSource = newSource;
        }

        public Resource getOldSource() {
            return oldSource;
        }

        public Resource getNewSource() {
            return newSource;
        }
    }

    /** A click on an image. */
    class ClickEvent extends EventObject {
        private static final long serialVersionUID = 1L;

        public ClickEvent(Image source) {
            super(source);
        }

        @Override
        public Image getSource() {
            return (Image) super.getSource();
        }
    }
}
