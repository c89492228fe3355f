package ru.elroro.ecm.eademo.extensions.mentionjs;

import com.vaadin.annotations.JavaScript;
import com.vaadin.server.AbstractJavaScriptExtension;
import com.vaadin.ui.TextArea;

import java.util.List;

/**
 * Attaches the @-mention script to a text area; the script suggests the logins sent to it in the state.
 */
@JavaScript("vaadin://web/scripts/mentionjs.js")
public class MentionJsExtension extends AbstractJavaScriptExtension {

    public MentionJsExtension(TextArea textArea) {
        super(textArea);
    }

    @Override
    protected MentionJsState getState() {
        return (MentionJsState) super.getState();
    }

    /**
     * The suggestions, each as "login name".
     */
    public void setUsers(List<String> users) {
        getState().logins = users;
    }
}
