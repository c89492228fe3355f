/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen.impl;

import com.telsaria.cuba.gui.components.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * What the headless client has shown besides screens: the lines it recorded (notifications, dialogs, web
 * pages) since they were last taken, and the option and message dialogs still open, newest last.
 */
@Component(HeadlessUi.NAME)
public class HeadlessUi {
    public static final String NAME = "cuba_HeadlessUi";

    private final List<String> lines = new ArrayList<>();
    private final List<OpenDialog> openDialogs = new ArrayList<>();

    public synchronized void record(String line) {
        lines.add(line);
    }

    /** The lines recorded since the last call. */
    public synchronized List<String> takeLines() {
        List<String> result = new ArrayList<>(lines);
        lines.clear();
        return result;
    }

    public synchronized void open(OpenDialog dialog) {
        openDialogs.add(dialog);
        record(dialog.toString());
    }

    public synchronized List<OpenDialog> getOpenDialogs() {
        return Collections.unmodifiableList(new ArrayList<>(openDialogs));
    }

    /** The newest open dialog, or null. */
    public synchronized OpenDialog getTopDialog() {
        return openDialogs.isEmpty() ? null : openDialogs.get(openDialogs.size() - 1);
    }

    /** Closes the dialog and performs its action of this id, as a click on the dialog's button does. */
    public void choose(OpenDialog dialog, String actionId) {
        Action action = dialog.getAction(actionId);
        if (action == null) {
            throw new IllegalArgumentException("The dialog has no action " + actionId + "; it has " + dialog.getActionIds());
        }
        synchronized (this) {
            openDialogs.remove(dialog);
        }
        action.actionPerform(null);
    }

    /** An option or message dialog waiting for the user to choose one of its actions. */
    public static class OpenDialog {
        private final String kind;
        private final String type;
        private final String caption;
        private final String message;
        private final List<Action> actions;

        public OpenDialog(String kind, String type, String caption, String message, List<Action> actions) {
            this.kind = kind;
            this.type = type;
            this.caption = caption;
            this.message = message;
            this.actions = new ArrayList<>(actions);
        }

        public String getKind() {
            return kind;
        }

        public String getCaption() {
            return caption;
        }

        public String getMessage() {
            return message;
        }

        public List<Action> getActions() {
            return Collections.unmodifiableList(actions);
        }

        public Action getAction(String id) {
            for (Action action : actions) {
                if (action.getId().equals(id)) {
                    return action;
                }
            }
            return null;
        }

        public List<String> getActionIds() {
            List<String> ids = new ArrayList<>();
            actions.forEach(action -> ids.add(action.getId()));
            return ids;
        }

        @Override
        public String toString() {
            return kind + " dialog [" + type + "] " + (caption != null ? "\"" + caption + "\" " : "")
                    + (message != null ? message.replace("\n", " / ") : "") + "  actions: " + String.join(", ", getActionIds());
        }
    }
}
