/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.cuba.gui.components.actions.BaseAction;

import java.util.function.Consumer;

/** An action of a dialog: OK, Cancel, Yes, No or Close. */
public class DialogAction extends BaseAction {
    private final Type type;
    private final Status status;

    public DialogAction(Type type) {
        this(type, Status.NORMAL);
    }

    public DialogAction(Type type, Status status) {
        super(type.getId());
        this.type = type;
        this.status = status;
        // In this stub the caption is the type's fixed English text, whereas the platform takes it
        // from its localized messages.
        setCaption(type.getCaption());
        setIcon(type.getIcon());
    }

    public Type getType() {
        return type;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public DialogAction withHandler(Consumer<ActionPerformedEvent> handler) {
        super.withHandler(handler);
        return this;
    }

    /** The kinds of dialog actions with their ids, captions and icons. */
    public enum Type {
        OK("ok", "OK", "DIALOG_OK"),
        CANCEL("cancel", "Cancel", "DIALOG_CANCEL"),
        YES("yes", "Yes", "DIALOG_YES"),
        NO("no", "No", "DIALOG_NO"),
        CLOSE("close", "Close", "DIALOG_CLOSE");

        private final String id;
        private final String caption;
        private final String icon;

        Type(String id, String caption, String icon) {
            this.id = id;
            this.caption = caption;
            this.icon = icon;
        }

        public String getId() {
            return id;
        }

        public String getCaption() {
            return caption;
        }

        public String getIcon() {
            return icon;
        }
    }
}
