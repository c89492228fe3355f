/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.gui.components.Window;
import com.telsaria.cuba.gui.screen.CloseAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The components of a screen; a web page it opens is printed and remembered. */
public class WebWindow extends WebAbstractFrame implements Window {
    private static final Logger log = LoggerFactory.getLogger(WebWindow.class);

    private final List<Consumer<BeforeCloseEvent>> beforeCloseListeners = new ArrayList<>();
    private String lastWebPage;

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.VerticalLayout();
    }

    @Override
    public Subscription addBeforeCloseListener(Consumer<BeforeCloseEvent> listener) {
        beforeCloseListeners.add(listener);
        return () -> beforeCloseListeners.remove(listener);
    }

    @Override
    public boolean fireBeforeClose(CloseAction closeAction) {
        BeforeCloseEvent event = new BeforeCloseEvent(this, closeAction);
        for (Consumer<BeforeCloseEvent> listener : new ArrayList<>(beforeCloseListeners)) {
            listener.accept(event);
        }
        return !event.isClosePrevented();
    }

    @Override
    public void showWebPage(String url, Map<String, Object> params) {
        lastWebPage = url;
        log.info("Web page opened: {} {}", url, params);
        System.out.println("Web page: " + url);
    }

    @Override
    public String getLastWebPage() {
        return lastWebPage;
    }
}
