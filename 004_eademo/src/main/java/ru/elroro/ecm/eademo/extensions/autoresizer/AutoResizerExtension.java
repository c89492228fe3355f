/*
 * Attaches a client-side script, loaded through the @JavaScript resource, to a Vaadin component;
 * the extension adds no server callbacks or state fields of its own.
 */
package ru.elroro.ecm.eademo.extensions.autoresizer;

import com.vaadin.annotations.JavaScript;
import com.vaadin.server.AbstractJavaScriptExtension;
import com.vaadin.ui.AbstractComponent;

@JavaScript("vaadin://web/scripts/autoresizer.js")
public class AutoResizerExtension extends AbstractJavaScriptExtension {

    public AutoResizerExtension(AbstractComponent ac) {
        super(ac);
    }

    @Override
    protected AutoResizerState getState(){
        return (AutoResizerState) super.getState();
    }




}
