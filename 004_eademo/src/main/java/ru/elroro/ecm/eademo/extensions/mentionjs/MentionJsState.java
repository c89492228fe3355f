/*
 * Shared state that carries a list of login strings to the client script.
 */
package ru.elroro.ecm.eademo.extensions.mentionjs;

import com.vaadin.shared.JavaScriptExtensionState;

import java.util.List;

public class MentionJsState extends JavaScriptExtensionState {

    public List<String> logins;


}
