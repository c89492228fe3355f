/*
 * Declares notification operations: emailing a notification, deleting all notifications, and
 * sending a basket notification, optionally to the initiator, for a card type.
 */
package ru.elroro.ecm.eademo.service.notification;

import ru.elroro.ecm.eademo.entity.Notification;

public interface NotificationService {

    String NAME = "eademo_NotificationService";

    void sendEmail(Notification notification);

    void deleteAllNotifications();

    void sendBasketNotification(Notification notification, boolean sendToInitiator, String cardType);

}
