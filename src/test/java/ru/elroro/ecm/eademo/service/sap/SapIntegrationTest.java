/*
 * Runs the SAP document exchange MBean operations through the program's console command against a
 * temporary folder, then checks both the files the operations write or move and the SapDocument
 * statuses in the database. Before each test a config row points the upload folder setting at the
 * JUnit temporary folder, and after the test that row is removed by its saved id. Test data is
 * committed in its own transaction before the MBean call and read back in a new one after it, so
 * the assertions see what the operation committed. Random codes in the document numbers keep each
 * test's rows apart from data left by other tests.
 */
package ru.elroro.ecm.eademo.service.sap;

import com.telsaria.cuba.core.entity.Config;
import com.telsaria.cuba.core.global.GlobalConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ru.elroro.ecm.eademo.service.process.PackageFixture;
import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.config.EaDemoConfig;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.SapDocStatus;
import ru.elroro.ecm.eademo.entity.SapDocument;
import ru.elroro.ecm.eademo.utils.CrockfordUuidEncoder;

import static org.junit.jupiter.api.Assertions.*;

/** The SAP document exchange (SapIntegrationMBean) on a temporary SAP folder. */
class SapIntegrationTest {

    /**
     * A new folder for each test, which JUnit deletes afterwards.
     */
    @TempDir
    Path folder;

    /**
     * Id of the config row made in pointFolder, so that removeFolderSetting deletes exactly that
     * row.
     */
    private UUID configId;

    /** Points eademo.sap.upload.folder at the temporary folder by a SYS_CONFIG row. */
    @BeforeEach
    void pointFolder() {
        Program.get();
        // Committed before the test body runs, so the MBean finds the temporary folder when it
        // reads the setting.
        configId = Program.inTransaction(em -> {
            Config config = new Config();
            config.setName(EaDemoConfig.SAP_UPLOAD_FOLDER);
            config.setValue(folder.toString());
            em.persist(config);
            return config.getId();
        });
    }

    @AfterEach
    void removeFolderSetting() {
        Program.inTransaction(em -> {
            // Removed after each test because the folder it names is gone once JUnit deletes it.
            em.remove(em.find(Config.class, configId));
            return null;
        });
    }

    private static SapDocument sapDoc(com.telsaria.cuba.core.EntityManager em, DocPackageModel pkg, String number,
                                      SapDocStatus status) {
        SapDocument doc = new SapDocument();
        doc.setDocPackageModel(pkg);
        doc.setSapDocNumber(number);
        // A fixed date in 2023, which the export shows as Fiscal_Year "2023".
        doc.setSapDocDate(LocalDate.of(2023, 5, 17));
        doc.setStatus(status);
        em.persist(doc);
        return doc;
    }

    private static SapDocStatus status(UUID id) {
        // Read in a fresh transaction, so the value is the one the MBean committed.
        return Program.inTransaction(em -> em.find(SapDocument.class, id).getStatus());
    }

    private List<Path> files(Path dir) throws Exception {
        try (Stream<Path> paths = Files.list(dir)) {
            // Only regular files count, so the "processed" subfolder is never taken for an output
            // file; try-with-resources closes the directory stream.
            return paths.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    @Test
    void unloadWritesNewDocumentsWithPackageLinkAndMarksThemSent() throws Exception {
        String code = UUID.randomUUID().toString();
        UUID[] ids = Program.inTransaction(em -> {
            DocPackageModel pkg = PackageFixture.pkg(em, DocPackageState.DRAFT);
            SapDocument fresh = sapDoc(em, pkg, "N-" + code, SapDocStatus.NEW);
            SapDocument deleted = sapDoc(em, pkg, "D-" + code, SapDocStatus.NEW);
            // Setting deleteTs marks the row deleted, and the export must leave it out even though
            // its status is NEW.
            deleted.setDeleteTs(new java.util.Date());
            return new UUID[]{pkg.getId(), fresh.getId(), deleted.getId()};
        });

        // A successful call returns the text "null"; a failing one returns text starting with
        // "error:", as the unknown-status test shows.
        assertEquals("null", Program.get().execute("call eademo_SapIntegrationMBean executeSapDocUnload"));

        List<Path> csv = files(folder);
        assertEquals(1, csv.size());
        // Exactly one file, named sap105_ followed by 14 digits and .csv.
        assertTrue(csv.get(0).getFileName().toString().matches("sap105_\\d{14}\\.csv"));
        List<String> lines = Files.readAllLines(csv.get(0), StandardCharsets.UTF_8);
        assertEquals("DocId;Document_Number;Company_Code;Fiscal_Year;Title;eDMS_URL;Result", lines.get(0));
        EaDemoConfig config = Program.bean(EaDemoConfig.class);
        // The expected row holds the document id, its number, the configured company code, the
        // fiscal year 2023, the configured title, the package card link with the package id
        // encoded by CrockfordUuidEncoder, and the result "Sent".
        String expected = String.join(";", ids[1].toString(), "N-" + code, config.getSapUploadCompanyCode(), "2023",
                config.getSapUploadTitle(),
                Program.bean(GlobalConfig.class).getWebAppUrl() + "/#main/0/package/edit?id=" + CrockfordUuidEncoder.encode(ids[0]), "Sent");
        // Checked with contains rather than by position, since NEW documents left by other tests
        // can be exported into the same file.
        assertTrue(lines.contains(expected), () -> "no line " + expected + " in " + lines);
        assertTrue(lines.stream().noneMatch(l -> l.startsWith(ids[2].toString())), "a deleted document is exported");
        // The export also moves the document from NEW to SENT.
        assertEquals(SapDocStatus.SENT, status(ids[1]));
    }

    @Test
    void uploadReadsResultStatusesAndMovesTheFileToProcessed() throws Exception {
        String code = UUID.randomUUID().toString();
        UUID[] ids = Program.inTransaction(em -> {
            DocPackageModel pkg = PackageFixture.pkg(em, DocPackageState.DRAFT);
            return new UUID[]{sapDoc(em, pkg, "A-" + code, SapDocStatus.SENT).getId(),
                    sapDoc(em, pkg, "B-" + code, SapDocStatus.SENT).getId(),
                    sapDoc(em, pkg, "C-" + code, SapDocStatus.SENT).getId()};
        });
        // A result file handled before (C was sent again since) is not applied a second time.
        Files.write(Files.createDirectories(folder.resolve("processed")).resolve("old_result.csv"),
                Arrays.asList("DocId;Result", ids[2] + ";Not found"), StandardCharsets.UTF_8);
        // Written in the top folder, which is the one the upload reads; the older file in
        // processed must stay unread.
        Path result = folder.resolve("sap105_01012024120000_result.csv");
        Files.write(result, Arrays.asList(
                "DocId;Document_Number;Company_Code;Fiscal_Year;Title;eDMS_URL;Result",
                ids[0] + ";A-" + code + ";1000;2023;T;http://x;Ok",
                ids[1] + ";B-" + code + ";1000;2023;T;http://x;Not found"), StandardCharsets.UTF_8);

        assertEquals("null", Program.get().execute("call eademo_SapIntegrationMBean executeSapDocUpload"));

        // The result "Ok" maps to OK and "Not found" maps to NOT_FOUND; C is absent from the new
        // file, so it keeps SENT.
        assertEquals(SapDocStatus.OK, status(ids[0]));
        assertEquals(SapDocStatus.NOT_FOUND, status(ids[1]));
        assertEquals(SapDocStatus.SENT, status(ids[2]));
        // After a successful read the file is moved into processed under the same name.
        assertFalse(Files.exists(result));
        assertTrue(Files.exists(folder.resolve("processed").resolve(result.getFileName())));
    }

    /** One unknown status aborts the whole file: no status changes and the file stays for the next run. */
    @Test
    void resultFileWithUnknownStatusChangesNothing() throws Exception {
        String code = UUID.randomUUID().toString();
        UUID[] ids = Program.inTransaction(em -> {
            DocPackageModel pkg = PackageFixture.pkg(em, DocPackageState.DRAFT);
            return new UUID[]{sapDoc(em, pkg, "A-" + code, SapDocStatus.SENT).getId(),
                    sapDoc(em, pkg, "B-" + code, SapDocStatus.SENT).getId()};
        });
        Path result = folder.resolve("bad_result.csv");
        // The first row is valid, yet its status must not change either, because the unknown
        // status "Lost" on the second row fails the whole file.
        Files.write(result, Arrays.asList("DocId;Result", ids[0] + ";Ok", ids[1] + ";Lost"), StandardCharsets.UTF_8);

        // The failure is reported in the returned text, not by an exception.
        assertTrue(Program.get().execute("call eademo_SapIntegrationMBean executeSapDocUpload").startsWith("error:"));

        assertEquals(SapDocStatus.SENT, status(ids[0]));
        assertEquals(SapDocStatus.SENT, status(ids[1]));
        assertTrue(Files.exists(result));
    }

    @Test
    void cleanEmptiesTheProcessedFolderOnly() throws Exception {
        Path processed = Files.createDirectories(folder.resolve("processed"));
        Files.write(processed.resolve("old_result.csv"), List.of("x"));
        // A file waiting in the top folder, which cleaning must leave in place.
        Files.write(folder.resolve("waiting_result.csv"), List.of("x"));

        assertEquals("null", Program.get().execute("call eademo_SapIntegrationMBean cleanProcessedFolder"));

        assertTrue(files(processed).isEmpty());
        assertTrue(Files.exists(folder.resolve("waiting_result.csv")));
    }
}
