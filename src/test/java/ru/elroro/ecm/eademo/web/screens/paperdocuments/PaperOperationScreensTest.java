/*
 * Tests the scan hub workstation: scanning a box barcode opens box formation for that box,
 * scanning an attachment barcode adds its scanned paper, and scanning the box barcode again stores
 * the box and returns to the hub. The box and the paper are created in one transaction, and their
 * ids are carried out through an array. The barcodes share one random code, so no older data can
 * match them.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.components.PickerField;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperDocument;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperLocationType;
import ru.elroro.ecm.eademo.entity.PaperStatus;
import ru.elroro.ecm.eademo.service.process.PackageFixture;
import ru.elroro.ecm.eademo.web.screens.paperdocuments.arm.ScanHubAwp;
import ru.elroro.ecm.eademo.web.screens.paperdocuments.operations.BoxFormation;

import static org.junit.jupiter.api.Assertions.*;

/** The scan hub workstation and the box formation it opens, driven as the typed commands drive them. */
class PaperOperationScreensTest {

    /** A scanned paper original with its file, in a package, under the attachment barcode given. */
    private static UUID scannedPaper(EntityManager em, String code, String barcode) {
        // The package comes from the fixture in REVIEW state, and the file holds a short PDF
        // header as its content.
        DocPackageModel pkg = PackageFixture.pkg(em, DocPackageState.REVIEW);
        FileDescriptor file = PackageFixture.file(em, "scan.pdf", "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        PaperDocument paper = new PaperDocument();
        paper.setStatus(PaperStatus.SCANNED);
        // The paper is persisted first, in SCANNED state, because the attachment below refers to
        // it and carries the barcode that the hub scans.
        em.persist(paper);
        PackageAttachment attachment = new PackageAttachment();
        attachment.setDocPackageModel(pkg);
        attachment.setBarcode(barcode);
        attachment.setFile(file);
        attachment.setPaperDocument(paper);
        em.persist(attachment);
        pkg.getAttachments().add(attachment);
        return paper.getId();
    }

    /**
     * Creates a BOX-type location that the hub finds through the given barcode.
     */
    private static UUID box(EntityManager em, String barcode) {
        PaperLocation box = new PaperLocation();
        box.setName("Box " + barcode);
        box.setType(PaperLocationType.BOX);
        box.setBarcode(barcode);
        em.persist(box);
        return box.getId();
    }

    @Test
    void boxBarcodeOpensBoxFormationWhichPutsTheScannedPaperIntoTheBox() {
        Start start = Program.get();
        String code = UUID.randomUUID().toString();
        // ids[0] holds the box id and ids[1] the paper id.
        UUID[] ids = Program.inTransaction(em -> new UUID[]{box(em, "B-" + code), scannedPaper(em, code, "A-" + code)});

        start.execute("open eademo_ScanHubAwp");
        // The hub is kept so that the test can later check that this same instance is active
        // again.
        ScanHubAwp hub = (ScanHubAwp) start.getConsole().active();
        String printed = start.execute("set barcodeTextField B-" + code);

        assertFalse(printed.contains("error:"), printed);
        // Scanning the box barcode must switch to BoxFormation with its location picker already
        // set to that box.
        assertInstanceOf(BoxFormation.class, start.getConsole().active(), printed);
        @SuppressWarnings("unchecked")
        PickerField<PaperLocation> location = (PickerField<PaperLocation>) start.getConsole().component("locationPickerField");
        assertEquals(ids[0], location.getValue().getId());

        printed = start.execute("set barcodeTextField A-" + code);
        // The attachment scan must print neither an error nor a notification.
        assertFalse(printed.contains("error:") || printed.contains("notification"), printed);
        printed = start.execute("set barcodeTextField B-" + code);

        assertFalse(printed.contains("error:"), printed);
        // A second scan of the same box barcode must bring back the same hub instance.
        assertSame(hub, start.getConsole().active(), printed);
        PaperDocument paper = Program.inTransaction(em -> em.find(PaperDocument.class, ids[1]));
        // The paper has moved from SCANNED to IN_BOX_CONTROL, now lies in the box, and has a
        // status change date.
        assertEquals(PaperStatus.IN_BOX_CONTROL, paper.getStatus());
        assertEquals(ids[0], paper.getLocation().getId());
        assertNotNull(paper.getStatusChangeDate());
    }
}
