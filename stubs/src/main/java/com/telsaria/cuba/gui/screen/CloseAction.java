/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

/** Why a screen was closed. */
public interface CloseAction {
}
