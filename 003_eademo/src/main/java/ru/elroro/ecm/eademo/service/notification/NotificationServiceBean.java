/*
 * Sends notification emails by filling a template parameter map from a Notification and from
 * localized message keys, then queuing the email asynchronously. It also deletes all stored
 * notifications of the current user. Both send methods take the recipient's email address and name
 * from notification.getRecipient(), use the notification title as the subject, and attach no
 * files. Deletion runs in its own committed transaction.
 */
package ru.elroro.ecm.eademo.service.notification;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.app.EmailerAPI;
import com.telsaria.cuba.core.global.EmailAttachment;
import com.telsaria.cuba.core.global.EmailInfo;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.UserSessionSource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.entity.Notification;

@Service("eademo_NotificationService")
public class NotificationServiceBean implements NotificationService {

    @Inject
    private EmailerAPI emailerAPI;
    @Inject
    private Messages messages;
    @Inject
    private Persistence persistence;
    @Inject
    private UserSessionSource userSessionSource;

    /**
     * Classpath paths of the email templates; the keys put into params in each send method are the
     * values these templates receive.
     */
    private static String emailTemplatePath = "ru/elroro/ecm/eademo/service/notification/EmailTemplate.ftl";
    private static String basketAddTemplatePath = "ru/elroro/ecm/eademo/service/notification/BasketAddTemplate.ftl";
    private static String basketRemoveTemplatePath = "ru/elroro/ecm/eademo/service/notification/BasketRemoveTemplate.ftl";

    @Override
    public void sendEmail(Notification notification) {
        // Values must be Serializable because EmailInfo takes a Map of String to Serializable.
        Map<String, Serializable> params = new HashMap<>();
        params.put("body", notification.getBody());
        params.put("receiver", notification.getRecipient().getName());
        params.put("greeting", messages.getMessage(NotificationService.class, "greeting"));
        params.put("newNotification", messages.getMessage(NotificationService.class, "newNotification"));
        params.put("footer", messages.getMessage(NotificationService.class, "footer"));
        // The null third argument leaves the sender to the emailer's default.
        EmailInfo emailInfo = new EmailInfo(notification.getRecipient().getEmail(),
                notification.getTitle(),
                null, emailTemplatePath, params, new EmailAttachment[]{});
        // Only queues the email and returns; delivery happens later, so a failure to deliver does
        // not reach this caller.
        emailerAPI.sendEmailAsync(emailInfo);
    }

    public void deleteAllNotifications() {
        // If the delete or the commit fails, the transaction closes uncommitted and the error is
        // rethrown as a RuntimeException carrying the cause.
        try (Transaction t = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            // Bulk JPQL delete limited to notifications whose recipient is the session's current
            // user, or the substituted user while substitution is active.
            em.createQuery("delete from eademo_Notification n where n.recipient.id=:userId")
                    .setParameter("userId", userSessionSource.getUserSession().getCurrentOrSubstitutedUser().getId())
                    .executeUpdate();
            t.commit();
        } catch (Exception e) {
            throw new RuntimeException("Exception during deleting all notifications: " + e, e);
        }
    }

    @Override
    public void sendBasketNotification(Notification notification, boolean isAddingNotification, String basketNumber) {

        Map<String, Serializable> params = new HashMap<>();
        // The localized basketAdd or basketRemove text is used as a String.format pattern for the
        // basket number; for example, a pattern "Basket %s added" with number "17" gives "Basket
        // 17 added".
        String template = messages.getMessage(
                NotificationService.class,
                isAddingNotification ? "basketAdd" : "basketRemove"
        );

        String basket = String.format(
                template,
                basketNumber);

        params.put("basket", basket);
        // Here the notification body is passed as the basket link, not as message text.
        params.put("basketLink", notification.getBody());
        params.put("openLink", messages.getMessage(NotificationService.class, "openLink"));
        params.put("receiver", notification.getRecipient().getName());
        params.put("greeting", messages.getMessage(NotificationService.class, "greeting"));
        params.put("footer", messages.getMessage(NotificationService.class, "footer"));
        EmailInfo emailInfo = new EmailInfo(notification.getRecipient().getEmail(),
                notification.getTitle(),
                null, isAddingNotification ? basketAddTemplatePath : basketRemoveTemplatePath, params, new EmailAttachment[]{});
        emailerAPI.sendEmailAsync(emailInfo);
    }
}
