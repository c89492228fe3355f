/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.app.core.inputdialog;

/** The sets of actions an input dialog can have. */
public enum DialogActions {
    OK,
    OK_CANCEL,
    YES_NO,
    YES_NO_CANCEL
}
