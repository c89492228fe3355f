/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import com.telsaria.cuba.gui.Dialogs;
import com.telsaria.cuba.gui.Fragments;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.Screens;

/** What a screen shows things with: the opened screens, dialogs, notifications, and its options. */
public interface ScreenContext {
    Screens getScreens();

    Dialogs getDialogs();

    Notifications getNotifications();

    Fragments getFragments();

    ScreenOptions getScreenOptions();
}
