/*
 * Stand-in for the JSClipboard add-on of Vaadin 8 (com.vaadin.jsclipboard), which no registry serves: only
 * what the application calls.
 */
package com.vaadin.jsclipboard;

import com.vaadin.server.AbstractJavaScriptExtension;
import com.vaadin.shared.JavaScriptExtensionState;
import com.vaadin.ui.AbstractComponent;

/**
 * Copies a text to the user's clipboard when the component it is applied to is clicked; the text travels to
 * the client script in the shared state.
 */
public class JSClipboard extends AbstractJavaScriptExtension {

    public void setText(String text) {
        getState().text = text;
    }

    public String getText() {
        return getState(false).text;
    }

    /** Attaches the clipboard to the component, usually a button. */
    public void apply(AbstractComponent target) {
        extend(target);
    }

    @Override
    protected JSClipboardState getState() {
        return (JSClipboardState) super.getState();
    }

    @Override
    protected JSClipboardState getState(boolean markAsDirty) {
        return (JSClipboardState) super.getState(markAsDirty);
    }

    /** The shared state: the text to copy. */
    public static class JSClipboardState extends JavaScriptExtensionState {
        public String text;
    }
}
