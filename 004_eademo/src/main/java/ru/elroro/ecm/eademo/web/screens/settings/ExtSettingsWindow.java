/*
 * Extends the platform settings window so that the visual theme label and the application theme
 * selector are hidden, and leaves the rest of the settings as the base window builds them.
 */
package ru.elroro.ecm.eademo.web.screens.settings;

import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.components.LookupField;
import com.telsaria.cuba.web.app.ui.core.settings.SettingsWindow;

import java.util.Map;

import javax.inject.Inject;

public class ExtSettingsWindow extends SettingsWindow {

    @Inject
    private Label<String> visualThemeLabel;

    @Inject
    private LookupField appThemeField;

    @Override
    public void init(Map<String, Object> params) {
        super.init(params);
        visualThemeLabel.setVisible(false);
        appThemeField.setVisible(false);
    }

}
