/*
 * Attaches a script to a component and registers a server function, commitAndClose, that the
 * script can call to commit and close an editor screen. The screen is stored in the shared state
 * at construction and read back when the function runs. A screen that is not a StandardEditor
 * makes the constructor's cast throw ClassCastException.
 */
package ru.elroro.ecm.eademo.extensions.shortcutlistener;

import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.vaadin.annotations.JavaScript;
import com.vaadin.server.AbstractJavaScriptExtension;
import com.vaadin.ui.AbstractComponent;

import elemental.json.JsonArray;

@JavaScript("vaadin://web/scripts/shortcut-listener.js")
public class ShortcutListenerExtension extends AbstractJavaScriptExtension {

    public ShortcutListenerExtension(AbstractComponent ac, Screen screen) {
        super(ac);

        setEditor((StandardEditor) screen);

        // The call's arguments are ignored; the editor comes from the state at call time.
        addFunction("commitAndClose", (JsonArray args) -> {
            StandardEditor editor = getState().editor;
            editor.closeWithCommit();
        });

    }

    @Override
    protected ShortcutListenerState getState(){
        return (ShortcutListenerState) super.getState();
    }

    private void setEditor(StandardEditor editor){
        getState().editor = editor;
    }

}
