/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui;

import com.telsaria.cuba.gui.model.DataLoader;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.FrameOwner;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.ScreenData;
import com.telsaria.cuba.gui.screen.ScreenOptions;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiControllerUtils;
import com.telsaria.cuba.gui.screen.impl.ControllerFactory;
import com.telsaria.cuba.gui.screen.impl.WindowConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Makes screens and keeps the opened ones, newest last. Making a screen creates its controller, reads its
 * layout, injects and subscribes the controller and fires InitEvent and AfterInitEvent; showing it fires
 * BeforeShowEvent, runs the loaders of a {@link LoadDataBeforeShow} screen and fires AfterShowEvent.
 */
@Component(Screens.NAME)
public class Screens {
    public static final String NAME = "cuba_Screens";

    @Inject
    private WindowConfig windowConfig;
    @Inject
    private ControllerFactory controllerFactory;

    private final List<Screen> openedScreens = new ArrayList<>();
    private final Map<Screen, OpenMode> openModes = new IdentityHashMap<>();

    public <S extends Screen> S create(Class<S> screenClass) {
        return create(screenClass, OpenMode.NEW_TAB, FrameOwner.NO_OPTIONS);
    }

    public <S extends Screen> S create(Class<S> screenClass, OpenMode openMode) {
        return create(screenClass, openMode, FrameOwner.NO_OPTIONS);
    }

    @SuppressWarnings("unchecked")
    public <S extends Screen> S create(Class<S> screenClass, OpenMode openMode, ScreenOptions options) {
        return (S) create(windowConfig.getWindowInfo(screenClass), openMode, options);
    }

    public Screen create(String screenId, OpenMode openMode) {
        return create(screenId, openMode, FrameOwner.NO_OPTIONS);
    }

    public Screen create(String screenId, OpenMode openMode, ScreenOptions options) {
        return create(windowConfig.getWindowInfo(screenId), openMode, options);
    }

    private Screen create(WindowConfig.WindowInfo info, OpenMode openMode, ScreenOptions options) {
        Screen screen = controllerFactory.createScreen(info, options);
        openModes.put(screen, openMode);
        return screen;
    }

    /** Shows the screen on top of the opened ones. */
    public void show(Screen screen) {
        if (openedScreens.contains(screen)) {
            throw new IllegalStateException("Screen " + screen.getId() + " is already opened");
        }
        UiControllerUtils.fireEvent(screen, Screen.BeforeShowEvent.class, new Screen.BeforeShowEvent(screen));
        LoadDataBeforeShow loadData = screen.getClass().getAnnotation(LoadDataBeforeShow.class);
        if (loadData != null && loadData.value()) {
            ScreenData screenData = UiControllerUtils.getScreenData(screen);
            DataLoader editedLoader = screen instanceof StandardEditor
                    ? screenData.getLoaderOf(screenData.findContainer(editedContainerId(screen))) : null;
            for (DataLoader loader : screenData.getLoaders().values()) {
                // The edited entity is loaded (or put in) before BeforeShowEvent, by the editor itself.
                if (loader != editedLoader) {
                    loader.load();
                }
            }
        }
        openedScreens.add(screen);
        UiControllerUtils.fireEvent(screen, Screen.AfterShowEvent.class, new Screen.AfterShowEvent(screen));
    }

    private static String editedContainerId(Screen screen) {
        EditedEntityContainer annotation = screen.getClass().getAnnotation(EditedEntityContainer.class);
        return annotation == null ? "" : annotation.value();
    }

    /** Takes a closed screen off the opened ones. */
    public void remove(Screen screen) {
        openedScreens.remove(screen);
        openModes.remove(screen);
    }

    /** The opened screens, oldest first. */
    public List<Screen> getOpenedScreens() {
        return Collections.unmodifiableList(new ArrayList<>(openedScreens));
    }

    /** The newest opened screen, or null. */
    public Screen getActiveScreen() {
        return openedScreens.isEmpty() ? null : openedScreens.get(openedScreens.size() - 1);
    }

    public OpenMode getOpenMode(Screen screen) {
        return openModes.get(screen);
    }
}
