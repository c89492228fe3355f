/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui;

import com.telsaria.cuba.gui.components.ContentMode;
import com.telsaria.cuba.gui.screen.impl.HeadlessUi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/** Notifications shown to the user; the headless client records and prints them. */
@Component(Notifications.NAME)
public class Notifications {
    public static final String NAME = "cuba_Notifications";

    private static final Logger log = LoggerFactory.getLogger(Notifications.class);

    @Inject
    private HeadlessUi headlessUi;

    private final List<NotificationBuilder> shown = Collections.synchronizedList(new ArrayList<>());

    public NotificationBuilder create() {
        return new NotificationBuilder();
    }

    public NotificationBuilder create(NotificationType type) {
        return new NotificationBuilder().withType(type);
    }

    /** The notifications shown so far, oldest first. */
    public List<NotificationBuilder> getShown() {
        return new ArrayList<>(shown);
    }

    /** How a notification looks. */
    public enum NotificationType {
        TRAY,
        HUMANIZED,
        WARNING,
        ERROR,
        SYSTEM
    }

    /** Where a notification appears. */
    public enum Position {
        DEFAULT,
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        MIDDLE_LEFT,
        MIDDLE_CENTER,
        MIDDLE_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT
    }

    /** A notification to show. */
    public class NotificationBuilder {
        private NotificationType type = NotificationType.HUMANIZED;
        private String caption;
        private String description;
        private Position position = Position.DEFAULT;
        private ContentMode contentMode = ContentMode.TEXT;

        public NotificationBuilder withType(NotificationType type) {
            this.type = type;
            return this;
        }

        public NotificationBuilder withCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public NotificationBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public NotificationBuilder withPosition(Position position) {
            this.position = position;
            return this;
        }

        public NotificationBuilder withContentMode(ContentMode contentMode) {
            this.contentMode = contentMode;
            return this;
        }

        public NotificationType getType() {
            return type;
        }

        public String getCaption() {
            return caption;
        }

        public String getDescription() {
            return description;
        }

        public Position getPosition() {
            return position;
        }

        public ContentMode getContentMode() {
            return contentMode;
        }

        /** Records the notification. */
        public void show() {
            // Unlike the platform, which shows the notification in the user's browser, this only
            // adds it to the shown list, logs it and records one line of text. The position and
            // content mode play no part.
            shown.add(this);
            String text = "notification [" + type + "] " + (caption != null ? caption : "")
                    + (description != null && !description.isEmpty() ? " - " + description : "");
            log.debug(text);
            headlessUi.record(text.replace("\n", " / "));
        }
    }
}
