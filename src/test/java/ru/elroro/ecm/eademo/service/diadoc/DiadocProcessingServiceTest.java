/*
 * Runs the program's Diadoc jobs through MBean commands against data the test writes itself. Each
 * test writes organizations, messages and document files as JSON and raw bytes into the
 * DiadocServer bean's folder, then runs one or more commands. It then reads the stored
 * DiadocMessage back in a transaction and checks its status, entities, files and packages. The
 * helpers record every path they write and every message id they create in two instance lists,
 * which cleanUp works through after each test. Rule tests either deploy the shipped mapping config
 * and rules with their reference data, or add a rule of their own that matches one message and
 * remove it in a finally block.
 */
package ru.elroro.ecm.eademo.service.diadoc;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.stubs.diadoc.DiadocServer;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntity;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntityStatus;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocHistory;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessage;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocRuleRecord;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocStatus;
import ru.elroro.ecm.eademo.utils.DiadocUtils;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The Diadoc exchange as the program runs it (the MBean's commands), against the local replacement of the
 * Diadoc server, which answers from the organizations, messages and files that each test puts in its folder.
 */
class DiadocProcessingServiceTest {

    /**
     * Commands are appended after the trailing space, so call("execute") sends "call
     * eademo_DiadocProcessingServiceMBean execute".
     */
    private static final String MBEAN = "call eademo_DiadocProcessingServiceMBean ";
    /**
     * Truncated to whole seconds, so the times the tests write into JSON carry no fraction of a
     * second, and the values read back can equal NOW shifted by whole minutes in assertEquals.
     */
    private static final LocalDateTime NOW = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    /** The counterparty's box, in the API's form, in no organization of ours. */
    private static final String COUNTERPARTY = UUID.randomUUID().toString().replace("-", "") + "@diadoc.ru";

    // ---- the replacement server's data

    private static Path dataDir() {
        // The folder is looked up from the bean on each call; the helpers resolve the
        // organizations, messages and files subfolders under it.
        return Program.bean(DiadocServer.class).getDataDir();
    }

    /** The files and folders that the test gave the server, removed after it. */
    private final List<Path> given = new ArrayList<>();
    /** The ids of the test's messages. */
    private final List<String> messageIds = new ArrayList<>();

    /**
     * Removes the test's data from the server and retires its messages (finished, as the end of control does), so
     * that no later run's steps take them up again.
     */
    @AfterEach
    void cleanUp() {
        // deleteQuietly removes folders with their contents and does not throw on a path that is
        // already gone. That matters because files() can register the same message folder more
        // than once.
        given.forEach(path -> FileUtils.deleteQuietly(path.toFile()));
        // The messages are kept but set to FINISHED inside read's transaction, so the changed
        // statuses are stored when it ends. Jobs in later runs then pass them by.
        read(em -> {
            em.createQuery("select m from eademo_DiadocMessage m where m.messageId in :ids", DiadocMessage.class)
                    .setParameter("ids", messageIds).getResultList().forEach(m -> m.setStatus(DiadocStatus.FINISHED));
            // The Function passed to read must return something; null is the unused result.
            return null;
        });
    }

    /**
     * Parent folders are created first, so the first file in a new message or entity subfolder can
     * be written.
     */
    private static void write(Path file, byte[] content) {
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, content);
        } catch (IOException e) {
            // The IOException is wrapped unchecked so that write can be called from the lambda in
            // files().
            throw new RuntimeException(e);
        }
    }

    /** A new organization of ours with one box; answers the box id (a GUID). */
    private String ourBox() {
        // A GUID with hyphens; a later assertion expects the signature of this box's signer to be
        // the same GUID with the hyphens removed.
        String box = UUID.randomUUID().toString();
        Path file = dataDir().resolve("organizations").resolve(box + ".json");
        // The organization file names exactly one box, the new GUID, under a fixed buyer title.
        write(file, ("{\"name\": \"АО Покупатель\", \"boxes\": [\"" + box + "\"]}").getBytes(StandardCharsets.UTF_8));
        given.add(file);
        return box;
    }

    /** A message from the counterparty's box to ours, with its entities and patches as JSON. */
    private String message(String toBox, String entities, String patches) {
        // A random id keeps runs apart. Registering it in messageIds lets cleanUp retire the
        // message afterwards.
        String messageId = UUID.randomUUID().toString();
        writeMessage(messageId, toBox, entities, patches);
        messageIds.add(messageId);
        return messageId;
    }

    /**
     * Kept apart from message() so a test can rewrite an existing message under the same id
     * without registering the id twice.
     */
    private void writeMessage(String messageId, String toBox, String entities, String patches) {
        // The entities and patches strings are inserted raw between the brackets, so callers pass
        // comma-joined JSON objects, or an empty string for none. sentAt is ten minutes before
        // NOW, in LocalDateTime's ISO text.
        String json = "{\"messageId\": \"" + messageId + "\", \"fromBoxId\": \"" + COUNTERPARTY + "\", \"toBoxId\": \"" + toBox
                + "\", \"fromTitle\": \"ООО Поставщик\", \"toTitle\": \"АО Покупатель\", \"sentAt\": \"" + NOW.minusMinutes(10)
                + "\", \"entities\": [" + entities + "], \"patches\": [" + patches + "]}";
        // The file is named by the message id, so a second write for the same id replaces the
        // first content.
        Path file = dataDir().resolve("messages").resolve(messageId + ".json");
        write(file, json.getBytes(StandardCharsets.UTF_8));
        given.add(file);
    }

    /**
     * The file name is derived from the entity id, for example "d1" gives "d1.xml". A null status
     * is written as a JSON null rather than as a string.
     */
    private static String document(String entityId, String attachmentType, String title, String status) {
        return "{\"entityId\": \"" + entityId + "\", \"entityType\": \"Attachment\", \"attachmentType\": \"" + attachmentType
                + "\", \"fileName\": \"" + entityId + ".xml\", \"title\": \"" + title + "\", \"status\": "
                + (status == null ? "null" : "\"" + status + "\"") + "}";
    }

    /**
     * parentEntityId ties the signature to its document; signerBoxId decides whose signature it
     * is, ours or the counterparty's.
     */
    private static String signature(String entityId, String parentId, String signerBox, LocalDateTime createdAt) {
        return "{\"entityId\": \"" + entityId + "\", \"parentEntityId\": \"" + parentId + "\", \"entityType\": \"Signature\", "
                + "\"fileName\": \"" + entityId + ".sgn\", \"signerBoxId\": \"" + signerBox + "\", \"createdAt\": \"" + createdAt + "\"}";
    }

    /** A document's files, as the server's zip of it will hold them. */
    private void files(String messageId, String entityId, Map<String, byte[]> files) {
        // Files go to files/<messageId>/<entityId>/<name>, and the whole message folder is
        // registered for removal.
        Path folder = dataDir().resolve("files").resolve(messageId);
        files.forEach((name, content) -> write(folder.resolve(entityId).resolve(name), content));
        given.add(folder);
    }

    /** An incoming message of signed documents, each with its print form and protocol. */
    private String signedIncomingMessage(String box, String... titles) {
        // Entity ids run doc0, doc1 and so on. The first document is a UniversalTransferDocument
        // and the rest are Invoices, all with the status text that the status test expects to make
        // a message ready for import. For example, ("УПД № 9", "Счет-фактура № 9") gives doc0 and
        // doc1.
        List<String> documents = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            documents.add(document("doc" + i, i == 0 ? "UniversalTransferDocument" : "Invoice", titles[i], "Подписан"));
        }
        String messageId = message(box, String.join(", ", documents), "");
        // Each document gets a print form named after its title plus a protocol, so after loading
        // it holds those two PDFs and its zip.
        for (int i = 0; i < titles.length; i++) {
            files(messageId, "doc" + i, Map.of(titles[i] + ".pdf", pdf(titles[i]), "Протокол.pdf", pdf("protocol " + i)));
        }
        return messageId;
    }

    /**
     * A minimal PDF header and trailer around the text, so each file's bytes differ and can be
     * compared after storage.
     */
    private static byte[] pdf(String text) {
        return ("%PDF-1.4\n% " + text + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8);
    }

    // ---- the program

    private static String call(String command) {
        // Answers the MBean's printed result; the tests expect "Done".
        return Program.get().execute(MBEAN + command);
    }

    /**
     * Named read but also used for writes: persisted rules and changed statuses depend on the
     * transaction being stored.
     */
    private static <T> T read(Function<EntityManager, T> work) {
        return Program.inTransaction(work);
    }

    /** The message with its entities, their files and packages, and its packages. */
    private static DiadocMessage loadMessage(String messageId) {
        // getFirstResult gives null when no message has the id, and loadMessage then returns null
        // without touching anything.
        return read(em -> {
            DiadocMessage message = em.createQuery("select m from eademo_DiadocMessage m where m.messageId = :id", DiadocMessage.class)
                    .setParameter("id", messageId).getFirstResult();
            if (message != null) {
                // Calling size() and reading the related fields loads the lazy collections and
                // references while the transaction is open. This lets the tests navigate the
                // returned message after it ends.
                message.getEntities().forEach(e -> {
                    e.getFiles().size();
                    e.getPackages().size();
                    if (e.getParent() != null) {
                        e.getParent().getEntityId();
                    }
                });
                message.getPackages().forEach(p -> {
                    p.getPkgType().getCode();
                    p.getDepartment().getCode();
                    p.getInitiator().getLogin();
                    p.getAttachments().forEach(a -> a.getType().getCode());
                });
            }
            return message;
        });
    }

    private static DiadocEntity entity(DiadocMessage message, String entityId) {
        // orElseThrow fails the test with NoSuchElementException when the message has no entity
        // with that id.
        return message.getEntities().stream().filter(e -> e.getEntityId().equals(entityId)).findFirst().orElseThrow();
    }

    // ---- reference data, through the program's entities

    private static <T extends Entity> T findOrCreate(EntityManager em, Class<T> type, String entityName, String code,
                                                  Function<String, T> create) {
        // The JPQL is built from the entity name, so it must be the name the query language knows,
        // such as "eademo_AttachmentType". A record found by code is reused, so repeated runs do
        // not create duplicates.
        T found = em.createQuery("select e from " + entityName + " e where e.code = :code", type).setParameter("code", code).getFirstResult();
        if (found == null) {
            found = create.apply(code);
            em.persist(found);
        }
        return found;
    }

    /** What the shipped rules need: the mapping config, the rules, and the types, department and user they map to. */
    private static void referenceData() {
        // Both deployer commands run on every call and must answer "Done" before the reference
        // records are checked.
        assertEquals("Done", Program.get().execute("call eademo_ExtDeployerMBean updateApplicationMappingConfigFromDefault"));
        assertEquals("Done", Program.get().execute("call eademo_ExtDeployerMBean updateRules"));
        read(em -> {
            // These are the attachment type codes that the package assertions in the shipped-rule
            // test expect.
            for (String code : List.of("DiadocArchive", "DiadocPrintForm", "DiadocProtocol", "DiadocOther",
                    "IncomingUniversalTransferDocument", "IncomingInvoice")) {
                findOrCreate(em, AttachmentType.class, "eademo_AttachmentType", code, c -> {
                    AttachmentType type = new AttachmentType();
                    type.setCode(c);
                    type.setName(c);
                    return type;
                });
            }
            findOrCreate(em, PackageType.class, "eademo_PackageType", "EDI", c -> {
                PackageType type = new PackageType();
                type.setCode(c);
                type.setName("Входящие документы ЭДО");
                return type;
            });
            Department system = findOrCreate(em, Department.class, "eademo_Department", "SYS", c -> {
                Department department = new Department();
                department.setCode(c);
                department.setName("Системный");
                return department;
            });
            // The admin employee is created only when missing. It is tied to the existing sec$User
            // "admin", and getSingleResult fails if there is none.
            if (em.createQuery("select e from eademo_Employee e where e.login = 'admin'", Employee.class).getFirstResult() == null) {
                Employee admin = new Employee();
                admin.setLogin("admin");
                admin.setUser(em.createQuery("select u from sec$User u where u.login = 'admin'", User.class).getSingleResult());
                // The SYS department becomes the main one; the link is persisted before the
                // employee within the same transaction.
                EmployeeDepartment link = new EmployeeDepartment();
                link.setEmployee(admin);
                link.setDepartment(system);
                link.setMain(true);
                em.persist(link);
                // A mutable list, so the program can add to the employee's departments later.
                admin.setDepartments(new ArrayList<>(List.of(link)));
                em.persist(admin);
            }
            return null;
        });
    }

    /** A rule of the test's own, first in order, for the one message; removed by the caller. */
    private static UUID rule(String messageId, String name, String script) {
        // Ordering 1 puts the rule first. The criteria compares the message id, so other messages
        // in the same run fall through to the other rules.
        return read(em -> {
            DiadocRuleRecord rule = new DiadocRuleRecord();
            // A random code keeps the rule distinct from the shipped ones and from earlier runs.
            rule.setCode("test-" + UUID.randomUUID());
            rule.setName(name);
            rule.setOrdering(1);
            rule.setDisabled(false);
            rule.setCriteria("message.messageId == '" + messageId + "'");
            rule.setScript(script);
            em.persist(rule);
            // The id is returned so the caller can pass it to removeRule in a finally block.
            return rule.getId();
        });
    }

    private static void removeRule(UUID id) {
        read(em -> {
            // em.find loads the rule by id inside the transaction, so remove deletes a managed
            // instance.
            em.remove(em.find(DiadocRuleRecord.class, id));
            return null;
        });
    }

    // ---- the jobs

    @Test
    void loadingEventsMakesMessagesWithTheirEntities() {
        // The message holds document d1 with no status, the counterparty's signature s1, and one
        // patch five minutes before NOW that adds our signature s2.
        String box = ourBox();
        String messageId = message(box,
                document("d1", "Invoice", "Счет-фактура № 1", null) + ", " + signature("s1", "d1", COUNTERPARTY, NOW.minusMinutes(11)),
                "{\"at\": \"" + NOW.minusMinutes(5) + "\", \"entities\": [" + signature("s2", "d1", box, NOW.minusMinutes(6)) + "]}");

        assertEquals("Done", call("executeLoadMessages"));

        DiadocMessage message = loadMessage(messageId);
        assertEquals(box, message.getBoxId());
        assertEquals("ООО Поставщик", message.getFromTitle());
        // The last patch time is the patch's "at" value, not the message's sentAt.
        assertEquals(NOW.minusMinutes(5), message.getLastPatchTime());
        assertEquals(DiadocStatus.UPLOADED, message.getStatus());
        // Entities from the message body and from its patch are stored together under the one
        // message.
        assertEquals(Set.of("d1", "s1", "s2"), message.getEntities().stream().map(DiadocEntity::getEntityId).collect(Collectors.toSet()));
        DiadocEntity document = entity(message, "d1");
        assertEquals("Счет-фактура № 1", document.getTitle());
        assertEquals("Invoice", document.getAttachmentType());
        DiadocEntity counterpartySignature = entity(message, "s1");
        assertEquals("d1", counterpartySignature.getParent().getEntityId());
        // A counterparty signature stores the signer box without "@diadoc.ru". Our own box's
        // signature, a few lines down, stores the GUID without hyphens.
        assertEquals(COUNTERPARTY.replace("@diadoc.ru", ""), counterpartySignature.getSignature());
        // The creation date is kept as raw ticks; DiadocUtils converts it back to compare it with
        // the signature's createdAt.
        assertEquals(NOW.minusMinutes(11), DiadocUtils.ticksToDateTime(counterpartySignature.getRawCreationDate()).toLocalDateTime());
        assertEquals(box.replace("-", ""), entity(message, "s2").getSignature());
        assertEquals("d1", entity(message, "s2").getParent().getEntityId());

        // The box's cursor stands after the last event: a second run brings nothing again.
        String cursor = read(em -> em.createQuery("select h from eademo_DiadocHistory h where h.boxId = :box", DiadocHistory.class)
                .setParameter("box", box).getSingleResult().getLastEventId());
        assertNotNull(cursor);
        assertEquals("Done", call("executeLoadMessages"));
        // The message loaded before the second run still carries the first run's sync date; an
        // unchanged value shows the second run found no new events.
        assertEquals(message.getLastSyncDate(), loadMessage(messageId).getLastSyncDate());
    }

    @Test
    void documentFlowStatusesMapToEntityAndMessageStatuses() {
        String box = ourBox();
        // Five documents with different flow statuses in one message. The last one is marked
        // deleted and has no status field.
        String mixed = message(box, String.join(", ",
                document("finished", "Invoice", "Счет-фактура № 2", "Документооборот завершен"),
                document("signedByCounterparty", "Invoice", "Счет-фактура № 3", "Подписан контрагентом"),
                document("annulled", "Invoice", "Счет-фактура № 4", "Аннулирован"),
                document("waiting", "Invoice", "Счет-фактура № 5", "Требуется подпись"),
                "{\"entityId\": \"deleted\", \"entityType\": \"Attachment\", \"title\": \"Акт № 6\", \"deleted\": true}"), "");
        // A separate message whose only document is signed, to see the message-level outcome of a
        // fully signed message.
        String signed = message(box, document("signed", "Invoice", "Счет-фактура № 7", "Подписан"), "");

        assertEquals("Done", call("executeLoadMessages"));
        assertEquals("Done", call("executeUpdateDocStatuses"));

        // Both the counterparty-signed status and the finished status map to FINISHED. A status
        // that asks for a signature maps to WORK and keeps its text as the status title.
        DiadocMessage message = loadMessage(mixed);
        assertEquals(DiadocEntityStatus.FINISHED, entity(message, "finished").getStatus());
        assertEquals(DiadocEntityStatus.FINISHED, entity(message, "signedByCounterparty").getStatus());
        assertEquals(DiadocEntityStatus.CANCELED, entity(message, "annulled").getStatus());
        assertEquals(DiadocEntityStatus.WORK, entity(message, "waiting").getStatus());
        assertEquals("Требуется подпись", entity(message, "waiting").getStatusTitle());
        assertEquals(DiadocEntityStatus.DELETED, entity(message, "deleted").getStatus());
        assertNotNull(message.getLastDocStatusSyncDate());
        // A cancelled document cancels the message that was only uploaded; all signed makes it ready for import.
        assertEquals(DiadocStatus.CANCELED, message.getStatus());
        assertEquals(DiadocStatus.IMPORT, loadMessage(signed).getStatus());
    }

    @Test
    void contentOfSignedDocumentsIsStoredAsFiles() throws Exception {
        String box = ourBox();
        // The signature entity is included to show, at the end, that signatures get no files of
        // their own.
        String messageId = message(box, document("act", "AcceptanceCertificate", "Акт № 8", "Подписан") + ", "
                + signature("sign", "act", COUNTERPARTY, NOW.minusMinutes(9)), "");
        byte[] printForm = pdf("act 8");
        byte[] protocol = pdf("protocol");
        // Besides the two PDFs, the XML file is expected only inside the stored zip, not as a
        // separate file.
        files(messageId, "act", Map.of("Акт № 8.pdf", printForm, "Протокол.pdf", protocol,
                "ON_NSCHFDOPPR_2BM_8.xml", "<Файл/>".getBytes(StandardCharsets.UTF_8)));

        assertEquals("Done", call("executeLoadMessages"));
        assertEquals("Done", call("executeUpdateDocStatuses"));
        // Content is loaded only after the statuses are updated, in the same order the commands
        // run here.
        assertEquals("Done", call("executeLoadContent"));

        DiadocMessage message = loadMessage(messageId);
        DiadocEntity act = entity(message, "act");
        assertNotNull(act.getLastEnhancedDate());
        Map<String, FileDescriptor> files = act.getFiles().stream().collect(Collectors.toMap(FileDescriptor::getName, f -> f));
        // The archive is named after the document title: "Акт № 8" gives "Акт № 8.zip".
        assertEquals(Set.of("Акт № 8.pdf", "Протокол.pdf", "Акт № 8.zip"), files.keySet());
        FileStorageAPI storage = Program.bean(FileStorageAPI.class);
        assertArrayEquals(printForm, storage.loadFile(files.get("Акт № 8.pdf")));
        assertArrayEquals(protocol, storage.loadFile(files.get("Протокол.pdf")));
        List<String> zipEntries = new ArrayList<>();
        // Entry names are read as CP866, the charset this test expects the stored archive's names
        // to be readable in.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(storage.loadFile(files.get("Акт № 8.zip"))), Charset.forName("CP866"))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                zipEntries.add(entry.getName());
            }
        }
        assertTrue(zipEntries.contains("ON_NSCHFDOPPR_2BM_8.xml"), zipEntries.toString());
        assertTrue(entity(message, "sign").getFiles().isEmpty());
    }

    @Test
    void shippedRuleMakesPackageOfIncomingDocuments() {
        referenceData();
        String box = ourBox();
        String messageId = signedIncomingMessage(box, "УПД № 9", "Счет-фактура № 9");

        // The single "execute" command takes the message from loading through the rules; the
        // assertions show it reaches ON_CONTROL with a package.
        assertEquals("Done", call("execute"));

        DiadocMessage message = loadMessage(messageId);
        // The shipped rule is found by its code, and the expected comment is built from its stored
        // name, whatever that name is.
        String ruleName = read(em -> em.createQuery("select r from eademo_DiadocRuleRecord r where r.code = 'incomingDocuments'",
                DiadocRuleRecord.class).getSingleResult().getName());
        assertEquals(DiadocStatus.ON_CONTROL, message.getStatus());
        assertEquals("Применено правило: " + ruleName, message.getComment());
        assertEquals(1, message.getPackages().size());
        DocPackageModel pkg = message.getPackages().get(0);
        assertEquals("EDI", pkg.getPkgType().getCode());
        assertEquals("SYS", pkg.getDepartment().getCode());
        assertEquals("admin", pkg.getInitiator().getLogin());
        assertEquals(DocPackageState.DRAFT, pkg.getStatus());
        // The link names the document: box;message;entity.
        Map<String, String> types = pkg.getAttachments().stream().collect(Collectors.toMap(
                a -> a.getDiadocLink().substring(a.getDiadocLink().lastIndexOf(';') + 1) + "/" + a.getFile().getName(),
                a -> a.getType().getCode()));
        assertEquals(Map.of(
                "doc0/УПД № 9.pdf", "IncomingUniversalTransferDocument",
                "doc0/Протокол.pdf", "DiadocProtocol",
                "doc0/УПД № 9.zip", "DiadocArchive",
                "doc1/Счет-фактура № 9.pdf", "IncomingInvoice",
                "doc1/Протокол.pdf", "DiadocProtocol",
                "doc1/Счет-фактура № 9.zip", "DiadocArchive"), types);
        // Every attachment's link must start with this box and message, and every one must be
        // marked as having an original.
        assertTrue(pkg.getAttachments().stream().allMatch(a -> a.getDiadocLink().startsWith(box + ";" + messageId + ";") && a.getHasOriginal()));
        assertEquals(List.of(pkg), entity(message, "doc0").getPackages());
        assertEquals(List.of(pkg), entity(message, "doc1").getPackages());
    }

    @Test
    void ruleAnsweringManualSendsMessageToManualProcessing() {
        // No referenceData here: the rule's script answers 'manual' and makes no package, so no
        // types are needed.
        String messageId = signedIncomingMessage(ourBox(), "Акт № 10");
        UUID rule = rule(messageId, "Тест: ручная обработка", "'manual'");
        // The rule is removed in finally even if the command fails, so it does not stay in the
        // rules table.
        try {
            assertEquals("Done", call("execute"));
        } finally {
            removeRule(rule);
        }

        DiadocMessage message = loadMessage(messageId);
        assertEquals(DiadocStatus.MANUAL, message.getStatus());
        assertEquals("Применено правило: Тест: ручная обработка", message.getComment());
        assertTrue(message.getPackages().isEmpty());
    }

    @Test
    void failingRuleLeavesMessageReadyWithTheError() {
        String messageId = signedIncomingMessage(ourBox(), "Акт № 11");
        // A random code that no package type has, so the dictionary lookup in the rule's script
        // fails.
        String missing = "NO-" + UUID.randomUUID();
        UUID rule = rule(messageId, "Тест: ошибка", "ruleTool.getDictionaryItemByCode('eademo_PackageType', '" + missing + "')");
        try {
            assertEquals("Done", call("execute"));
        } finally {
            removeRule(rule);
        }

        DiadocMessage message = loadMessage(messageId);
        assertEquals(DiadocStatus.IMPORT, message.getStatus());
        // The comment holds the rule's name, a newline, then the error text, while the status
        // stays IMPORT, ready for another attempt.
        assertEquals("Применено правило: Тест: ошибка\nNo eademo_PackageType object found by code " + missing, message.getComment());
        assertTrue(message.getPackages().isEmpty());
    }

    @Test
    void annulledDocumentCancelsMessageAndItsPackages() {
        referenceData();
        String box = ourBox();
        String messageId = signedIncomingMessage(box, "УПД № 12");
        assertEquals("Done", call("execute"));
        // The first run must reach ON_CONTROL with a package before the annulment is written.
        assertEquals(DiadocStatus.ON_CONTROL, loadMessage(messageId).getStatus());

        // The counterparty annuls the document: a patch of the message, and the flow's status.
        writeMessage(messageId, box, document("doc0", "UniversalTransferDocument", "УПД № 12", "Аннулирован"),
                "{\"at\": \"" + NOW.plusSeconds(1) + "\", \"entities\": []}");
        assertEquals("Done", call("execute"));

        DiadocMessage message = loadMessage(messageId);
        assertEquals(DiadocStatus.CANCELED, message.getStatus());
        // The package is not removed but moved to ANNULLED along with the message.
        assertEquals(1, message.getPackages().size());
        assertEquals(DocPackageState.ANNULLED, message.getPackages().get(0).getStatus());
    }

    @Test
    void messageIsReloadedById() {
        String box = ourBox();
        String messageId = signedIncomingMessage(box, "Акт № 13");

        // One command given the box and message id loads the message, its statuses and its files,
        // without the separate job commands.
        assertEquals("Done", call("reloadDiadocMessage " + box + " " + messageId));

        DiadocMessage message = loadMessage(messageId);
        assertEquals(DiadocStatus.IMPORT, message.getStatus());
        DiadocEntity act = entity(message, "doc0");
        assertEquals(DiadocEntityStatus.FINISHED, act.getStatus());
        assertEquals(Set.of("Акт № 13.pdf", "Протокол.pdf", "Акт № 13.zip"),
                act.getFiles().stream().map(FileDescriptor::getName).collect(Collectors.toSet()));
    }
}
