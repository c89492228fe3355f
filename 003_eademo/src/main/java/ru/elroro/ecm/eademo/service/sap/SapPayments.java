/*
 * Runs two JMX-triggered jobs and turns any failure into an "ERROR: ..." result string instead of
 * throwing. uploadPayments reads the configured folder's direct children and picks files named
 * "sap" plus two digits, an underscore, an eight-digit year-month-day stamp and a .txt extension
 * in any letter case. Each file dated before today is parsed into SapPayment entities, committed,
 * and then deleted. updatePackages loads a JSON list of mapping rules from the
 * ApplicatonJsonConfig entity with code "sapPaymentsMappingConfig" and runs one PaymentsProcessor
 * per rule, in list order.
 */
package ru.elroro.ecm.eademo.service.sap;

import com.google.gson.Gson;
import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.global.Metadata;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.config.EaDemoConfig;
import ru.elroro.ecm.eademo.entity.ApplicatonJsonConfig;
import ru.elroro.ecm.eademo.entity.SapPayment;

@Component("eademo_SapPaymentsMBean")
public class SapPayments implements SapPaymentsMBean {

    private static final Logger log = LoggerFactory.getLogger(SapPayments.class);

    @Inject
    private EaDemoConfig config;
    @Inject
    private Persistence persistence;
    @Inject
    private Metadata metadata;

    /**
     * The named groups year, month and day are read back by getDateFromFileName, so renaming a
     * group breaks date extraction.
     */
    private static final Pattern FILE_NAME_PATTERN = Pattern.compile("^sap\\d{2}_(?<year>\\d{4})(?<month>\\d{2})(?<day>\\d{2})\\.[Tt][Xx][Tt]$");

    @Override
    public String uploadPayments() {
        // walk folder
        // find all files matched pattern
        // process files dated before today
        // save payments info
        // delete processed file

        Path folder = getFolder();
        // getFolder has already logged why the folder is unusable.
        if (folder == null) {
            return "ERROR: No payments folder assigned";
        }

        // Files are committed and deleted one by one, so if a later file fails, the earlier ones
        // stay saved and removed.
        try {
            doUpload(folder);
            return "SUCCESS";
        } catch (Exception e) {
            log.error("Error uploading sap payments", e);
            return "ERROR: " + e.getMessage();
        }
    }

    @Override
    public String updatePackages() {
        try {
            processPackages();
            return "SUCCESS";
        } catch (Exception e) {
            log.error("Error updating sap documents", e);
            return "ERROR: " + e.getMessage();
        }
    }

    /**
     * forEach propagates the first exception, so a failing rule stops the remaining rules from
     * being processed.
     */
    private void processPackages(){
        List<Map> rules = getMappigConfigList();

        rules.forEach(config -> {
            PaymentsProcessor processor = new PaymentsProcessor(config);
            processor.process();
        });
    }

    private List<Map> getMappigConfigList(){
        try(Transaction tx = persistence.createTransaction()) {
            // getFirstResult yields null when no row matches, and that case is turned into an
            // exception. The transaction is only used for this read and is never committed.
            ApplicatonJsonConfig appMappingConfig = (ApplicatonJsonConfig) persistence.getEntityManager().createQuery("select c from eademo_ApplicatonJsonConfig c where c.code= :code")
                    .setParameter("code", "sapPaymentsMappingConfig")
                    .setView(metadata.getViewRepository().getView(ApplicatonJsonConfig.class, "_local"))
                    .getFirstResult();

            if (appMappingConfig == null){
                log.error("No app mapping config in system");
                throw new RuntimeException("No app mapping config in system");
            }

            Gson gson = new Gson();
            // Gson maps a JSON array to a List whose object elements become Maps, giving one map
            // per rule.
            return (List<Map>) gson.fromJson(appMappingConfig.getJson(), List.class);
        }
    }

    private void doUpload(Path folder) {
        // With depth 1 the stream holds the folder itself and its direct children; the folder is
        // dropped by the regular-file check.
        try (Stream<Path> paths = Files.walk(folder, 1)) {
            // find and process files
            paths
                    .filter(this::canProcessFile)
                    .forEach(path -> {
                        LocalDate creationDate = getDateFromFileName(path.getFileName());
                        // The check is strictly before today, so files stamped today or later wait
                        // for a later run. Deletion follows only a successful processPaymentsFile,
                        // so a file that fails to parse or persist stays in place.
                        if (creationDate.isBefore(LocalDate.now())) {
                            processPaymentsFile(path);
                            deleteFile(path);
                        }
                    });
        } catch (IOException e) {
            log.error("Sap payments folder {} walk error", folder, e);
            // Only the walk's IOException is wrapped here; runtime exceptions from processing or
            // deleting propagate as they are.
            throw new RuntimeException(String.format("Cannot walk folder %s", folder.toString()), e);
        }
        
    }

    private void deleteFile(Path path) {
        try {
            // A file that is already gone is not an error.
            Files.deleteIfExists(path);
            log.debug("File {} was deleted successfully", path.getFileName());
        } catch (IOException e) {
            log.error("Error deleting file {}", path.toString());
            throw new RuntimeException(String.format("Cannot delete file %s", path.toString()), e);
        }
    }

    private void processPaymentsFile(Path path) {
        SapPaymentsParser parser = new SapPaymentsParser(path);

        List<SapPaymentInfo> paymentsInfo = parser.getPaymentsInfo();
        // An empty file persists nothing but is still deleted by doUpload.
        if (paymentsInfo.isEmpty()) {
            log.debug("File {} contains no data", path.getFileName());
            return;
        }

        // All payments of one file share a single transaction, so a failure persists none of that
        // file's rows.
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            paymentsInfo.stream()
                    .map(this::createSapPayment)
                    .forEach(em::persist);
            tx.commit();
        }

        log.debug("Data from the file {} has been successfully uploaded", path.getFileName());
    }

    private SapPayment createSapPayment(SapPaymentInfo info) {
        SapPayment payment = metadata.create(SapPayment.class);
        payment.setGlAccount(info.getGlAccount());
        payment.setDocumentType(info.getDocumentType());
        payment.setDocumentNumber(info.getDocumentNumber());
        payment.setPostingDate(info.getPostingDate());
        payment.setYear(info.getYear());
        payment.setVendorCustomer(info.getVendorCustomer());
        payment.setReference(info.getReference());
        payment.setReversedWith(info.getReversedWith());
        payment.setAmount(info.getAmount());
        payment.setEntryDate(info.getEntryDate());
        return payment;
    }

    /**
     * Directories and other non-regular entries are skipped before the name is tested.
     */
    private boolean canProcessFile(Path path) {
        // check is file regular
        if (!Files.isRegularFile(path)) {
            return false;
        }

        // compare file name with pattern
        Matcher matcher = FILE_NAME_PATTERN.matcher(path.getFileName().toString());
        if (!matcher.matches()) {
            log.debug("File name {} does not match pattern", path.getFileName().toString());
            return false;
        }

        return true;
    }

    private LocalDate getDateFromFileName(Path path) {
        // compare file name with pattern to get date from it
        Matcher matcher = FILE_NAME_PATTERN.matcher(path.getFileName().toString());
        //noinspection ResultOfMethodCallIgnored
        matcher.matches();
        return LocalDate.of(Integer.valueOf(matcher.group("year")),
                Integer.valueOf(matcher.group("month")),
                Integer.valueOf(matcher.group("day")));
    }

    protected Path getFolder() {
        String path = config.getSapPaymentsFolder();
        // Blank, missing and non-directory paths each log their reason and return null.
        if (StringUtils.isBlank(path)) {
            log.error("Upload folder is not set, please specify value of {} " +
                    "in application settings", "eademo.sap.payments.folder");
            return null;
        }
        Path folder = Paths.get(path);
        if (!Files.exists(folder)) {
            log.error("Upload folder {} does not exists", path);
            return null;
        }

        if (!Files.isDirectory(folder)) {
            log.error("Upload folder {} is not a directory", path);
            return null;
        }
        return folder;
    }
}
