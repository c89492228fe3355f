/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.app.main;

import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.impl.WindowConfig;

import java.util.List;

/**
 * The main window of the web client, opened after login: the main menu of the application's menu files and
 * the layout the application gives it (its start screen, as a fragment).
 */
public class MainScreen extends Screen {

    /** The menus and items of the main menu. */
    public List<WindowConfig.MenuItem> getMenu() {
        return AppBeans.get(WindowConfig.class).getMenu();
    }
}
