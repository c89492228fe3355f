def tx = persistence.createTransaction()
try {
    return persistence.entityManager
            .createQuery("select count(p) from eademo_DocPackageModel p where p.status in ('REVIEW', 'INCOMPLETE_TAX')")
            .singleResult
} finally {
    tx.end()
}
