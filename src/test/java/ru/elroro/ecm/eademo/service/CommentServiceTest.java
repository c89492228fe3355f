/*
 * Builds comments the way the discussion panel does, saves them through CommentService and checks
 * the three effects of an @mention: an Acl row for the document, a Notification for the mentioned
 * user and an e-mail written as a file. Mails land in a per-test temporary folder because the
 * Emailer outbox system property is pointed at it before each test and restored after. Users and
 * document ids are random, so the access and notification queries match only rows this test made.
 * comment() asks getRecipients for the mentions first, and saveComment is then called with that
 * list already set.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.core.app.Emailer;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.security.entity.User;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Acl;
import ru.elroro.ecm.eademo.entity.Comment;
import ru.elroro.ecm.eademo.entity.Notification;
import ru.elroro.ecm.eademo.entity.NotificationType;

import static org.junit.jupiter.api.Assertions.*;

/** A comment with @mentions, as the discussion panel posts it: access to the document, notifications, e-mails. */
class CommentServiceTest {

    /**
     * JUnit gives each test a new empty folder, so mails() sees only messages written during that
     * test.
     */
    @TempDir
    Path outbox;

    private String previousOutbox;

    @BeforeEach
    void pointOutboxAtTempFolder() {
        Program.get();
        // The prior value is kept so that restoreOutbox can put it back, or clear the property if
        // there was none, and later code is not left pointing at a deleted folder.
        previousOutbox = System.getProperty(Emailer.OUTBOX_PROPERTY);
        System.setProperty(Emailer.OUTBOX_PROPERTY, outbox.toString());
    }

    @AfterEach
    void restoreOutbox() {
        if (previousOutbox == null) {
            System.clearProperty(Emailer.OUTBOX_PROPERTY);
        } else {
            System.setProperty(Emailer.OUTBOX_PROPERTY, previousOutbox);
        }
    }

    private static String login() {
        // A random UUID with its dashes removed gives a fresh login of letters and digits for
        // every user.
        return "u" + UUID.randomUUID().toString().replace("-", "");
    }

    private static User user(String login, String name, String email) {
        return Program.inTransaction(em -> {
            User user = new User();
            user.setLogin(login);
            user.setName(name);
            user.setEmail(email);
            em.persist(user);
            return user;
        });
    }

    /** Makes the comment the way the discussion panel does: text, document, then the recipients. */
    private static Comment comment(String text, UUID docId) {
        Comment comment = Program.bean(Metadata.class).create(Comment.class);
        comment.setCommentText(text);
        comment.setDocId(docId);
        comment.setRelativeObjectName("eademo_DocPackageModel");
        // Recipients are computed from the text before saving; the tests check this list before
        // saveComment runs.
        comment.setRecipients(Program.bean(CommentService.class).getRecipients(comment));
        return comment;
    }

    private static List<Acl> acls(UUID docId) {
        return Program.inTransaction(em -> em.createQuery(
                "select a from eademo_Acl a join fetch a.user where a.entityId = :docId", Acl.class)
                .setParameter("docId", docId).getResultList());
    }

    private static List<Notification> notifications(User user) {
        return Program.inTransaction(em -> em.createQuery(
                "select n from eademo_Notification n where n.recipient.id = :userId", Notification.class)
                .setParameter("userId", user.getId()).getResultList());
    }

    private List<String> mails() throws IOException {
        // Files.list holds an open directory handle, so the stream is closed by
        // try-with-resources.
        try (Stream<Path> files = Files.list(outbox)) {
            return files.map(file -> {
                try {
                    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    // The IOException is wrapped because the lambda passed to map cannot throw
                    // checked exceptions.
                    throw new IllegalStateException(e);
                }
            }).collect(Collectors.toList());
        }
    }

    /** The text part of the written message, decoded. */
    private static String body(String mail) {
        // Takes the text after the first base64 part header and its blank line, up to the next
        // line starting with "--", the MIME boundary. For "...base64\r\n\r\nSGk=\r\n--b" it yields
        // "SGk=", which decodes to "Hi". The MIME decoder also accepts the line breaks that wrap
        // long base64 bodies.
        String part = mail.split("Content-Transfer-Encoding: base64\r\n\r\n")[1].split("\r\n--")[0];
        return new String(Base64.getMimeDecoder().decode(part), StandardCharsets.UTF_8);
    }

    @Test
    void mentionGrantsAccessNotifiesAndMails() throws IOException {
        String login = login();
        User reader = user(login, "Petrov", login + "@example.com");
        UUID docId = UUID.randomUUID();

        Comment comment = comment("@" + login + " please check the invoice", docId);
        // The single mention yields exactly one recipient, the new user.
        assertEquals(List.of(login), comment.getRecipients().stream().map(User::getLogin).collect(Collectors.toList()));
        Program.bean(CommentService.class).saveComment(comment);

        // Exactly one access row exists for the document, and it belongs to the mentioned user.
        assertEquals(List.of(login), acls(docId).stream().map(a -> a.getUser().getLogin()).collect(Collectors.toList()));

        List<Notification> notifications = notifications(reader);
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Вас упомянули в комментарии", notification.getTitle());
        assertEquals(NotificationType.NOTIFICATION, notification.getMessageType());
        assertEquals(docId, notification.getRelatedObjectId());
        assertEquals("eademo_DocPackageModel", notification.getRelatedObjectName());
        // The notification body is the comment text as written, with the mention included.
        assertEquals(comment.getCommentText(), notification.getBody());

        List<String> mails = mails();
        assertEquals(1, mails.size());
        // The address is matched together with its trailing CRLF, so a longer address that starts
        // the same way would not pass.
        assertTrue(mails.get(0).contains("To: " + login + "@example.com\r\n"));
        String body = body(mails.get(0));
        assertTrue(body.contains("Здравствуйте, Petrov!"), body);
        assertTrue(body.contains("please check the invoice"), body);
    }

    /**
     * The sender's own mention is skipped, an existing access row is not doubled, a user without an
     * address gets the notification but no e-mail, and a comment without mentions notifies nobody.
     */
    @Test
    void selfMentionExistingAccessAndNoAddress() throws IOException {
        String login = login();
        // The user has no name and no e-mail, so a notification is expected but no mail.
        User reader = user(login, null, null);
        UUID docId = UUID.randomUUID();
        // The Acl row is made beforehand, so saveComment finds access already granted.
        Program.inTransaction(em -> {
            Acl acl = new Acl();
            acl.setEntityId(docId);
            acl.setUser(reader);
            em.persist(acl);
            return null;
        });

        Comment comment = comment("@admin, @" + login + " see above", docId);
        // "@admin" is expected to be dropped as the sender's own mention, leaving only the new
        // user.
        assertEquals(List.of(login), comment.getRecipients().stream().map(User::getLogin).collect(Collectors.toList()));
        Program.bean(CommentService.class).saveComment(comment);

        // There is still one row after saving, so the existing access was not added a second time.
        assertEquals(1, acls(docId).size());
        assertEquals(1, notifications(reader).size());
        assertTrue(mails().isEmpty());

        Comment plain = comment("no mentions here", docId);
        // Text without any "@" yields an empty recipient list.
        assertTrue(plain.getRecipients().isEmpty());
        Program.bean(CommentService.class).saveComment(plain);
        // The count stays at one, the notification from the earlier comment, so the plain comment
        // notified no one.
        assertEquals(1, notifications(reader).size());
        assertTrue(mails().isEmpty());
    }
}
