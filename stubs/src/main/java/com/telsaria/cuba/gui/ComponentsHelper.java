/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui;

import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.Frame;
import com.telsaria.cuba.gui.screen.ScreenContext;
import com.telsaria.cuba.gui.screen.UiControllerUtils;

/** Helpers over components. */
public final class ComponentsHelper {
    private ComponentsHelper() {
    }

    /** The context (notifications, dialogs, screens) of the screen the component lies in. */
    public static ScreenContext getScreenContext(Component component) {
        Frame frame = component.getFrame();
        if (frame == null) {
            throw new IllegalStateException(component + " lies in no window");
        }
        return UiControllerUtils.getScreenContext(frame.getFrameOwner());
    }
}
