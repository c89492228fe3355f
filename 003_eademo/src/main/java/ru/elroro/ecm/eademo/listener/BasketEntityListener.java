/*
 * Keeps Acl rows for a Basket in step with its initiator, dispatcher and working group, and gives
 * each new basket a number. On insert, each of these users gets an Acl row with a role string, and
 * the number is taken from a counter named after the current month. On update, only the fields
 * reported dirty are compared with their old values: new users get rows and dropped users lose
 * theirs. On delete, every Acl row holding the basket's id is removed. addUserToAcl and
 * removeUserFromAcl each run their query and change in a transaction obtained from
 * Persistence.getTransaction.
 */
package ru.elroro.ecm.eademo.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.PersistenceTools;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.app.UniqueNumbersAPI;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.cuba.core.listener.BeforeDeleteEntityListener;
import com.telsaria.cuba.core.listener.BeforeInsertEntityListener;
import com.telsaria.cuba.core.listener.BeforeUpdateEntityListener;
import com.telsaria.cuba.security.entity.User;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.Acl;
import ru.elroro.ecm.eademo.entity.Basket;
import ru.elroro.ecm.eademo.entity.Employee;

@Component(BasketEntityListener.NAME)
public class BasketEntityListener implements BeforeInsertEntityListener<Basket>, BeforeUpdateEntityListener<Basket>, BeforeDeleteEntityListener<Basket> {

    public final static String NAME="eademo_BasketEntityListener";

    @Inject
    private Persistence persistence;

    @Inject
    private Metadata metadata;

    @Inject
    private UniqueNumbersAPI uniqueNumbers;

    @Inject
    private TimeSource timeSource;

    /**
     * SimpleDateFormat keeps state while formatting, so each thread gets its own instance. The
     * "yyyyMM" pattern yields six digits: four for the year, then two for the month.
     */
    private static ThreadLocal<SimpleDateFormat> sdfFormatHolder = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMM");
        }
    };

    /**
     * Used both as the visible number prefix and as the start of the counter name.
     */
    private String BASKET = "basket";

    @Override
    public void onBeforeInsert(Basket entity, EntityManager entityManager) {
        // The initiator is dereferenced without a check, so it must be set before insert. The
        // dispatcher and working group are optional.
        Employee initiator = entity.getInitiator();

        addUserToAcl(entity, initiator.getUser(), "BasketInitiator");

        Employee dispatcher = entity.getDispatcher();
        if (dispatcher != null) {
            addUserToAcl(entity, dispatcher.getUser(), "BasketDispatcher");
        }

        List<Employee> workGroup = entity.getWorkingGroup();
        if (workGroup != null) {
            workGroup.forEach(employee -> addUserToAcl(entity, employee.getUser(), "BasketWorkGroup"));
        }

        // Генерим локальный номер документа
        String datePart = sdfFormatHolder.get().format(timeSource.currentTimestamp());
        // If the date part is D, the number becomes "basket-D-" plus the padded counter value, and
        // the counter name is "basketD". Each month therefore draws from its own counter.
        String nextNumber = BASKET + "-" + datePart + "-";
        String numForCounter = BASKET + datePart;
        // Dots, dashes, tabs and whitespace are turned into underscores. "basket" followed by six
        // digits contains none of them, so the name passes through unchanged.
        numForCounter = numForCounter.replaceAll("[\\.\\-\\t\\s]", "_");
        // %04d pads to at least four digits: counter value 7 gives "0007", and 12345 stays
        // "12345".
        nextNumber += String.valueOf(String.format("%04d", uniqueNumbers.getNextNumber(numForCounter)));

        entity.setNumber(nextNumber);
    }

    @Override
    public void onBeforeUpdate(Basket entity, EntityManager entityManager) {
        PersistenceTools pt = persistence.getTools();
        // Only attributes changed in this update are handled, so saving a basket with untouched
        // roles leaves its Acl rows alone.
        Set<String> dirtyFields = pt.getDirtyFields(entity);

        // The new initiator is added before the previous one's row is removed. The current
        // initiator must not be null here.
        if (dirtyFields.contains("initiator")) {
            Employee currentInitiator = entity.getInitiator();
            addUserToAcl(entity, currentInitiator.getUser(), "BasketInitiator");
            // getOldValue gives the value before this update, which is the user whose role row has
            // to go.
            Employee previousInitiator = (Employee) pt.getOldValue(entity, "initiator");
            if (previousInitiator != null) {
                removeUserFromAcl(entity, previousInitiator.getUser(), "BasketInitiator");
            }
        }

        if (dirtyFields.contains("dispatcher")) {
            Employee currentDispatcher = entity.getDispatcher();
            // As on insert, a cleared dispatcher adds no row.
            if (currentDispatcher != null) {
                addUserToAcl(entity, currentDispatcher.getUser(), "BasketDispatcher");
            }
            Employee previousDispatcher = (Employee) pt.getOldValue(entity, "dispatcher");
            if (previousDispatcher != null) {
                removeUserFromAcl(entity, previousDispatcher.getUser(), "BasketDispatcher");
            }
        }

        if (dirtyFields.contains("workingGroup")) {
            List<Employee> currentWorkingGroup = entity.getWorkingGroup();
            List<Employee> oldWorkingGroup = (List<Employee>) pt.getOldValue(entity, "workingGroup");
            List<Employee> previousWorkingGroup = oldWorkingGroup != null ? oldWorkingGroup : Collections.emptyList();
            // Membership is decided by Employee.equals. The new list must be non-null; a null old
            // list counts as empty.
            List<Employee> addedEmployees = currentWorkingGroup.stream().filter(employee -> !previousWorkingGroup.contains(employee)).collect(Collectors.toList());
            // If the old group is [A, B] and the new group is [B, C], then added is [C] and
            // removed is [A]. B's row is untouched.
            List<Employee> removedEmployees = previousWorkingGroup.stream().filter(employee -> !currentWorkingGroup.contains(employee)).collect(Collectors.toList());

            addedEmployees.forEach(employee -> addUserToAcl(entity, employee.getUser(), "BasketWorkGroup"));
            removedEmployees.forEach(employee -> removeUserFromAcl(entity, employee.getUser(), "BasketWorkGroup"));
        }
    }

    @Override
    public void onBeforeDelete(Basket entity, EntityManager entityManager) {
        // All Acl rows with this basket's id are removed, whatever their user or role, through the
        // entity manager passed to the listener.
        List<Acl> acls = entityManager.createQuery("select a from eademo_Acl a where a.entityId=:entityId", Acl.class)
                .setParameter("entityId", entity.getId()).getResultList();
        acls.forEach(entityManager::remove);
    }

    /**
     * Reads every Acl row for the basket and persists a new one only when no row has the same user
     * and role. Calling it twice for the same pair leaves one row.
     */
    private void addUserToAcl(Basket basket, User user, String role) {
        // Runs in the current transaction or a nested one. Errors are rethrown, so the basket
        // change fails with them.
        Transaction tx = persistence.getTransaction();

        try {
            EntityManager em = persistence.getEntityManager();
            List<Acl> acls = em.createQuery("select a from eademo_Acl a where a.entityId=:entityId", Acl.class)
                    .setParameter("entityId", basket.getId()).getResultList();
            // Users are matched with User.equals and roles by string equality. Each stored row
            // must have a user, or getUser().equals would throw.
            boolean userIsInAcl = acls.stream().anyMatch(acl -> acl.getUser().equals(user) && acl.getRoleId().equals(role));
            if (!userIsInAcl) {
                Acl acl = metadata.create(Acl.class);
                acl.setEntityId(basket.getId());
                acl.setUser(user);
                acl.setRoleId(role);
                em.persist(acl);
            }
            // The commit comes before the end() in finally. A failed step skips the commit and
            // only ends the transaction.
            tx.commit();
        } catch (Exception e) {
            // failures are rethrown, the transaction is ended below
            throw new RuntimeException(e);
        } finally {
            tx.end();
        }
    }

    /**
     * Deletes at most one row: the first one matching the basket id, the user's id and the role.
     */
    private void removeUserFromAcl(Basket basket, User user, String role) {
        Transaction tx = persistence.getTransaction();

        try {
            EntityManager em = persistence.getEntityManager();
            // getFirstResult returns the first match or null. With no match there is nothing to
            // remove.
            Acl acl = em.createQuery("select a from eademo_Acl a where a.entityId=:entityId and a.user.id=:userId and a.roleId=:roleId", Acl.class)
                    .setParameter("entityId", basket.getId())
                    .setParameter("userId", user.getId())
                    .setParameter("roleId", role)
                    .getFirstResult();
            if (acl != null) {
                em.remove(acl);
            }
            tx.commit();
        } catch (Exception e) {
            // failures are rethrown, the transaction is ended below
            throw new RuntimeException(e);
        } finally {
            tx.end();
        }
    }

}
