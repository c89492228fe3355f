/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.app;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Unique numbers from a database sequence per domain, named SEC_UN_ and the domain (characters other than
 * letters, digits and the underscore become underscores); the sequence is made on first use. Each number is
 * taken in a transaction of its own, so it is used up whatever becomes of the caller's transaction.
 */
@Component("cuba_UniqueNumbers")
public class UniqueNumbers implements UniqueNumbersAPI {
    @Inject
    private Persistence persistence;

    @Override
    public long getNextNumber(String domain) {
        String sequence = sequenceName(domain);
        try {
            return nextValue(sequence);
        } catch (RuntimeException e) {
            // two first uses at once: the other one made the sequence, so the second try finds it
            return nextValue(sequence);
        }
    }

    private long nextValue(String sequence) {
        try (Transaction tx = persistence.createTransaction()) {
            persistence.getEntityManager().createNativeQuery("create sequence if not exists " + sequence).executeUpdate();
            Object value = persistence.getEntityManager().createNativeQuery("select nextval('" + sequence + "')")
                    .getSingleResult();
            tx.commit();
            return ((Number) value).longValue();
        }
    }

    static String sequenceName(String domain) {
        if (domain == null || domain.isEmpty()) {
            throw new IllegalArgumentException("domain is empty");
        }
        return "SEC_UN_" + domain.replaceAll("[^A-Za-z0-9_]", "_");
    }
}
