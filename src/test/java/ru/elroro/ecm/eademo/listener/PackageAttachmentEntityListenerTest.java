/*
 * Creates a draft package with one attachment, then swaps the attachment's file through
 * DataManager commits and reads the attachment back after each step to see the checksum the
 * listener keeps. The steps depend on their order: each starts from the state the previous one
 * stored. The last step uses a descriptor with no stored content; its commit must fail and leave
 * the earlier empty file in place.
 */
package ru.elroro.ecm.eademo.listener;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.DataManager;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.PackageAttachment;

import static org.junit.jupiter.api.Assertions.*;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.*;

/** The attachment listener keeps the checksum of the attachment's stored file. */
class PackageAttachmentEntityListenerTest {

    @Test
    void checksumFollowsTheFile() {
        Program.get();
        // unique() makes the two contents differ from each other and from earlier runs, so their
        // SHA-1 values are distinct.
        byte[] first = ("first " + unique()).getBytes(StandardCharsets.UTF_8);
        byte[] second = ("second " + unique()).getBytes(StandardCharsets.UTF_8);
        PackageAttachment attachment = Program.inTransaction(em -> {
            DocPackageModel pkg = new DocPackageModel();
            pkg.setPkgType(packageType(em));
            pkg.setDepartment(department(em));
            pkg.setStatus(DocPackageState.DRAFT);
            em.persist(pkg);
            PackageAttachment created = new PackageAttachment();
            created.setDocPackageModel(pkg);
            created.setType(attachmentType(em));
            created.setFile(file(em, "first.pdf", first));
            em.persist(created);
            return created;
        });
        DataManager dataManager = Program.bean(DataManager.class);
        // The checksum is expected as the lowercase hex SHA-1 of the exact bytes given to the
        // fixture's file helper.
        assertEquals(DigestUtils.sha1Hex(first), reload(attachment).getCheckSum());

        // Another file is chosen on the attachment card.
        FileDescriptor secondFile = Program.inTransaction(em -> file(em, "second.pdf", second));
        // Each edit starts from a fresh reload rather than from the object returned by the
        // transaction.
        PackageAttachment edited = reload(attachment);
        edited.setFile(secondFile);
        dataManager.commit(edited);
        assertEquals(DigestUtils.sha1Hex(second), reload(attachment).getCheckSum());

        // The file is taken away.
        edited = reload(attachment);
        edited.setFile(null);
        dataManager.commit(edited);
        // With no file, the checksum is expected to be cleared rather than left at the second
        // file's value.
        assertNull(reload(attachment).getCheckSum());

        // A file whose content is not in the storage cannot be saved.
        FileDescriptor lost = Program.inTransaction(em -> {
            // Only the descriptor row is persisted here; no content is written for it.
            FileDescriptor file = new FileDescriptor();
            file.setName("lost.pdf");
            file.setExtension("pdf");
            file.setCreateDate(new Date());
            em.persist(file);
            return file;
        });
        PackageAttachment broken = reload(attachment);
        broken.setFile(lost);
        assertThrows(RuntimeException.class, () -> dataManager.commit(broken));
        // The refused commit leaves the attachment as the previous step stored it, with no file.
        assertNull(reload(attachment).getFile());
    }

    private static PackageAttachment reload(PackageAttachment attachment) {
        // Each call reads the database anew with the "edit" view, so the assertions see stored
        // values rather than in-memory ones.
        return Program.bean(DataManager.class).load(PackageAttachment.class).id(attachment.getId()).view("edit").one();
    }
}
