/*
 * Shared state type for the auto-resizer extension, adding no fields.
 */
package ru.elroro.ecm.eademo.extensions.autoresizer;

import com.vaadin.shared.JavaScriptExtensionState;

public class AutoResizerState extends JavaScriptExtensionState {


}
