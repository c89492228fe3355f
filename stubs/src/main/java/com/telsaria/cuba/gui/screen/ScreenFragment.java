/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.gui.components.Fragment;

import java.util.EventObject;
import java.util.function.Consumer;

/**
 * A reusable part of a screen with a controller of its own: made by Fragments (or by a
 * {@code <fragment screen="...">} element of a layout), its components are inside {@link #getFragment()}, which
 * the host puts into one of its containers. Its own events are InitEvent and AfterInitEvent; the host
 * screen's events reach it through {@code @Subscribe(target = Target.PARENT_CONTROLLER)}.
 */
public abstract class ScreenFragment extends AbstractFrameOwner {
    private Fragment fragment;
    private FrameOwner hostController;

    /** The component that holds the fragment's components. */
    public Fragment getFragment() {
        return fragment;
    }

    void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public FrameOwner getHostController() {
        return hostController;
    }

    void setHostController(FrameOwner hostController) {
        this.hostController = hostController;
    }

    /** The screen the fragment is in, through nested fragments. */
    public Screen getHostScreen() {
        FrameOwner owner = hostController;
        while (owner instanceof ScreenFragment) {
            owner = ((ScreenFragment) owner).getHostController();
        }
        return (Screen) owner;
    }

    protected Subscription addInitListener(Consumer<InitEvent> listener) {
        return addListener(InitEvent.class, listener);
    }

    protected Subscription addAfterInitListener(Consumer<AfterInitEvent> listener) {
        return addListener(AfterInitEvent.class, listener);
    }

    /** Fired when the fragment's controller and components are made and injected. */
    public static class InitEvent extends EventObject {
        private final ScreenOptions options;

        public InitEvent(ScreenFragment source, ScreenOptions options) {
            super(source);
            this.options = options;
        }

        @Override
        public ScreenFragment getSource() {
            return (ScreenFragment) super.getSource();
        }

        public ScreenOptions getOptions() {
            return options;
        }
    }

    /** Fired after InitEvent, when the components' actions are bound. */
    public static class AfterInitEvent extends EventObject {
        private final ScreenOptions options;

        public AfterInitEvent(ScreenFragment source, ScreenOptions options) {
            super(source);
            this.options = options;
        }

        @Override
        public ScreenFragment getSource() {
            return (ScreenFragment) super.getSource();
        }

        public ScreenOptions getOptions() {
            return options;
        }
    }
}
