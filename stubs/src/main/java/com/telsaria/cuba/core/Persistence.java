/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core;

import com.telsaria.cuba.core.sys.AppContext;
import com.telsaria.cuba.core.sys.listener.EntityListenerManager;
import com.telsaria.cuba.security.app.EntityLog;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;

import org.eclipse.persistence.internal.sessions.UnitOfWorkChangeSet;
import org.springframework.stereotype.Component;

/**
 * Transactions and entity managers on the application's database, handing on to JPA (resource-local). The
 * database is named by the settings cuba.dataSource.url, cuba.dataSource.username and cuba.dataSource.password.
 */
@Component("cuba_Persistence")
public class Persistence {
    private static EntityManagerFactory factory;

    private final ThreadLocal<Deque<TransactionImpl>> transactions = ThreadLocal.withInitial(ArrayDeque::new);
    private final PersistenceTools tools = new PersistenceTools();

    public static synchronized EntityManagerFactory getFactory() {
        if (factory == null) {
            Map<String, Object> settings = new HashMap<>();
            settings.put("javax.persistence.jdbc.url", AppContext.getProperty("cuba.dataSource.url"));
            settings.put("javax.persistence.jdbc.user", AppContext.getProperty("cuba.dataSource.username"));
            String password = AppContext.getProperty("cuba.dataSource.password");
            settings.put("javax.persistence.jdbc.password", password == null ? "" : password);
            factory = javax.persistence.Persistence.createEntityManagerFactory("eademo", settings);
        }
        return factory;
    }

    /** A new transaction of its own, whatever runs already. */
    public Transaction createTransaction() {
        TransactionImpl tx = new TransactionImpl(null);
        transactions.get().push(tx);
        return tx;
    }

    /** Joins the current transaction, or starts one when none runs. */
    public Transaction getTransaction() {
        TransactionImpl current = transactions.get().peek();
        TransactionImpl tx = new TransactionImpl(current);
        transactions.get().push(tx);
        return tx;
    }

    public boolean isInTransaction() {
        return !transactions.get().isEmpty();
    }

    public EntityManager getEntityManager() {
        TransactionImpl current = transactions.get().peek();
        if (current == null) {
            throw new IllegalStateException("No active transaction");
        }
        return current.entityManager;
    }

    /** The unit of work of the calling thread's transaction, or null when none runs. */
    static org.eclipse.persistence.sessions.UnitOfWork currentUnitOfWork() {
        Persistence persistence = AppContext.getApplicationContext() == null ? null
                : AppContext.getApplicationContext().getBean(Persistence.class);
        if (persistence == null || !persistence.isInTransaction()) {
            return null;
        }
        return persistence.getEntityManager().getDelegate().unwrap(org.eclipse.persistence.sessions.UnitOfWork.class);
    }

    public PersistenceTools getTools() {
        return tools;
    }

    private class TransactionImpl implements Transaction {
        private final EntityManager entityManager;
        private final EntityTransaction jpaTransaction;
        private boolean committed;
        private boolean ended;

        TransactionImpl(TransactionImpl joined) {
            if (joined != null) {
                entityManager = joined.entityManager;
                jpaTransaction = null;
            } else {
                entityManager = new EntityManager(getFactory().createEntityManager());
                jpaTransaction = entityManager.getDelegate().getTransaction();
                jpaTransaction.begin();
            }
        }

        @Override
        public void commit() {
            if (jpaTransaction != null) {
                fireListeners();
                jpaTransaction.commit();
            } else {
                entityManager.flush();
            }
            committed = true;
            end();
        }

        private void fireListeners() {
            if (AppContext.getApplicationContext() != null) {
                UnitOfWorkChangeSet changes =
                        AppContext.getApplicationContext().getBean(EntityListenerManager.class).fireBeforeCommit(entityManager);
                AppContext.getApplicationContext().getBean(EntityLog.class).registerChanges(entityManager, changes);
            }
        }

        @Override
        public void commitRetaining() {
            if (jpaTransaction != null) {
                fireListeners();
                jpaTransaction.commit();
                jpaTransaction.begin();
            } else {
                entityManager.flush();
            }
        }

        @Override
        public void end() {
            if (ended) {
                return;
            }
            ended = true;
            transactions.get().remove(this);
            if (jpaTransaction != null) {
                if (!committed && jpaTransaction.isActive()) {
                    jpaTransaction.rollback();
                }
                entityManager.getDelegate().close();
            }
        }

        @Override
        public void close() {
            end();
        }
    }
}
