/*
 * Subclasses the framework's about window without changing any of its behaviour.
 */
package ru.elroro.ecm.eademo.web.screens.aboutwindow;

import com.telsaria.cuba.gui.app.core.about.AboutWindow;

public class ExtAboutWindow extends AboutWindow {
}
