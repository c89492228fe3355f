/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.cuba.gui.screen.Screen;

import java.util.Collections;
import java.util.Map;

/**
 * The base of the older screens: when the screen is made, {@link #init(InitEvent)} runs, and it hands on to
 * {@link #init(Map)}.
 */
public abstract class AbstractWindow extends Screen {

    protected AbstractWindow() {
        addInitListener(this::init);
    }

    protected void init(InitEvent initEvent) {
        init(Collections.emptyMap());
    }

    /** Initializes the screen with its parameters. */
    public void init(Map<String, Object> params) {
    }

    /** The window of the screen. */
    public Frame getFrame() {
        return getWindow();
    }
}
