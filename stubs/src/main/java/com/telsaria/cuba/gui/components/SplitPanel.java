/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** Two components beside each other, split at a position the user can move unless it is locked. */
public interface SplitPanel extends ComponentContainer {
    String NAME = "split";

    int getSplitPosition();

    /** The position, in percent. */
    void setSplitPosition(int position);

    boolean isLocked();

    void setLocked(boolean locked);

    boolean isDockable();

    void setDockable(boolean dockable);
}
