/*
 * Screen options carrying one string. ContractorBrowse reads it on init to choose a contractor
 * filter.
 */
package ru.elroro.ecm.eademo.web.screens.contractor;

import com.telsaria.cuba.gui.screen.ScreenOptions;

public class MessageOptions implements ScreenOptions {

    private String message;

    public MessageOptions(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
