def tx = persistence.createTransaction()
try {
    return persistence.entityManager
            .createQuery("select count(p) from eademo_DocPackageModel p where p.status in ('IMPORT_FOR_REVIEW', 'SCAN_PROBLEM')")
            .singleResult
} finally {
    tx.end()
}
