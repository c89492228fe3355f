/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.gui.screen.CloseAction;

import java.util.EventObject;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The components of a screen. Before it closes, its before-close listeners are told and may prevent the
 * close.
 */
public interface Window extends Frame {
    String NAME = "window";

    Subscription addBeforeCloseListener(Consumer<BeforeCloseEvent> listener);

    /**
     * Tells the before-close listeners that the window is to close for the action; false when one of them
     * prevented it.
     */
    boolean fireBeforeClose(CloseAction closeAction);

    /** Opens a web page; the headless stand-in prints and keeps its address. */
    void showWebPage(String url, Map<String, Object> params);

    /** The address of the last web page opened from this window, or null. */
    String getLastWebPage();

    /** A window about to close. */
    class BeforeCloseEvent extends EventObject {
        private static final long serialVersionUID = 1L;

        private final CloseAction closeAction;
        private boolean closePrevented;

        public BeforeCloseEvent(Window source, CloseAction closeAction) {
            super(source);
            this.closeAction = closeAction;
        }

        @Override
        public Window getSource() {
            return (Window) super.getSource();
        }

        public CloseAction getCloseAction() {
            return closeAction;
        }

        public void preventWindowClose() {
            closePrevented = true;
        }

        public boolean isClosePrevented() {
            return closePrevented;
        }
    }
}
