/*
 * Handles comments on documents: it finds the users mentioned in a comment's text, lists employees
 * for suggestion, and saves comments. Saving persists the comment, then grants each recipient an
 * Acl on the comment's document, then creates a Notification for each recipient. Each of these
 * steps runs in its own transaction, so a failure in a later step leaves the earlier ones
 * committed. The recipients used when saving are read from the comment itself and are not worked
 * out again from its text.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.TypedQuery;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.security.entity.User;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.entity.Acl;
import ru.elroro.ecm.eademo.entity.Comment;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.Notification;
import ru.elroro.ecm.eademo.entity.NotificationType;
import ru.elroro.ecm.eademo.service.notification.NotificationService;

@Service("eademo_CommentService")
public class CommentServiceBean implements CommentService {
    @Inject
    private Persistence persistence;
    @Inject
    private Metadata metadata;
    @Inject
    private NotificationService notificationService;
    @Inject
    private Messages messages;

    @Override
    public List<User> getRecipients(Comment comment) {
        String commentText = comment.getCommentText();
        Matcher matcher = Comment.USER_NAME_IN_COMMENT_PATTERN.matcher(commentText);

        List<String> users = new ArrayList<>();
        // Every match of the mention pattern in the text is a candidate. The first character of
        // each match is dropped to get the login, so a match "xabc" gives "abc". The sender's own
        // login is skipped. A login mentioned twice is added twice, but the IN query still returns
        // that user once.
        while (matcher.find()) {
            String username = matcher.group().substring(1);
            if (!username.equals(comment.getSender().getLogin())) {
                users.add(username);
            }
        }
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();

            // Logins that match no user are simply missing from the result.
            TypedQuery<User> query = em.createQuery("select u from sec$User u where u.login IN :users", User.class);
            query.setParameter("users", users);
            List<User> result = query.getResultList();
            tx.commit();
            return result;
        }
    }

    @Override
    public List<Employee> getEmployeeForSuggestion() {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            List<Employee> result = em.createQuery("select u from eademo_Employee u", Employee.class).getResultList();
            tx.commit();
            return result;
        }
    }

    @Override
    public Comment saveComment(Comment comment) {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            em.persist(comment);
            tx.commit();
        }
        // Runs only after the comment's transaction has committed. A comment whose recipients are
        // null gets no ACLs and no notifications.
        applySecurity(comment);
        sendNotifications(comment);
        return comment;
    }

    private void applySecurity(Comment comment) {
        List<User> recipients = comment.getRecipients();
        if (recipients == null) {
            return;
        }
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();

            UUID docId = comment.getDocId();
            // Existing ACLs for the document are loaded once. A recipient who already has one,
            // judged by User equality, gets no new entry.
            List<Acl> acls = em.createQuery("select a from eademo_Acl a where a.entityId=:entityId", Acl.class)
                    .setParameter("entityId", docId)
                    .getResultList();
            recipients.forEach((user) -> {
                if (acls.stream().noneMatch(acl -> acl.getUser().equals(user))) {
                    Acl acl = metadata.create(Acl.class);
                    acl.setEntityId(docId);
                    acl.setUser(user);
                    em.persist(acl);
                }
            });
            tx.commit();
        }
    }

    private void sendNotifications(Comment comment) {
        try (Transaction transaction = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            List<User> recipients = comment.getRecipients();
            // Returning here closes the transaction without committing, since nothing has been
            // persisted yet.
            if (recipients == null) {
                return;
            }
            recipients.forEach(
                    user -> {
                        Notification notification = metadata.create(Notification.class);
                        notification.setTitle(messages.getMessage(NotificationService.class, "notification"));
                        notification.setBody(comment.getCommentText());
                        notification.setMessageType(NotificationType.NOTIFICATION);
                        notification.setRecipient(user);
                        notification.setCreated(LocalDateTime.now());
                        notification.setRelatedObjectName(comment.getRelativeObjectName());
                        notification.setRelatedObjectId(comment.getDocId());
                        // Email goes only to users who have an address, and it is sent before the
                        // transaction commits. The notification row is persisted for every
                        // recipient either way.
                        if (user.getEmail()!=null) {
                            notificationService.sendEmail(notification);
                        }
                        em.persist(notification);
                    }
            );
            transaction.commit();
        } catch (Exception e) {
            // Any failure, including one from email sending or the commit, is rethrown as an
            // unchecked exception after the comment and its ACLs are already saved.
            throw new RuntimeException("Exception during sending notification: " + e);
        }
    }


}
