/*
 * Shared state holding the editor; as a transient field it is skipped by Java serialization.
 */
package ru.elroro.ecm.eademo.extensions.shortcutlistener;

import com.telsaria.cuba.gui.screen.StandardEditor;
import com.vaadin.shared.JavaScriptExtensionState;

public class ShortcutListenerState extends JavaScriptExtensionState {
    public transient StandardEditor editor;
}
