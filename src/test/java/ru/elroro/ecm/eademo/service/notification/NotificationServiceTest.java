/*
 * Runs the notification service against the running program and checks what it leaves in the
 * database and in the mail outbox. The user, notification and count helpers each run in their own
 * Program.inTransaction call. Their rows are therefore committed before the service reads them,
 * and counts read back what the service's own transaction left. The clearing test binds a user
 * session to the test thread around the service call. The mail test points the mailer's outbox
 * property at a temporary directory and decodes the message files written there. Each test calls
 * Program.get() before any helper or bean lookup.
 */
package ru.elroro.ecm.eademo.service.notification;

import com.telsaria.cuba.core.app.Emailer;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.cuba.security.sys.UserSessionManager;
import com.telsaria.cuba.security.sys.UserSessionSourceImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Notification;
import ru.elroro.ecm.eademo.entity.NotificationType;

import static org.junit.jupiter.api.Assertions.*;

/** The notification inbox of the start window and the basket e-mails. */
class NotificationServiceTest {

    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards, so the listing in the
     * mail test sees only the mails this test wrote.
     */
    @TempDir
    Path outbox;

    private static User user(String email) {
        // The login is a random UUID with its dashes removed, so each call gets a login of its own
        // in a shared database. The e-mail may be null, as the clearing test passes.
        return Program.inTransaction(em -> {
            User user = new User();
            user.setLogin("u" + UUID.randomUUID().toString().replace("-", ""));
            user.setName("Sidorova");
            user.setEmail(email);
            em.persist(user);
            return user;
        });
    }

    private static void notification(User recipient) {
        // The lambda returns null only because inTransaction expects a result. The recipient is
        // the one field the count query below filters on.
        Program.inTransaction(em -> {
            Notification notification = new Notification();
            notification.setTitle("Comment");
            notification.setBody("@" + recipient.getLogin() + " look");
            notification.setMessageType(NotificationType.NOTIFICATION);
            notification.setRecipient(recipient);
            notification.setCreated(LocalDateTime.now());
            notification.setRelatedObjectId(UUID.randomUUID());
            em.persist(notification);
            return null;
        });
    }

    private static long count(User recipient) {
        // Counting by recipient id in a fresh transaction reads the committed rows, not entities
        // the test still holds.
        return Program.inTransaction(em -> em.createQuery(
                "select count(n) from eademo_Notification n where n.recipient.id = :id", Long.class)
                .setParameter("id", recipient.getId()).getSingleResult());
    }

    @Test
    void clearingRemovesOnlyMyNotifications() {
        Program.get();
        User me = user(null);
        User other = user(null);
        // Two rows for me and one for the other user, so the assertions can tell "all of mine
        // removed" apart from "everything removed" (which would leave 0 for other).
        notification(me);
        notification(me);
        notification(other);

        UserSessionSourceImpl sessions = Program.bean(UserSessionSourceImpl.class);
        // The service takes its user from the thread session, so a session for me's login is bound
        // to this thread before the call.
        sessions.setThreadSession(Program.bean(UserSessionManager.class).createSession(me.getLogin()));
        try {
            Program.bean(NotificationService.class).deleteAllNotifications();
        } finally {
            // Cleared in finally so a failing call does not leave the session bound to the thread
            // for later tests.
            sessions.setThreadSession(null);
        }

        assertEquals(0, count(me));
        assertEquals(1, count(other));
    }

    /** Adding and removing pick their own template and text; both carry the basket number and link. */
    @Test
    void basketMailsForAddingAndRemoving() throws IOException {
        Program.get();
        User reader = user("reader@example.com");
        // The old value is kept so the finally block can put the JVM-wide property back for other
        // tests.
        String previous = System.getProperty(Emailer.OUTBOX_PROPERTY);
        System.setProperty(Emailer.OUTBOX_PROPERTY, outbox.toString());
        try {
            // The same body link and basket number K-17 are sent twice, first with adding true and
            // then false, so any difference between the two mails comes from the flag.
            for (boolean adding : new boolean[]{true, false}) {
                Notification notification = new Notification();
                notification.setTitle(adding ? "added" : "removed");
                notification.setBody("http://localhost:8080/app/#main/0/basket/edit?id=ABC");
                notification.setRecipient(reader);
                Program.bean(NotificationService.class).sendBasketNotification(notification, adding, "K-17");
            }
        } finally {
            // An unset property is cleared rather than set back, because System.setProperty throws
            // NullPointerException on a null value.
            if (previous == null) {
                System.clearProperty(Emailer.OUTBOX_PROPERTY);
            } else {
                System.setProperty(Emailer.OUTBOX_PROPERTY, previous);
            }
        }

        List<String> bodies = new ArrayList<>();
        // Sorted only to make the order fixed; the assertions count matches rather than rely on
        // positions.
        try (Stream<Path> files = Files.list(outbox).sorted()) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String mail = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                // Takes the text after the first base64 transfer-encoding header up to the next
                // line starting with "--", i.e. the next MIME boundary.
                String part = mail.split("Content-Transfer-Encoding: base64\r\n\r\n")[1].split("\r\n--")[0];
                // The MIME decoder skips the line breaks that wrap the base64 body, which the
                // basic decoder would reject.
                bodies.add(new String(Base64.getMimeDecoder().decode(part), StandardCharsets.UTF_8));
            }
        }
        assertEquals(2, bodies.size());
        // Exactly one body has the adding text and exactly one has the removing text, so each flag
        // value picked its own template.
        assertEquals(1, bodies.stream().filter(b -> b.contains("Вы добавлены в корзину № K-17")).count());
        assertEquals(1, bodies.stream().filter(b -> b.contains("Вы исключены из корзины № K-17")).count());
        // Both bodies must hold the anchor built from the body link and the greeting with the
        // user's name; on failure the joined bodies become the message.
        assertTrue(bodies.stream().allMatch(b -> b.contains("<a href=\"http://localhost:8080/app/#main/0/basket/edit?id=ABC\">"
                + "Открыть корзину</a>") && b.contains("Здравствуйте, Sidorova!")), String.join("\n", bodies));
    }
}
