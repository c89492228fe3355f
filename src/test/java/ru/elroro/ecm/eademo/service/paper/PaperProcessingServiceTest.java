/*
 * Tests the paper processing service on rows committed in one transaction per test. Each test
 * builds its data with PackageFixture and the local helpers inside Program.inTransaction and
 * returns only ids. It then calls the service outside that transaction and compares ids, types and
 * values. Every barcode carries a fresh UUID, so lookups can only hit rows made by this run. The
 * first test covers lookup by barcode across attachment, location and employee. The second covers
 * the figures a location reports for its papers and saving a changed location.
 */
package ru.elroro.ecm.eademo.service.paper;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.entity.StandardEntity;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.service.process.PackageFixture;
import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperDocument;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperLocationType;
import ru.elroro.ecm.eademo.entity.PaperStatus;
import ru.elroro.ecm.eademo.service.PaperProcessingService;

import static org.junit.jupiter.api.Assertions.*;

/** Paper originals: what a scanned barcode names, and where the papers lie. */
class PaperProcessingServiceTest {

    private static PackageAttachment attachment(EntityManager em, DocPackageModel pkg, String barcode, PaperDocument paper) {
        // The attachment is linked both ways, to its package and into the package's attachment
        // list, so the package seen in the same transaction already holds it. The paper may be
        // null.
        PackageAttachment attachment = new PackageAttachment();
        attachment.setDocPackageModel(pkg);
        attachment.setBarcode(barcode);
        attachment.setPaperDocument(paper);
        em.persist(attachment);
        pkg.getAttachments().add(attachment);
        return attachment;
    }

    private static PaperLocation location(EntityManager em, String barcode) {
        // A box-type location; its name is derived from the barcode only so rows are easy to tell
        // apart.
        PaperLocation location = new PaperLocation();
        location.setName("Box " + barcode);
        location.setType(PaperLocationType.BOX);
        location.setBarcode(barcode);
        em.persist(location);
        return location;
    }

    /** An employee with its user and main department, as the employee card saves it. */
    private static PaperDocument paper(EntityManager em, PaperLocation location, PaperStatus status, LocalDateTime date,
                                       Employee sender, Employee receiver) {
        PaperDocument paper = new PaperDocument();
        paper.setLocation(location);
        paper.setStatus(status);
        paper.setDate(date);
        // The status change date is set equal to the document date, so the change date a location
        // reports is the date passed here.
        paper.setStatusChangeDate(date);
        paper.setSender(sender);
        paper.setReceiver(receiver);
        em.persist(paper);
        return paper;
    }

    @Test
    void barcodeNamesAnAttachmentALocationAnEmployeeOrNothing() {
        // One UUID per test with the prefixes A-, L-, E- and N-. Each kind gets its own barcode,
        // and the N- one matches nothing.
        String code = UUID.randomUUID().toString();
        UUID[] ids = Program.inTransaction(em -> {
            DocPackageModel pkg = PackageFixture.pkg(em, DocPackageState.REVIEW);
            Employee clerk = PackageFixture.person(em, pkg.getDepartment());
            // The barcode is set inside the transaction, before it commits, so the lookup after
            // commit can find the clerk by it.
            clerk.setBarcode("E-" + code);
            return new UUID[]{attachment(em, pkg, "A-" + code, null).getId(), location(em, "L-" + code).getId(),
                    clerk.getId()};
        });
        PaperProcessingService service = Program.bean(PaperProcessingService.class);

        StandardEntity attachment = service.findEntityByBarcode("A-" + code);
        assertInstanceOf(PackageAttachment.class, attachment);
        assertEquals(ids[0], attachment.getId());
        // This call passes the view name "_local"; the found location must still be a
        // PaperLocation with the same id.
        StandardEntity location = service.findEntityByBarcode("L-" + code, "_local");
        assertInstanceOf(PaperLocation.class, location);
        assertEquals(ids[1], location.getId());
        StandardEntity employee = service.findEntityByBarcode("E-" + code);
        assertInstanceOf(Employee.class, employee);
        assertEquals(ids[2], employee.getId());
        // A barcode naming nothing yields null, not an exception.
        assertNull(service.findEntityByBarcode("N-" + code));
    }

    @Test
    void locationTellsItsPapersAndTheLatestHandOver() {
        String code = UUID.randomUUID().toString();
        LocalDateTime earlier = LocalDateTime.of(2024, 3, 1, 10, 0);
        LocalDateTime later = earlier.plusDays(2);
        UUID[] ids = Program.inTransaction(em -> {
            PaperLocation box = location(em, "L-" + code);
            DocPackageModel pkg = PackageFixture.pkg(em, DocPackageState.REVIEW);
            Employee clerk = PackageFixture.person(em, pkg.getDepartment());
            Employee archivist = PackageFixture.person(em, pkg.getDepartment());
            // Two papers lie in the box with status IN_BOX. The earlier one went from clerk to
            // archivist, the later one (two days on) from archivist to clerk.
            PackageAttachment first = attachment(em, pkg, "A1-" + code,
                    paper(em, box, PaperStatus.IN_BOX, earlier, clerk, archivist));
            PackageAttachment second = attachment(em, pkg, "A2-" + code,
                    paper(em, box, PaperStatus.IN_BOX, later, archivist, clerk));
            // A third paper lies in another location with a still later date and another status.
            // It must not change the box's count, status or dates.
            paper(em, location(em, "O-" + code), PaperStatus.IN_ARCHIVE, later.plusDays(1), clerk, clerk);
            return new UUID[]{box.getId(), clerk.getId(), archivist.getId(), first.getId(), second.getId()};
        });
        PaperProcessingService service = Program.bean(PaperProcessingService.class);
        // The box is fetched again by id in its own transaction, so the service gets a committed,
        // detached instance.
        PaperLocation box = Program.inTransaction(em -> em.find(PaperLocation.class, ids[0]));

        // The count is 2: only the two papers whose location is the box. The archived paper
        // elsewhere is left out.
        assertEquals(2, service.getCountOfPaperByLocation(box));
        assertEquals(Set.of(ids[3], ids[4]), service.loadPackageAttachmentsByLocation(box).stream()
                .map(PackageAttachment::getId).collect(Collectors.toSet()));
        assertEquals(PaperStatus.IN_BOX, service.getStatusByLocation(box));
        // The latest hand-over is the later paper: its date is later, its receiver is the clerk
        // (ids[1]) and its sender is the archivist (ids[2]). Had the earlier paper been taken,
        // receiver and sender would swap.
        assertEquals(later, service.getChangeDateByLocation(box));
        assertEquals(ids[1], service.getReceiverByLocation(box).getId());
        assertEquals(ids[2], service.getSenderByLocation(box).getId());

        box.setName("Box moved " + code);
        box.setType(PaperLocationType.TRAY);
        service.updatePaperLocation(box);
        // Reloading with the "_local" view reads the stored row back, so the checks below see what
        // updatePaperLocation saved, not the edited instance.
        PaperLocation saved = service.reloadEntity(box, "_local");
        assertEquals("Box moved " + code, saved.getName());
        assertEquals(PaperLocationType.TRAY, saved.getType());
    }
}
