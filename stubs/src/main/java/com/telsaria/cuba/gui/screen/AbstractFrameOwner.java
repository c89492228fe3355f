/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.global.BeanLocator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** What screens and screen fragments share: their id, their data and their event listeners. */
public abstract class AbstractFrameOwner implements FrameOwner {
    private String id;
    private ScreenData screenData;
    private final Map<Class<?>, List<Consumer<?>>> listeners = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    protected ScreenData getScreenData() {
        return screenData;
    }

    void setScreenData(ScreenData screenData) {
        this.screenData = screenData;
    }

    protected BeanLocator getBeanLocator() {
        return UiControllerUtils.BEAN_LOCATOR;
    }

    <E> Subscription addListener(Class<E> eventType, Consumer<? super E> listener) {
        List<Consumer<?>> list = listeners.computeIfAbsent(eventType, type -> new ArrayList<>());
        list.add(listener);
        return () -> list.remove(listener);
    }

    @SuppressWarnings("unchecked")
    <E> void fireEvent(Class<E> eventType, E event) {
        List<Consumer<?>> list = listeners.get(eventType);
        if (list != null) {
            for (Consumer<?> listener : new ArrayList<>(list)) {
                ((Consumer<E>) listener).accept(event);
            }
        }
    }
}
