/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.BeanLocator;
import com.telsaria.cuba.gui.components.Fragment;
import com.telsaria.cuba.gui.components.Frame;
import com.telsaria.cuba.gui.components.Window;

import java.util.function.Consumer;

/** Access to the parts of screens and fragments for the headless client that makes and runs them. */
public final class UiControllerUtils {
    static final BeanLocator BEAN_LOCATOR = new BeanLocator() {
        @Override
        public <T> T get(String name) {
            return AppBeans.get(name);
        }

        @Override
        public <T> T get(Class<T> beanType) {
            return AppBeans.get(beanType);
        }
    };

    private UiControllerUtils() {
    }

    public static void setScreenId(FrameOwner owner, String id) {
        ((AbstractFrameOwner) owner).setId(id);
    }

    public static void setWindow(Screen screen, Window window) {
        screen.setWindow(window);
    }

    public static void setFragment(ScreenFragment fragment, Fragment component, FrameOwner host) {
        fragment.setFragment(component);
        fragment.setHostController(host);
    }

    public static void setScreenData(FrameOwner owner, ScreenData screenData) {
        ((AbstractFrameOwner) owner).setScreenData(screenData);
    }

    public static ScreenData getScreenData(FrameOwner owner) {
        return ((AbstractFrameOwner) owner).getScreenData();
    }

    public static void setScreenContext(Screen screen, ScreenContext context) {
        screen.setScreenContext(context);
    }

    /** The context of the screen, or of a fragment's host screen. */
    public static ScreenContext getScreenContext(FrameOwner owner) {
        Screen screen = owner instanceof Screen ? (Screen) owner : ((ScreenFragment) owner).getHostScreen();
        return screen.getScreenContext();
    }

    /** The root component of a screen (its window) or a fragment. */
    public static Frame getFrame(FrameOwner owner) {
        return owner instanceof Screen ? ((Screen) owner).getWindow() : ((ScreenFragment) owner).getFragment();
    }

    public static <E> Subscription addListener(FrameOwner owner, Class<E> eventType, Consumer<? super E> listener) {
        return ((AbstractFrameOwner) owner).addListener(eventType, listener);
    }

    public static <E> void fireEvent(FrameOwner owner, Class<E> eventType, E event) {
        ((AbstractFrameOwner) owner).fireEvent(eventType, event);
    }
}
