/*
 * Checks the per-user info record the service keeps for a package and the important flag on it.
 * Each service call runs inside a thread session of a freshly made user. Helpers persist a user
 * and a draft package in separate transactions, look the service up by name in the context, and
 * read the user's important entity ids back with a query. A record must be retrieved before
 * setImportant can succeed for that user, so the tests always retrieve first and only then set the
 * flag. The second test also checks that the record is made once per user and is kept apart from
 * another user's record.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.security.entity.User;
import com.telsaria.cuba.security.sys.UserSessionManager;
import com.telsaria.cuba.security.sys.UserSessionSourceImpl;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.EntityUserInfo;
import ru.elroro.ecm.eademo.entity.PackageType;

import static org.junit.jupiter.api.Assertions.*;

/** The "important" star of a package, per user, and the important list it feeds. */
class EntityUserInfoServiceTest {

    /**
     * Persists a user whose login is u plus a random UUID with its dashes removed, so logins stay
     * distinct between calls. The committed entity is returned so that sessions and queries can
     * key on its login and id.
     */
    private static User user() {
        return Program.inTransaction(em -> {
            User user = new User();
            user.setLogin("u" + UUID.randomUUID().toString().replace("-", ""));
            em.persist(user);
            return user;
        });
    }

    /**
     * Persists a department and a package type, both with random codes, and a draft package that
     * refers to both, all in one transaction. It returns the package, whose id is what the service
     * and the important query key on.
     */
    private static DocPackageModel pkg() {
        return Program.inTransaction(em -> {
            Department department = new Department();
            department.setName("Accounting");
            department.setCode("D-" + UUID.randomUUID());
            em.persist(department);
            PackageType type = new PackageType();
            type.setName("Contract");
            type.setCode("T-" + UUID.randomUUID());
            em.persist(type);
            DocPackageModel pkg = new DocPackageModel();
            pkg.setDepartment(department);
            pkg.setPkgType(type);
            pkg.setPkgDate(LocalDate.of(2023, 5, 17));
            pkg.setStatus(DocPackageState.DRAFT);
            em.persist(pkg);
            return pkg;
        });
    }

    /** The service under its name, as clients look it up (the worker implements the same interface). */
    private static EntityUserInfoService service() {
        // Asking by both name and type selects that one bean from the context.
        return Program.get().getContext().getBean(EntityUserInfoService.NAME, EntityUserInfoService.class);
    }

    /** Runs the work as the user, through a session of the calling thread. */
    private static <T> T as(User user, Supplier<T> work) {
        UserSessionSourceImpl sessions = Program.bean(UserSessionSourceImpl.class);
        sessions.setThreadSession(Program.bean(UserSessionManager.class).createSession(user.getLogin()));
        try {
            return work.get();
        } finally {
            // The session is unbound in finally even when the work throws. The assertThrows case
            // relies on this, so the next call does not run under a stale session.
            sessions.setThreadSession(null);
        }
    }

    /** The entity ids of the user's important list. */
    private static List<UUID> important(User user) {
        // Reads the entity table directly rather than going through the service. Only records with
        // important = true count, so a record set back to false drops out of the list.
        return Program.inTransaction(em -> em.createQuery(
                "select i.entityId from eademo_EntityUserInfo i where i.user.id = :userId and i.important = true", UUID.class)
                .setParameter("userId", user.getId()).getResultList());
    }

    @Test
    void markedPackageIsInTheImportantList() {
        // Called before any helper, so the application exists before the first transaction is
        // opened.
        Program.get();
        User me = user();
        DocPackageModel pkg = pkg();
        EntityUserInfoService service = service();

        // This is the first retrieval for this user and package. The record carries the package's
        // metadata name and id.
        EntityUserInfo info = as(me, () -> service.retrieveUserInfoForEntity(pkg));
        assertEquals("eademo_DocPackageModel", info.getEntityName());
        assertEquals(pkg.getId(), info.getEntityId());
        // A new record may hold either null or false, and both pass this check.
        assertNotEquals(Boolean.TRUE, info.getImportant());

        as(me, () -> {
            service.setImportant(true, pkg.getId());
            return null;
        });
        // The user was just created, so once the flag is set the package is the only id in the
        // user's important list.
        assertEquals(List.of(pkg.getId()), important(me));
    }

    /**
     * Each user has a record of his own, made once and found again; the star cannot be set before the
     * record exists.
     */
    @Test
    void recordsArePerUserAndMadeOnce() {
        Program.get();
        User me = user();
        User other = user();
        DocPackageModel pkg = pkg();
        EntityUserInfoService service = service();

        // No record exists yet for this user and package, so setImportant is expected to throw.
        assertThrows(RuntimeException.class, () -> as(me, () -> {
            service.setImportant(true, pkg.getId());
            return null;
        }));

        EntityUserInfo first = as(me, () -> service.retrieveUserInfoForEntity(pkg));
        as(me, () -> {
            service.setImportant(true, pkg.getId());
            return null;
        });
        EntityUserInfo again = as(me, () -> service.retrieveUserInfoForEntity(pkg));
        // The same id on the second retrieval shows the record was found again, not made anew. It
        // also carries the flag that was set in between.
        assertEquals(first.getId(), again.getId());
        assertEquals(Boolean.TRUE, again.getImportant());

        // The other user gets a separate, unflagged record and an empty important list, which
        // shows the flag is held per user.
        EntityUserInfo others = as(other, () -> service.retrieveUserInfoForEntity(pkg));
        assertNotEquals(first.getId(), others.getId());
        assertNotEquals(Boolean.TRUE, others.getImportant());
        assertTrue(important(other).isEmpty());

        as(me, () -> {
            service.setImportant(false, pkg.getId());
            return null;
        });
        // Setting the flag to false takes the package off the list, because the query only selects
        // important = true.
        assertTrue(important(me).isEmpty());
    }
}
