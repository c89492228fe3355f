package ru.elroro.ecm.eademo;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.sys.Start;

import java.util.function.Function;

/** The program, started once per test run on the tests' database, as its start command does. */
public final class Program {
    private static Start start;

    private Program() {
    }

    public static synchronized Start get() {
        if (start == null) {
            start = Start.start("admin");
        }
        return start;
    }

    public static <T> T bean(Class<T> type) {
        return get().getContext().getBean(type);
    }

    /** Runs the work in a transaction of its own and commits it. */
    public static <T> T inTransaction(Function<com.telsaria.cuba.core.EntityManager, T> work) {
        Persistence persistence = bean(Persistence.class);
        try (Transaction tx = persistence.createTransaction()) {
            T result = work.apply(persistence.getEntityManager());
            tx.commit();
            return result;
        }
    }
}
