def tx = persistence.createTransaction()
try {
    return persistence.entityManager
            .createQuery("select count(p) from eademo_DocPackageModel p where p.status in ('DRAFT', 'REJECTED', 'INCOMPLETE') and p.initiator.user.id = :userId")
            .setParameter('userId', userSession.getAttribute('userId'))
            .singleResult
} finally {
    tx.end()
}
