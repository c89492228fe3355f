/*
 * Exchanges semicolon-separated files with an external system through a configured upload folder,
 * as three JMX operations. Unload writes the selected SapDocument rows to a new timestamped file
 * and marks each one SENT. The status change commits only after the file has been written and
 * closed. Upload reads the *_result.csv files at the top of the folder and sets each listed
 * document's status from the last column. Each handled file then moves to the "processed"
 * subfolder, and cleanProcessedFolder deletes what has piled up there. Each entry point first
 * checks that the folder is configured and creates any missing directories.
 */
package ru.elroro.ecm.eademo.service.sap;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.global.GlobalConfig;
import com.telsaria.cuba.core.global.TimeSource;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.config.EaDemoConfig;
import ru.elroro.ecm.eademo.entity.SapDocStatus;
import ru.elroro.ecm.eademo.entity.SapDocument;
import ru.elroro.ecm.eademo.utils.CrockfordUuidEncoder;

@Component("eademo_SapIntegrationMBean")
public class SapIntegration implements SapIntegrationMBean {

    private final static Logger log = LoggerFactory.getLogger(SapIntegration.class);
    /**
     * Builds the timestamp in unload file names: 14:05:09 on 3 March 2024 gives "03032024140509".
     */
    private final static DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("ddMMyyyyHHmmss");
    /**
     * Gives the Fiscal_Year column from the document date, for example "2024".
     */
    private final static DateTimeFormatter YEAR_FORMATTER = DateTimeFormatter.ofPattern("yyyy");
    /**
     * Field separator used both for writing unload rows and for splitting result file lines.
     */
    private final static String COMMA_DELIMITER = ";";

    @Inject
    protected EaDemoConfig config;
    @Inject
    protected Persistence persistence;
    @Inject
    protected TimeSource timeSource;
    @Inject
    private GlobalConfig globalConfig;

    /**
     * Files.walk has no depth limit here, so regular files in nested subfolders of the processed
     * folder are deleted too, while directories are kept. The first file that cannot be deleted
     * stops the run.
     */
    @Override
    public void cleanProcessedFolder() {
        if (StringUtils.isEmpty(config.getSapUploadFolder())) {
            throw new RuntimeException("No sap upload folder specified!");
        }
        try {
            // Files.createDirectory creates only the last path element, so the parent of the
            // upload folder must already exist; otherwise the error comes back wrapped as "File
            // system error".
            if (Files.notExists(Paths.get(config.getSapUploadFolder()))) {
                Files.createDirectory(Paths.get(config.getSapUploadFolder()));
            }
            String folder = getProcessedFolder();
            if (Files.notExists(Paths.get(folder))) {
                Files.createDirectory(Paths.get(folder));
            }
        } catch (Exception e) {
            throw new RuntimeException("File system error", e);
        }
        try (Stream<Path> paths = Files.walk(Paths.get(getProcessedFolder()))){
            paths
                    .filter(Files::isRegularFile)
                    .forEach(file -> {
                        try {
                            Files.delete(file);
                        } catch (IOException e) {
                            throw new RuntimeException("Sap clean processed folder error", e);
                        }
                    });
        } catch (
                IOException e) {
            throw new RuntimeException("Sap upload error", e);
        }
    }

    @Override
    public void executeSapDocUpload() {
        if (StringUtils.isEmpty(config.getSapUploadFolder())) {
            throw new RuntimeException("No sap upload folder specified!");
        }
        try {
            if (Files.notExists(Paths.get(config.getSapUploadFolder()))) {
                Files.createDirectory(Paths.get(config.getSapUploadFolder()));
            }
            String processedFolder = getProcessedFolder();
            if (Files.notExists(Paths.get(processedFolder))) {
                Files.createDirectory(Paths.get(processedFolder));
            }
        } catch (Exception e) {
            throw new RuntimeException("File system error", e);
        }

        // The processed folder has to exist before doUpload runs, because every handled result
        // file is moved into it.
        doUpload();
    }

    /**
     * Example: "/data/upload" and "/data/upload/" both give "/data/upload/processed".
     */
    private String getProcessedFolder() {
        String directory = config.getSapUploadFolder();
        if (!directory.endsWith("/")) {
            directory += "/";
        }
        directory += "processed";
        return directory;
    }

    @Override
    public void executeSapDocUnload() {
        if (StringUtils.isEmpty(config.getSapUploadFolder())) {
            throw new RuntimeException("No sap upload folder specified!");
        }
        try {
            if (Files.notExists(Paths.get(config.getSapUploadFolder()))) {
                Files.createDirectory(Paths.get(config.getSapUploadFolder()));
            }
        } catch (Exception e) {
            throw new RuntimeException("File system error", e);
        }
        doUnload();
    }

    private void doUnload() {
        try {
            try (Transaction tx = persistence.createTransaction()) {
                // AND binds tighter than OR in this condition, so it selects documents with no
                // status, plus documents with status NEW and no deleteTs.
                List<SapDocument> sapDocuments = persistence.getEntityManager()
                        .createQuery(
                                "select e from eademo_SapDocument e where e.status is null or e.status=:status and e.deleteTs is null",
                                SapDocument.class)
                        .setParameter("status", SapDocStatus.NEW)
                        .setViewName("edit")
                        .getResultList();

                // The writer closes before tx.commit, so a failure while writing skips the commit
                // and leaves every document's status unchanged.
                try (Writer w = new OutputStreamWriter(new FileOutputStream(getFileName()), StandardCharsets.UTF_8);
                     PrintWriter pw = new PrintWriter(w)) {
                    //write header
                    pw.printf("%s%n", "DocId;Document_Number;Company_Code;Fiscal_Year;Title;eDMS_URL;Result");
                    //write data
                    sapDocuments.forEach(d -> {
                        // Columns follow the header order. Fiscal_Year is left blank when there is
                        // no document date. The Result column always carries SENT's id.
                        StringBuilder sb = new StringBuilder();
                        sb.append(d.getId().toString())
                                .append(SapIntegration.COMMA_DELIMITER)
                                .append(d.getSapDocNumber())
                                .append(SapIntegration.COMMA_DELIMITER)
                                .append(config.getSapUploadCompanyCode())
                                .append(SapIntegration.COMMA_DELIMITER)
                                .append(d.getSapDocDate() != null ? YEAR_FORMATTER.format(d.getSapDocDate()) : "")
                                .append(SapIntegration.COMMA_DELIMITER)
                                .append(config.getSapUploadTitle())
                                .append(SapIntegration.COMMA_DELIMITER)
                                .append(getDocPackageUrl(d))
                                .append(SapIntegration.COMMA_DELIMITER)
                                .append(SapDocStatus.SENT.getId());
                        pw.printf("%s%n", sb.toString());
                        // The document was loaded in this transaction, so the status change is
                        // saved by the commit without an explicit persist.
                        d.setStatus(SapDocStatus.SENT);
                    });
                }

                tx.commit();
            }
        } catch (Exception e) {
            throw new RuntimeException("Sap Unload error", e);
        }
    }

    /**
     * Reads only the upload folder itself: result files already moved to the processed subfolder
     * are not read again.
     */
    private void doUpload() {
        // A depth of 1 limits the walk to the upload folder and its direct entries, so files in
        // the processed subfolder are not read again.
        try (Stream<Path> paths = Files.walk(Paths.get(config.getSapUploadFolder()), 1)){
            paths
                    .filter(Files::isRegularFile)
                    .filter(f -> f.getFileName().toString().toLowerCase().endsWith("_result.csv"))
                    .forEach(this::processResultCsv);
        } catch (
                IOException e) {
            throw new RuntimeException("Sap upload error", e);
        }
    }

    /**
     * The first line is taken as a header and dropped, so an empty file throws at remove(0). Each
     * other row maps its first column, parsed as a UUID, to the status whose id is in its last
     * column. When an id repeats, the later row wins. The file is moved only after updateSapDocs
     * succeeds, so a file that failed stays in place and is read again on the next upload.
     */
    private void processResultCsv(Path file) {
        List<List<String>> records = new ArrayList<>();
        try (Scanner scanner = new Scanner(file.toFile())) {
            while (scanner.hasNextLine()) {
                records.add(getRecordFromLine(scanner.nextLine()));
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Sap upload error", e);
        }

        Map<UUID, SapDocStatus> statusMap = new HashMap<>();
        records.remove(0);
        records.forEach(r -> statusMap.put(UUID.fromString(r.get(0)), SapDocStatus.fromId(r.get(r.size() - 1))));
        updateSapDocs(statusMap);

        try {
            // Files.move without options fails if a file with the same name is already in the
            // processed folder, and then the result file stays where it was.
            Files.move(file, Paths.get(getProcessedFolder() + "/" + file.getFileName().toString()));
        } catch (IOException e) {
            throw new RuntimeException("Sap upload error", e);
        }
    }

    /**
     * One transaction covers the whole file, and a null status throws before the commit, so no
     * status from that file is saved.
     */
    private void updateSapDocs(Map<UUID, SapDocStatus> statusMap) {
        try (Transaction tx = persistence.createTransaction()) {
            statusMap.forEach((id, status) -> {
                if (status == null) throw new RuntimeException("No valid status for sapDocument id: " + id);
                SapDocument sapDocument = persistence.getEntityManager()
                        .createQuery("Select e from eademo_SapDocument e where e.id=:id", SapDocument.class)
                        .setParameter("id", id)
                        .setViewName("edit")
                        .getSingleResult();
                sapDocument.setStatus(status);
                persistence.getEntityManager().persist(sapDocument);
            });
            tx.commit();
        }
    }

    /**
     * Splits one line on the semicolon separator; the caller relies on at least one field being
     * present for the id and the status.
     */
    private List<String> getRecordFromLine(String line) {
        List<String> values = new ArrayList<>();
        try (Scanner rowScanner = new Scanner(line)) {
            rowScanner.useDelimiter(COMMA_DELIMITER);
            while (rowScanner.hasNext()) {
                values.add(rowScanner.next());
            }
        }
        return values;
    }

    /**
     * The link points at the package edit screen, not at the SapDocument. The package id is
     * encoded by CrockfordUuidEncoder, and a slash is added after the web app URL when it lacks
     * one.
     */
    private String getDocPackageUrl(SapDocument sapDocument) {
        String webUrl = globalConfig.getWebAppUrl();
        if (!webUrl.endsWith("/")) {
            webUrl += "/";
        }
        String encodedId = CrockfordUuidEncoder.encode(sapDocument.getDocPackageModel().getId());
        webUrl += "#main/0/package/edit?id=" + encodedId;
        return webUrl;
    }

    /**
     * Example: at 14:05:09 on 3 March 2024 the file is named sap105_03032024140509.csv in the
     * upload folder.
     */
    private String getFileName() {
        String directory = config.getSapUploadFolder();
        if (!directory.endsWith("/")) {
            directory += "/";
        }
        return directory + "sap105_" + DATE_TIME_FORMATTER.format(timeSource.now()) + ".csv";
    }
}
