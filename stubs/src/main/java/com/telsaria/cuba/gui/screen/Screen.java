/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.gui.Screens;
import com.telsaria.cuba.gui.components.Window;
import com.telsaria.cuba.gui.util.OperationResult;

import java.util.EventObject;
import java.util.function.Consumer;

/**
 * A screen controller: its window of components, its data and its events. The headless client creates it
 * (Screens.create), fires InitEvent and AfterInitEvent, and on show BeforeShowEvent, the data load of
 * {@link LoadDataBeforeShow} and AfterShowEvent; close fires BeforeCloseEvent and AfterCloseEvent.
 */
public abstract class Screen extends AbstractFrameOwner {
    public static final CloseAction WINDOW_CLOSE_ACTION = new StandardCloseAction("close");
    public static final CloseAction WINDOW_DISCARD_AND_CLOSE_ACTION = new StandardCloseAction("discard");
    public static final CloseAction WINDOW_COMMIT_AND_CLOSE_ACTION = new StandardCloseAction("commit");

    private Window window;
    private ScreenContext screenContext;

    public Window getWindow() {
        return window;
    }

    void setWindow(Window window) {
        this.window = window;
    }

    protected ScreenContext getScreenContext() {
        return screenContext;
    }

    void setScreenContext(ScreenContext screenContext) {
        this.screenContext = screenContext;
    }

    /** Opens the screen: shows it on top of the opened screens. */
    public void show() {
        AppBeans.get(Screens.class).show(this);
    }

    /**
     * Closes the screen with the action: BeforeCloseEvent (its handlers may prevent the close), then the
     * screen leaves the opened ones and AfterCloseEvent is fired.
     */
    public OperationResult close(CloseAction action) {
        BeforeCloseEvent beforeCloseEvent = new BeforeCloseEvent(this, action);
        fireEvent(BeforeCloseEvent.class, beforeCloseEvent);
        if (beforeCloseEvent.isClosePrevented()) {
            return OperationResult.fail();
        }
        AppBeans.get(Screens.class).remove(this);
        fireEvent(AfterCloseEvent.class, new AfterCloseEvent(this, action));
        return OperationResult.success();
    }

    public OperationResult closeWithDefaultAction() {
        return close(WINDOW_CLOSE_ACTION);
    }

    protected Subscription addInitListener(Consumer<InitEvent> listener) {
        return addListener(InitEvent.class, listener);
    }

    protected Subscription addAfterInitListener(Consumer<AfterInitEvent> listener) {
        return addListener(AfterInitEvent.class, listener);
    }

    protected Subscription addBeforeShowListener(Consumer<BeforeShowEvent> listener) {
        return addListener(BeforeShowEvent.class, listener);
    }

    protected Subscription addAfterShowListener(Consumer<AfterShowEvent> listener) {
        return addListener(AfterShowEvent.class, listener);
    }

    protected Subscription addBeforeCloseListener(Consumer<BeforeCloseEvent> listener) {
        return addListener(BeforeCloseEvent.class, listener);
    }

    public Subscription addAfterCloseListener(Consumer<AfterCloseEvent> listener) {
        return addListener(AfterCloseEvent.class, listener);
    }

    /** Fired when the controller and its components are made and injected; carries the screen options. */
    public static class InitEvent extends EventObject {
        private final ScreenOptions options;

        public InitEvent(Screen source, ScreenOptions options) {
            super(source);
            this.options = options;
        }

        @Override
        public Screen getSource() {
            return (Screen) super.getSource();
        }

        public ScreenOptions getOptions() {
            return options;
        }
    }

    /** Fired after InitEvent, when the components' actions are bound. */
    public static class AfterInitEvent extends EventObject {
        private final ScreenOptions options;

        public AfterInitEvent(Screen source, ScreenOptions options) {
            super(source);
            this.options = options;
        }

        @Override
        public Screen getSource() {
            return (Screen) super.getSource();
        }

        public ScreenOptions getOptions() {
            return options;
        }
    }

    /** Fired before the screen is shown. */
    public static class BeforeShowEvent extends EventObject {
        public BeforeShowEvent(Screen source) {
            super(source);
        }

        @Override
        public Screen getSource() {
            return (Screen) super.getSource();
        }
    }

    /** Fired when the screen is shown. */
    public static class AfterShowEvent extends EventObject {
        public AfterShowEvent(Screen source) {
            super(source);
        }

        @Override
        public Screen getSource() {
            return (Screen) super.getSource();
        }
    }

    /** Fired before the screen closes; a handler may keep it open. */
    public static class BeforeCloseEvent extends EventObject {
        private final CloseAction closeAction;
        private boolean closePrevented;

        public BeforeCloseEvent(Screen source, CloseAction closeAction) {
            super(source);
            this.closeAction = closeAction;
        }

        @Override
        public Screen getSource() {
            return (Screen) super.getSource();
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

    /** Fired after the screen is closed. */
    public static class AfterCloseEvent extends EventObject {
        private final CloseAction closeAction;

        public AfterCloseEvent(Screen source, CloseAction closeAction) {
            super(source);
            this.closeAction = closeAction;
        }

        @Override
        public Screen getSource() {
            return (Screen) super.getSource();
        }

        public Screen getScreen() {
            return (Screen) super.getSource();
        }

        public CloseAction getCloseAction() {
            return closeAction;
        }
    }
}
