/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.gui.components.Image;
import com.telsaria.cuba.gui.components.RelativePathResource;
import com.telsaria.cuba.gui.components.Resource;
import com.telsaria.cuba.gui.components.StreamResource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** An image showing a resource; replacing the resource and clicking tell the listeners. */
public class WebImage extends WebAbstractComponent implements Image {
    private Resource source;
    private ScaleMode scaleMode = ScaleMode.NONE;
    private final List<Consumer<SourceChangeEvent>> sourceChangeListeners = new ArrayList<>();
    private final List<Consumer<ClickEvent>> clickListeners = new ArrayList<>();

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.Image();
    }

    @Override
    public <R extends Resource> R setSource(Class<R> type) {
        Resource resource;
        if (type == StreamResource.class) {
            resource = new WebStreamResource();
        } else if (type == RelativePathResource.class) {
            resource = new WebRelativePathResource();
        } else {
            throw new IllegalArgumentException("No resource of type " + type.getName());
        }
        setSource(resource);
        return type.cast(resource);
    }

    @Override
    public void setSource(Resource resource) {
        Resource oldSource = this.source;
        this.source = resource;
        SourceChangeEvent event = new SourceChangeEvent(this, oldSource, resource);
        for (Consumer<SourceChangeEvent> listener : new ArrayList<>(sourceChangeListeners)) {
            listener.accept(event);
        }
    }

    @Override
    public Resource getSource() {
        return source;
    }

    @Override
    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    @Override
    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    public Subscription addSourceChangeListener(Consumer<SourceChangeEvent> listener) {
        sourceChangeListeners.add(listener);
        return () -> sourceChangeListeners.remove(listener);
    }

    @Override
    public Subscription addClickListener(Consumer<ClickEvent> listener) {
        clickListeners.add(listener);
        return () -> clickListeners.remove(listener);
    }

    @Override
    public void click() {
        ClickEvent event = new ClickEvent(this);
        for (Consumer<ClickEvent> listener : new ArrayList<>(clickListeners)) {
            listener.accept(event);
        }
    }
}
