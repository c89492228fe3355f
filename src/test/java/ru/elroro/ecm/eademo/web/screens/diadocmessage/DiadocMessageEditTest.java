/*
 * Drives the message editor's manual processing from start to finish. Reference data is made once
 * before all tests. The mapping config is reset from its default through an MBean call, missing
 * attachment types are stored, and a package type, a department and an initiator are created and
 * kept in static fields. The test then stores a message in manual status with two signed documents
 * and adds a rule of its own that packs them. Acting as the initiator, it clicks automatic package
 * creation and then save. It then checks the stored package, its attachments and their types, and
 * finishes manual processing to put the message on control. The rule is removed in a finally
 * block, and the message is set to finished at the end.
 */
package ru.elroro.ecm.eademo.web.screens.diadocmessage;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.ScreenBuilders;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntity;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntityStatus;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessage;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocRuleRecord;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocStatus;

import static org.junit.jupiter.api.Assertions.*;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.as;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.department;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.file;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.person;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.unique;

/** The Diadoc message editor's manual processing, driven as the typed commands drive it. */
class DiadocMessageEditTest {

    private static Employee initiator;
    private static String packageTypeCode;
    private static String departmentCode;

    @BeforeAll
    static void referenceData() {
        Start start = Program.get();
        // The attachment types of Diadoc files come from the mapping config.
        assertEquals("Done", start.execute("call eademo_ExtDeployerMBean updateApplicationMappingConfigFromDefault"));
        // A fresh code lets the rule script find this package type by code and no other.
        packageTypeCode = "T" + unique();
        Program.inTransaction(em -> {
            for (String code : List.of("DiadocArchive", "DiadocPrintForm", "DiadocProtocol", "DiadocOther",
                    "IncomingUniversalTransferDocument", "IncomingInvoice")) {
                // A type is stored only when no type with that code exists yet, so repeated runs
                // and mapping-provided types add no duplicates.
                if (em.createQuery("select t from eademo_AttachmentType t where t.code = :code", AttachmentType.class)
                        .setParameter("code", code).getFirstResult() == null) {
                    AttachmentType type = new AttachmentType();
                    type.setCode(code);
                    type.setName(code);
                    em.persist(type);
                }
            }
            PackageType type = new PackageType();
            type.setCode(packageTypeCode);
            type.setName("Package type");
            em.persist(type);
            Department department = department(em);
            // The department code and the initiator's login are kept because the rule script looks
            // both up by these values.
            departmentCode = department.getCode();
            initiator = person(em, department, "Initiator");
            return null;
        });
    }

    /** A document of the message, signed, with its content enhanced after its last sync. */
    private static DiadocEntity document(EntityManager em, DiadocMessage message, String entityId, String attachmentType,
                                         String title) {
        // The enhanced date is set five minutes after the sync, so it is always the later of the
        // two.
        LocalDateTime synced = LocalDateTime.now().minusHours(1);
        DiadocEntity entity = new DiadocEntity();
        entity.setDiadocMessage(message);
        entity.setEntityId(entityId);
        entity.setEntityType("Attachment");
        entity.setAttachmentType(attachmentType);
        entity.setTitle(title);
        entity.setStatus(DiadocEntityStatus.FINISHED);
        entity.setLastSyncDate(synced);
        entity.setLastEnhancedDate(synced.plusMinutes(5));
        List<FileDescriptor> files = new ArrayList<>();
        // Each document gets two files: one named after its title, and a protocol file whose body
        // holds the entity id. That is why the expected map below has one protocol entry per
        // document.
        files.add(file(em, title + ".pdf", ("%PDF-1.4\n% " + title + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8)));
        files.add(file(em, "Протокол.pdf", ("%PDF-1.4\n% protocol " + entityId + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8)));
        entity.setFiles(files);
        em.persist(entity);
        return entity;
    }

    /**
     * Every association the asserts read is touched inside the transaction, so it is loaded before
     * the transaction ends and can be read afterwards.
     */
    private static DiadocMessage load(UUID id) {
        return Program.inTransaction(em -> {
            DiadocMessage message = em.find(DiadocMessage.class, id);
            message.getEntities().forEach(e -> e.getPackages().size());
            message.getPackages().forEach(p -> p.getAttachments().forEach(a -> {
                a.getType().getCode();
                a.getFile().getName();
            }));
            message.getPackages().forEach(p -> p.getPkgType().getName());
            return message;
        });
    }

    /** A rule of the test's own, first in order, packing the message's documents by the reference data made here. */
    private static UUID rule(String messageId) {
        return Program.inTransaction(em -> {
            DiadocRuleRecord rule = new DiadocRuleRecord();
            rule.setCode("test-" + UUID.randomUUID());
            rule.setName("Тест: пакет из экрана");
            rule.setOrdering(1);
            rule.setDisabled(false);
            // The criteria match only this test's message id, so the rule cannot pack any other
            // message.
            rule.setCriteria("message.messageId == '" + messageId + "'");
            // The script builds one incoming package from all the message's documents, with type,
            // initiator and department looked up from the reference data, and returns it in a
            // one-element list.
            rule.setScript("import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessageType\n"
                    + "def pkg = ruleTool.preparePackage(ruleTool.getDocuments(message),"
                    + " ruleTool.getDictionaryItemByCode('eademo_PackageType', '" + packageTypeCode + "'), DiadocMessageType.INCOMING)\n"
                    + "pkg.initiator = ruleTool.findEmployee('" + initiator.getLogin() + "')\n"
                    + "pkg.department = ruleTool.getDictionaryItemByCode('eademo_Department', '" + departmentCode + "')\n"
                    + "return [pkg]\n");
            em.persist(rule);
            return rule.getId();
        });
    }

    @Test
    void packagesMadeByRulesAreStoredWithTheMessageAndFinishingSendsItToControl() {
        Start start = Program.get();
        String messageId = UUID.randomUUID().toString();
        UUID id = Program.inTransaction(em -> {
            DiadocMessage message = new DiadocMessage();
            message.setMessageId(messageId);
            message.setBoxId(UUID.randomUUID().toString());
            message.setFromTitle("ООО Поставщик");
            message.setToTitle("АО Покупатель");
            message.setStatus(DiadocStatus.MANUAL);
            // A patch time before the upload threshold would make the message skipped.
            message.setLastPatchTime(LocalDateTime.now().minusMinutes(30));
            // The two documents have different attachment types, and the asserts below expect each
            // to be mapped to a different incoming type.
            message.setEntities(new ArrayList<>(List.of(document(em, message, "doc1", "UniversalTransferDocument", "УПД № 1"),
                    document(em, message, "doc2", "Invoice", "Счет-фактура № 2"))));
            em.persist(message);
            return message.getId();
        });
        // The rule is removed in the finally block, so it does not outlive this test even when an
        // assert fails.
        UUID rule = rule(messageId);
        try {
            as(initiator, () -> {
                Program.bean(ScreenBuilders.class).editor(DiadocMessage.class, start.getConsole().active())
                        .editEntity(Program.inTransaction(em -> em.find(DiadocMessage.class, id))).show();
                assertTrue(start.getConsole().active() instanceof DiadocMessageEdit);
                // The click output must name this test's rule, which shows that this rule fired
                // and not another.
                String printed = start.execute("click autoPackagesCreationBtn");
                assertFalse(printed.contains("error:"), printed);
                assertTrue(printed.contains("Тест: пакет из экрана"), printed);
                        printed = start.execute("click windowCommitAndClose");
                assertFalse(printed.contains("error:"), printed);
                // A clean save closes the editor, so it must no longer be active.
                assertFalse(start.getConsole().active() instanceof DiadocMessageEdit, printed);
                return null;
            });
        } finally {
            Program.inTransaction(em -> {
                em.remove(em.find(DiadocRuleRecord.class, rule));
                return null;
            });
        }

        DiadocMessage stored = load(id);
        assertEquals(DiadocStatus.MANUAL, stored.getStatus());
        // Exactly one package is expected, because the script returns a single package for all the
        // documents.
        assertEquals(1, stored.getPackages().size());
        DocPackageModel pkg = stored.getPackages().get(0);
        assertEquals(packageTypeCode, pkg.getPkgType().getCode());
        // The link names the document: box;message;entity.
        String prefix = stored.getBoxId() + ";" + messageId + ";";
        assertTrue(pkg.getAttachments().stream().allMatch(a -> a.getDiadocLink().startsWith(prefix) && a.getHasOriginal()));
        // Keys join the entity id and the file name, such as "doc1 УПД № 1.pdf", and values are
        // type codes. toMap throws on a duplicate key, so two attachments with the same entity and
        // file name would fail the test.
        Map<String, String> typeByFile = pkg.getAttachments().stream().collect(Collectors.toMap(
                a -> a.getDiadocLink().substring(prefix.length()) + " " + a.getFile().getName(), a -> a.getType().getCode()));
        assertEquals(Map.of("doc1 УПД № 1.pdf", "IncomingUniversalTransferDocument", "doc1 Протокол.pdf", "DiadocProtocol",
                "doc2 Счет-фактура № 2.pdf", "IncomingInvoice", "doc2 Протокол.pdf", "DiadocProtocol"), typeByFile);
        // Each document is linked to the package whose attachments hold its files.
        assertTrue(stored.getEntities().stream().allMatch(e -> e.getPackages().stream().map(DocPackageModel::getId)
                .collect(Collectors.toList()).equals(List.of(pkg.getId()))));

        // Finishing manual processing of a message that has packages puts it on control.
        as(initiator, () -> {
            Program.bean(ScreenBuilders.class).editor(DiadocMessage.class, start.getConsole().active())
                    .editEntity(Program.inTransaction(em -> em.find(DiadocMessage.class, id))).show();
            // The finish button must be visible for this message, which is in manual status and
            // now has a package.
            assertTrue(start.getConsole().component("finishManualBtn").isVisible());
            String printed = start.execute("click finishManualBtn");
            assertFalse(printed.contains("error:"), printed);
            assertFalse(start.getConsole().active() instanceof DiadocMessageEdit, printed);
            return null;
        });
        // The message is reloaded so the status is read from the stored row rather than from the
        // screen.
        assertEquals(DiadocStatus.ON_CONTROL, load(id).getStatus());

        // Retired, so that the exchange's control step of a later test never takes it up.
        Program.inTransaction(em -> {
            // Setting the message to finished takes it out of control status.
            em.find(DiadocMessage.class, id).setStatus(DiadocStatus.FINISHED);
            return null;
        });
    }
}
