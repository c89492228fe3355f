/*
 * Stores a package with its type, two attachments and one signatory, and separately a
 * configuration row, then reads each back by a unique key in a second transaction and checks that
 * the values survived. Each test builds its rows with the entity manager of one Persistence and
 * commits before reading, so the reads see only committed data.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.entity.Config;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The entity layer stores and reads back through the platform stand-in's Persistence. */
class EntityPersistenceTest {
    /**
     * JUnit creates a new test instance for each test method by default, so each test gets its own
     * Persistence.
     */
    private final Persistence persistence = new Persistence();

    @Test
    void packageWithTypeAttachmentsAndSignatoryIsStoredAndReadBack() {
        // The random suffix keeps the number unique, so the single-result query below matches only
        // this test's package even when other packages exist.
        String num = "T-" + UUID.randomUUID();
        try (Transaction tx = persistence.createTransaction()) {
            PackageType type = new PackageType();
            type.setName("Contract");
            type.setCode("C-" + num);
            persistence.getEntityManager().persist(type);

            DocPackageModel pkg = new DocPackageModel();
            pkg.setPkgType(type);
            pkg.setPkgNum(num);
            pkg.setStatus(DocPackageState.SIGNING);
            // Each attachment gets the back reference and is added to the package's list, so the
            // link is set on both sides before the commit.
            for (String number : new String[]{"1", "2"}) {
                PackageAttachment attachment = new PackageAttachment();
                attachment.setDocPackageModel(pkg);
                attachment.setNumber(number);
                attachment.setStatus(AttachmentStatus.DRAFT);
                pkg.getAttachments().add(attachment);
                persistence.getEntityManager().persist(attachment);
            }
            Signatory signatory = new Signatory();
            signatory.setDocPackageModel(pkg);
            // List.of is immutable, so copying it into an ArrayList keeps the signatory list
            // changeable.
            pkg.setSignatories(new java.util.ArrayList<>(List.of(signatory)));
            persistence.getEntityManager().persist(signatory);
            persistence.getEntityManager().persist(pkg);
            tx.commit();
        }

        try (Transaction tx = persistence.createTransaction()) {
            // getSingleResult expects exactly one match, which the unique number provides.
            DocPackageModel pkg = persistence.getEntityManager()
                    .createQuery("select p from eademo_DocPackageModel p where p.pkgNum = :num", DocPackageModel.class)
                    .setParameter("num", num)
                    .getSingleResult();
            assertEquals(DocPackageState.SIGNING, pkg.getStatus());
            assertEquals("Contract", pkg.getPkgType().getName());
            assertEquals(2, pkg.getAttachments().size());
            assertTrue(pkg.getAttachments().stream().allMatch(a -> a.getStatus() == AttachmentStatus.DRAFT));
            assertEquals(1, pkg.getSignatories().size());
            tx.commit();
        }
    }

    @Test
    void configValueIsFoundByName() {
        String name = "test.setting." + UUID.randomUUID();
        try (Transaction tx = persistence.createTransaction()) {
            Config config = new Config();
            config.setName(name);
            config.setValue("42");
            persistence.getEntityManager().persist(config);
            tx.commit();
        }
        try (Transaction tx = persistence.createTransaction()) {
            Config found = persistence.getEntityManager()
                    .createQuery("select c from sys$Config c where c.name = :name", Config.class)
                    .setParameter("name", name)
                    .getFirstResult();
            assertNotNull(found);
            assertEquals("42", found.getValue());
            tx.commit();
        }
    }
}
