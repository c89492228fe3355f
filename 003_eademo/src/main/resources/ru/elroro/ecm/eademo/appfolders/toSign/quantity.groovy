def tx = persistence.createTransaction()
try {
    return persistence.entityManager
            .createQuery("select count(p) from eademo_DocPackageModel p where p.status = 'SIGNING' and exists (select s from eademo_Signatory s where s.docPackageModel.id = p.id and s.latest = true and s.status = 'UNSIGNED' and s.employee.user.id = :userId)")
            .setParameter('userId', userSession.getAttribute('userId'))
            .singleResult
} finally {
    tx.end()
}
