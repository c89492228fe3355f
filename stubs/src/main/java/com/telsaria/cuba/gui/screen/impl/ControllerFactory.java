/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen.impl;

import com.telsaria.cuba.gui.Dialogs;
import com.telsaria.cuba.gui.Fragments;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.Screens;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.Fragment;
import com.telsaria.cuba.gui.components.Window;
import com.telsaria.cuba.gui.model.impl.DataContextImpl;
import com.telsaria.cuba.gui.screen.FrameOwner;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.ScreenContext;
import com.telsaria.cuba.gui.screen.ScreenData;
import com.telsaria.cuba.gui.screen.ScreenFragment;
import com.telsaria.cuba.gui.screen.ScreenOptions;
import com.telsaria.cuba.gui.screen.UiControllerUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.context.ApplicationContext;

/**
 * Makes screen and fragment controllers: the controller, its window (or fragment) and data, its layout,
 * its injected fields and subscribed methods; then InitEvent, the bindings that wait for the init (buttons
 * of window actions) and AfterInitEvent.
 */
@org.springframework.stereotype.Component(ControllerFactory.NAME)
public class ControllerFactory {
    public static final String NAME = "cuba_ControllerFactory";

    @Inject
    private UiComponents uiComponents;
    @Inject
    private LayoutLoader layoutLoader;
    @Inject
    private ControllerWiring wiring;
    @Inject
    private ApplicationContext applicationContext;

    public Screen createScreen(WindowConfig.WindowInfo info, ScreenOptions options) {
        if (!Screen.class.isAssignableFrom(info.getControllerClass())) {
            throw new IllegalArgumentException(info.getId() + " is not a screen");
        }
        Screen screen = (Screen) instantiate(info.getControllerClass());
        UiControllerUtils.setScreenId(screen, info.getId());
        Window window = (Window) uiComponents.create(Window.NAME);
        window.setId(info.getId());
        window.setFrameOwner(screen);
        UiControllerUtils.setWindow(screen, window);
        ScreenData data = new ScreenData();
        data.setDataContext(new DataContextImpl());
        UiControllerUtils.setScreenData(screen, data);
        UiControllerUtils.setScreenContext(screen, new Context(options));
        List<Runnable> postInit = new ArrayList<>();
        if (info.getTemplate() != null) {
            layoutLoader.load(info.getTemplate(), screen, window, data, postInit);
        }
        wiring.inject(screen, window, data);
        wiring.subscribe(screen, window, data);
        UiControllerUtils.fireEvent(screen, Screen.InitEvent.class, new Screen.InitEvent(screen, options));
        postInit.forEach(Runnable::run);
        UiControllerUtils.fireEvent(screen, Screen.AfterInitEvent.class, new Screen.AfterInitEvent(screen, options));
        return screen;
    }

    /** A fragment for the host; its loaded entities go into the host's data context. */
    public ScreenFragment createFragment(WindowConfig.WindowInfo info, FrameOwner host) {
        if (!ScreenFragment.class.isAssignableFrom(info.getControllerClass())) {
            throw new IllegalArgumentException(info.getId() + " is not a screen fragment");
        }
        ScreenFragment fragment = (ScreenFragment) instantiate(info.getControllerClass());
        UiControllerUtils.setScreenId(fragment, info.getId());
        Fragment component = (Fragment) uiComponents.create(Fragment.NAME);
        component.setId(info.getId());
        component.setFrameOwner(fragment);
        UiControllerUtils.setFragment(fragment, component, host);
        ScreenData data = new ScreenData();
        data.setDataContext(UiControllerUtils.getScreenData(host).getDataContext());
        UiControllerUtils.setScreenData(fragment, data);
        List<Runnable> postInit = new ArrayList<>();
        if (info.getTemplate() != null) {
            layoutLoader.load(info.getTemplate(), fragment, component, data, postInit);
        }
        wiring.inject(fragment, component, data);
        wiring.subscribe(fragment, component, data);
        // Fragment InitEvent and AfterInitEvent always get the empty options in this stub, while
        // in the platform a fragment made through Fragments with ScreenOptions gets those options
        // in these events.
        ScreenOptions options = FrameOwner.NO_OPTIONS;
        UiControllerUtils.fireEvent(fragment, ScreenFragment.InitEvent.class, new ScreenFragment.InitEvent(fragment, options));
        postInit.forEach(Runnable::run);
        UiControllerUtils.fireEvent(fragment, ScreenFragment.AfterInitEvent.class, new ScreenFragment.AfterInitEvent(fragment, options));
        return fragment;
    }

    private static Object instantiate(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + type.getName(), e);
        }
    }

    /** The beans a screen shows things with, and its options. */
    private class Context implements ScreenContext {
        private final ScreenOptions options;

        Context(ScreenOptions options) {
            this.options = options;
        }

        @Override
        public Screens getScreens() {
            return applicationContext.getBean(Screens.class);
        }

        @Override
        public Dialogs getDialogs() {
            return applicationContext.getBean(Dialogs.class);
        }

        @Override
        public Notifications getNotifications() {
            return applicationContext.getBean(Notifications.class);
        }

        @Override
        public Fragments getFragments() {
            return applicationContext.getBean(Fragments.class);
        }

        @Override
        public ScreenOptions getScreenOptions() {
            return options;
        }
    }
}
