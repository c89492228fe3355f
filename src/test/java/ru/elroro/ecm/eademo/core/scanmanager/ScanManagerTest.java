/*
 * Tests the scan folder import end to end against a temporary folder. prepare writes SYS_CONFIG
 * rows that point the upload and unidentified folders at the JUnit temp directory. It also makes
 * sure the mapping config, the codes, the system department, the admin employee and its Auto role
 * exist, and removeSettings deletes the config rows after each test. Tests build waiting packages
 * with barcoded attachments, write PDFs whose pages carry QR codes, and run the MBean through the
 * program's command. They then reload attachments and packages in fresh transactions, touching
 * lazy links inside them so the assertions can read them afterwards. The barcode helper rebuilds
 * the verify code the check expects, so tests can make valid, wrong-key and altered codes.
 */
package ru.elroro.ecm.eademo.core.scanmanager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.Config;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.security.entity.Role;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.cuba.security.entity.UserRole;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.DatatypeConverter;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.config.EaDemoConfig;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageType;

import static org.junit.jupiter.api.Assertions.*;

/** The scan folder import (ScanManagerMBean) on a temporary scan folder, and the barcode check it rests on. */
class ScanManagerTest {

    /**
     * JUnit gives every test a new empty directory, so each test's upload folder starts empty and
     * files left by one test never reach another.
     */
    @TempDir
    Path folder;

    /**
     * Ids of the config rows this test added; removeSettings deletes exactly these, so an override
     * such as another key does not outlive the test.
     */
    private final List<UUID> configIds = new ArrayList<>();

    /** Points the scan folders at the temporary folder by SYS_CONFIG rows; the codes that the mapping names exist. */
    @BeforeEach
    void prepare() {
        Program.get();
        // The settings go in as committed SYS_CONFIG rows, so the server reads them like any
        // stored setting.
        setting(EaDemoConfig.SCAN_UPLOAD_FOLDER, folder.resolve("upload").toString());
        setting(EaDemoConfig.SCAN_UNIDENTIFIED_FOLDER, folder.resolve("unidentified").toString());
        // The deployer step runs only when the mapping config row is missing, so on a shared
        // database it happens once.
        if (Program.inTransaction(em -> find(em, "eademo_ApplicatonJsonConfig", "code", "appMappingConfigCode")) == null) {
            assertEquals("Done", Program.get().execute("call eademo_ExtDeployerMBean updateApplicationMappingConfigFromDefault"));
        }
        Program.inTransaction(em -> {
            attachmentType(em, "ScanBarcodeProblem");
            attachmentType(em, "Scan");
            packageType(em, "SCP");
            // No helper covers OperationType, so the same find-or-create check is written out
            // here.
            if (find(em, "eademo_OperationType", "code", "ScanBarcodeProblem") == null) {
                OperationType operationType = new OperationType();
                operationType.setCode("ScanBarcodeProblem");
                operationType.setName("ScanBarcodeProblem");
                em.persist(operationType);
            }
            Department system = department(em, "SYS");
            User admin = em.createQuery("select u from sec$User u where u.login = 'admin'", User.class).getSingleResult();
            if (find(em, "eademo_Employee", "login", "admin") == null) {
                Employee employee = new Employee();
                employee.setLogin("admin");
                employee.setName("Administrator");
                employee.setUser(admin);
                EmployeeDepartment link = new EmployeeDepartment();
                link.setEmployee(employee);
                link.setDepartment(system);
                link.setMain(true);
                em.persist(link);
                employee.setDepartments(new ArrayList<>(List.of(link)));
                em.persist(employee);
            }
            // The scheduled job's user may move packages on automatically.
            Role auto = (Role) find(em, "sec$Role", "name", "Auto");
            if (auto == null) {
                auto = new Role();
                auto.setName("Auto");
                em.persist(auto);
            }
            // Looks for the user-role link first, so reruns do not add a second UserRole for the
            // same pair.
            if (em.createQuery("select r from sec$UserRole r where r.user.id = :user and r.role.id = :role")
                    .setParameter("user", admin.getId()).setParameter("role", auto.getId()).getResultList().isEmpty()) {
                UserRole userRole = new UserRole();
                userRole.setUser(admin);
                userRole.setRole(auto);
                em.persist(userRole);
                // Also added to the loaded admin's list, so that instance matches what this
                // transaction stores.
                admin.getUserRoles().add(userRole);
            }
            return null;
        });
    }

    @AfterEach
    void removeSettings() {
        Program.inTransaction(em -> {
            // Removes every recorded row in one transaction after each test.
            configIds.forEach(id -> em.remove(em.find(Config.class, id)));
            return null;
        });
    }

    private void setting(String name, String value) {
        // The row commits in its own transaction before its id is recorded, so the server sees the
        // setting at once and cleanup knows it even if the test fails later.
        configIds.add(Program.inTransaction(em -> {
            Config config = new Config();
            config.setName(name);
            config.setValue(value);
            em.persist(config);
            return config.getId();
        }));
    }

    /**
     * The entity and attribute names are joined into the query text and only the value is a
     * parameter, so callers pass fixed names only. A miss gives null, which the find-or-create
     * helpers rely on.
     */
    private static Object find(EntityManager em, String entity, String attribute, String value) {
        return em.createQuery("select e from " + entity + " e where e." + attribute + " = :value")
                .setParameter("value", value).getFirstResult();
    }

    /**
     * Find-or-create by code, with the name copied from the code; packageType and department below
     * follow the same pattern.
     */
    private static AttachmentType attachmentType(EntityManager em, String code) {
        AttachmentType type = (AttachmentType) find(em, "eademo_AttachmentType", "code", code);
        if (type == null) {
            type = new AttachmentType();
            type.setCode(code);
            type.setName(code);
            em.persist(type);
        }
        return type;
    }

    private static PackageType packageType(EntityManager em, String code) {
        PackageType type = (PackageType) find(em, "eademo_PackageType", "code", code);
        if (type == null) {
            type = new PackageType();
            type.setCode(code);
            type.setName(code);
            em.persist(type);
        }
        return type;
    }

    private static Department department(EntityManager em, String code) {
        Department department = (Department) find(em, "eademo_Department", "code", code);
        if (department == null) {
            department = new Department();
            department.setCode(code);
            department.setName(code);
            em.persist(department);
        }
        return department;
    }

    /** A package waiting for scans: one attachment per barcode, none with a file yet. */
    private static UUID waitingPackage(String code, String... barcodes) {
        // The type and department codes carry the caller's random code, so each test's packages
        // get their own type and department.
        return Program.inTransaction(em -> {
            DocPackageModel pkg = new DocPackageModel();
            pkg.setPkgType(packageType(em, "T-" + code));
            pkg.setDepartment(department(em, "D-" + code));
            // The package starts in SCAN, the state in which the tests expect the import to file
            // pages onto its attachments.
            pkg.setStatus(DocPackageState.SCAN);
            em.persist(pkg);
            for (String barcode : barcodes) {
                PackageAttachment attachment = new PackageAttachment();
                attachment.setDocPackageModel(pkg);
                attachment.setType(attachmentType(em, "A-" + code));
                attachment.setBarcode(barcode);
                em.persist(attachment);
                // Also added to the in-memory list, so the package built here lists its
                // attachments within the transaction.
                pkg.getAttachments().add(attachment);
            }
            return pkg.getId();
        });
    }

    /** A barcode that the check accepts: prefix, number and the verify code made from the key. */
    static String barcode(String prefix, String number, String key) throws Exception {
        // The verify code is the uppercase hex MD5 of prefix, number and key joined, from which
        // the characters at zero-based positions 4, 9, 19 and 24 are appended. For example, with
        // prefix P, number 123 and key K, and h as the 32-character hex digest of "P123K", the
        // barcode is "P123" followed by h[4], h[9], h[19] and h[24].
        MessageDigest md = MessageDigest.getInstance("MD5");
        String hash = DatatypeConverter.printHexBinary(md.digest((prefix + number + key).getBytes(StandardCharsets.UTF_8)));
        return prefix + number + hash.charAt(4) + hash.charAt(9) + hash.charAt(19) + hash.charAt(24);
    }

    static String barcode() throws Exception {
        EaDemoConfig config = Program.bean(EaDemoConfig.class);
        // A random number from 1 up to Long.MAX_VALUE - 1, so separate calls almost never give the
        // same barcode and tests do not collide on it.
        return barcode(config.getScanQrCodePrefix(), String.valueOf(ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE)),
                config.getScanQrCodeKey());
    }

    /** A PDF with one page per code: a QR code of it, or a blank page for null. */
    static byte[] pdf(String... codes) throws Exception {
        // A null code still adds a page, left blank, so page positions match the argument
        // positions.
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (String code : codes) {
                PDPage page = new PDPage();
                document.addPage(page);
                if (code != null) {
                    try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                        // One pixel a module, drawn three inches wide; error correction M, since the reader
                        // misreads a few codes of zxing's default level L.
                        content.drawImage(LosslessFactory.createFromImage(document, MatrixToImageWriter.toBufferedImage(
                                new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0,
                                        Map.of(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M)))), 72, 72, 216, 216);
                    }
                }
            }
            // The PDF is saved into the in-memory stream, and these bytes are what the tests write
            // into the scan folder.
            document.save(out);
            return out.toByteArray();
        }
    }

    private static int pages(byte[] pdf) throws Exception {
        try (PDDocument document = PDDocument.load(pdf)) {
            return document.getNumberOfPages();
        }
    }

    private static PackageAttachment attachment(String barcode) {
        // The file and the package status are touched inside the transaction, so these lazy links
        // are loaded before the attachment leaves it and the assertions can read them.
        return Program.inTransaction(em -> {
            PackageAttachment attachment = em.createQuery("select a from eademo_PackageAttachment a where a.barcode = :barcode",
                    PackageAttachment.class).setParameter("barcode", barcode).getSingleResult();
            attachment.getFile();
            attachment.getDocPackageModel().getStatus();
            return attachment;
        });
    }

    private static byte[] content(FileDescriptor file) throws Exception {
        return Program.bean(FileStorageAPI.class).loadFile(file);
    }

    /** The SCAN_PROBLEM package holding an attachment with that file name. */
    private static DocPackageModel problemPackage(String fileName) {
        return Program.inTransaction(em -> {
            // getSingleResult expects exactly one attachment with this file name, which is why the
            // names the tests look up carry a random barcode or code.
            DocPackageModel pkg = em.createQuery("select a.docPackageModel from eademo_PackageAttachment a where a.file.name = :name",
                    DocPackageModel.class).setParameter("name", fileName).getSingleResult();
            pkg.getAttachments().forEach(a -> a.getFile().getName());
            pkg.getPkgType().getCode();
            return pkg;
        });
    }

    @Test
    void executeFilesPagesOnWaitingAttachmentsAndGathersTheRestIntoAProblemPackage() throws Exception {
        String code = UUID.randomUUID().toString();
        String first = barcode();
        String second = barcode();
        String third = barcode();
        String unknown = barcode();
        UUID whole = waitingPackage(code, first);
        UUID partial = waitingPackage(code, second, third);
        Path scan = Files.createDirectories(folder.resolve("upload").resolve("day1")).resolve("scan.pdf");
        // Pages are blank, first, blank, second, unknown. The test expects the leading blank page,
        // which has no code before it, to become nocode.pdf in a problem package. first is
        // expected to take its own page and the blank one after it, giving two pages, and second
        // its one page. unknown matches no waiting attachment, so it is expected to become
        // unknown_not_found.pdf.
        Files.write(scan, pdf(null, first, null, second, unknown));

        // The assertions below rely on the import having finished when this command returns.
        assertEquals("null", Program.get().execute("call eademo_ScanManagerMBean execute"));

        PackageAttachment firstAttachment = attachment(first);
        assertEquals(first + ".pdf", firstAttachment.getFile().getName());
        assertEquals(2, pages(content(firstAttachment.getFile())));
        // Its only attachment now has a file, so the whole package is expected to move on to
        // REVIEW.
        assertEquals(DocPackageState.REVIEW, firstAttachment.getDocPackageModel().getStatus());
        assertEquals(whole, firstAttachment.getDocPackageModel().getId());

        PackageAttachment secondAttachment = attachment(second);
        assertEquals(1, pages(content(secondAttachment.getFile())));
        // third still has no file, so the partial package is expected to stay in SCAN.
        assertEquals(DocPackageState.SCAN, secondAttachment.getDocPackageModel().getStatus());
        assertEquals(partial, secondAttachment.getDocPackageModel().getId());
        assertNull(attachment(third).getFile());

        DocPackageModel problem = problemPackage(unknown + "_not_found.pdf");
        assertEquals(DocPackageState.SCAN_PROBLEM, problem.getStatus());
        assertEquals("SCP", problem.getPkgType().getCode());
        assertEquals(Set.of("nocode.pdf", unknown + "_not_found.pdf"),
                problem.getAttachments().stream().map(a -> a.getFile().getName()).collect(Collectors.toSet()));
        // The source file is expected to be moved out of the upload folder once imported.
        assertFalse(Files.exists(scan));
    }

    /** A second scan of a filed code, a file without codes and a file with only bad codes all go to a problem package. */
    @Test
    void duplicatesAndFilesWithoutValidCodesAreProblems() throws Exception {
        String code = UUID.randomUUID().toString();
        String filed = barcode();
        waitingPackage(code, filed);
        Files.createDirectories(folder.resolve("upload"));
        Files.write(folder.resolve("upload").resolve("a.pdf"), pdf(filed));
        assertEquals("null", Program.get().execute("call eademo_ScanManagerMBean execute"));
        // The file id from the first import; the duplicate scan below must not replace it.
        FileDescriptor firstFile = attachment(filed).getFile();

        // Keeps the prefix and the number but replaces the four verify characters, so the code can
        // be read but fails the check.
        String bad = filed.substring(0, filed.length() - 4) + "zzzz";
        Files.write(folder.resolve("upload").resolve("again-" + code + ".pdf"), pdf(filed));
        Files.write(folder.resolve("upload").resolve("blank-" + code + ".pdf"), pdf((String) null));
        Files.write(folder.resolve("upload").resolve("bad-" + code + ".pdf"), pdf(bad));
        assertEquals("null", Program.get().execute("call eademo_ScanManagerMBean execute"));

        // The same id means the second scan of an already filed code left the attachment's file as
        // it was.
        assertEquals(firstFile.getId(), attachment(filed).getFile().getId());
        // The duplicate is expected as <barcode>_duplicate.pdf, with the text under ScanManager's
        // "duplicate" message key as its description.
        PackageAttachment duplicate = problemPackage(filed + "_duplicate.pdf").getAttachments().get(0);
        assertEquals(Program.bean(Messages.class).getMessage(ScanManager.class, "duplicate"),
                duplicate.getDescription());
        assertEquals(DocPackageState.SCAN_PROBLEM, problemPackage("blank-" + code + ".pdf").getStatus());
        // The description of the rejected file is expected to name the bad code.
        assertTrue(problemPackage("bad-" + code + ".pdf").getAttachments().get(0).getDescription().contains(bad));
        try (Stream<Path> left = Files.list(folder.resolve("upload"))) {
            // Every file, problem files included, is expected to be moved out of upload.
            assertEquals(0, left.count());
        }
    }

    @Test
    void barcodeCheckUsesPrefixAndKeyFromTheSettings() throws Exception {
        ScanManagerMBean scanManager = Program.bean(ScanManagerMBean.class);
        EaDemoConfig config = Program.bean(EaDemoConfig.class);
        String good = barcode(config.getScanQrCodePrefix(), "123456", config.getScanQrCodeKey());
        // The same number under the configured key and under another key shows that the key is
        // part of the check.
        String otherKey = barcode(config.getScanQrCodePrefix(), "123456", "another key");

        assertTrue(scanManager.checkBarcode(good));
        // Lowercase input passes too, so the check does not depend on case.
        assertTrue(scanManager.checkBarcode(good.toLowerCase()));
        assertFalse(scanManager.checkBarcode(otherKey));
        // Replacing the first character, with a one-character prefix, breaks the prefix.
        assertFalse(scanManager.checkBarcode("x" + good.substring(1)));
        // No verify characters follow the number, so the check rejects it.
        assertFalse(scanManager.checkBarcode(config.getScanQrCodePrefix() + "12"));
        // A number printed with leading zeros checks as the number itself.
        String padded = barcode(config.getScanQrCodePrefix(), "42", config.getScanQrCodeKey());
        // substring(1) drops one leading character as the prefix: with prefix P, "P42" plus four
        // verify characters becomes "P0042" plus the same four, which checks as number 42.
        assertTrue(scanManager.checkBarcode(config.getScanQrCodePrefix() + "00" + padded.substring(1)));

        // The stored override swaps which code passes, so the check must pick up the new key
        // without a restart.
        setting(EaDemoConfig.SCAN_QR_CODE_KEY, "another key");
        assertTrue(scanManager.checkBarcode(otherKey));
        assertFalse(scanManager.checkBarcode(good));
        // With the key check turned off, the code made with the configured key passes again.
        setting(EaDemoConfig.SCAN_QR_CODE_KEY_CHECK_DISABLED, "true");
        assertTrue(scanManager.checkBarcode(good));
    }

    /** toScan on a SCAN_PROBLEM package scans its scan-type attachments again and marks it VERIFIED. */
    @Test
    void toScanFilesTheProblemPackagesScans() throws Exception {
        String code = UUID.randomUUID().toString();
        String waiting = barcode();
        waitingPackage(code, waiting);
        byte[] scan = pdf(waiting);
        // Builds a SCAN_PROBLEM package by hand whose one Scan-type attachment holds a stored PDF
        // with the waiting package's code.
        UUID problemId = Program.inTransaction(em -> {
            DocPackageModel pkg = new DocPackageModel();
            pkg.setPkgType(packageType(em, "SCP"));
            pkg.setDepartment(department(em, "SYS"));
            pkg.setStatus(DocPackageState.SCAN_PROBLEM);
            em.persist(pkg);
            FileDescriptor file = new FileDescriptor();
            file.setName("rescanned.pdf");
            file.setExtension("pdf");
            file.setSize((long) scan.length);
            file.setCreateDate(new Date());
            try {
                // saveFile throws a checked exception, which this lambda cannot throw, so it is
                // wrapped.
                Program.bean(FileStorageAPI.class).saveFile(file, scan);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The descriptor is persisted after its bytes are stored, in the same transaction.
            em.persist(file);
            PackageAttachment attachment = new PackageAttachment();
            attachment.setDocPackageModel(pkg);
            attachment.setType(attachmentType(em, "Scan"));
            attachment.setFile(file);
            em.persist(attachment);
            pkg.getAttachments().add(attachment);
            return pkg.getId();
        });

        Program.inTransaction(em -> {
            // The transition is requested by setting processTransition on the managed package and
            // committing; the test expects the save to run it.
            em.find(DocPackageModel.class, problemId).setProcessTransition("toScan");
            return null;
        });

        DocPackageModel problem = Program.inTransaction(em -> em.find(DocPackageModel.class, problemId));
        assertEquals(DocPackageState.VERIFIED, problem.getStatus());
        // The field is expected to be cleared once the transition has run.
        assertNull(problem.getProcessTransition());
        PackageAttachment filed = attachment(waiting);
        assertEquals(waiting + ".pdf", filed.getFile().getName());
        // The waiting package's only attachment is now filed, so it is expected in REVIEW, as
        // after a folder import.
        assertEquals(DocPackageState.REVIEW, filed.getDocPackageModel().getStatus());
    }
}
