/*
 * Splits scanned PDF files into page ranges by the QR codes printed on them and attaches each
 * range to the package attachment whose barcode matches. Any whole file or range that cannot be
 * placed is collected for a new problem package. Scans come either from the upload folder
 * (execute, which deletes each file once it is handled) or from the attachments of a given package
 * (scanFromPackage). Both paths feed processScan, which reads the codes, keeps those that pass
 * checkBarcode and passes them to processScanWithBarcodes for splitting and attachScan. Failures
 * are gathered as BadScanInfo, and createBadPackage turns each file's batch into one package with
 * the SCAN_PROBLEM status.
 */
package ru.elroro.ecm.eademo.core.scanmanager;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.TimeSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.xml.bind.DatatypeConverter;

import lombok.Data;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.config.EaDemoConfig;
import ru.elroro.ecm.eademo.core.scanmanager.BarcodeSearcher.SearchResult;
import ru.elroro.ecm.eademo.core.scanmanager.PdfFilesUtils.SplitInfo;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.service.DocPackageService;
import ru.elroro.ecm.eademo.service.process.DocPackageProcessService;
import ru.elroro.ecm.eademo.utils.PackageUtils;

@Component("eademo_ScanManagerMBean")
public class ScanManager implements ScanManagerMBean {

    private static final Logger log = LoggerFactory.getLogger(ScanManager.class);

    @Inject
    private EaDemoConfig config;

    @Inject
    private Metadata metadata;

    @Inject
    private TimeSource timeSource;

    @Inject
    protected FileStorageAPI fileStorage;

    @Inject
    protected Persistence persistence;

    @Inject
    private DocPackageProcessService docPackageProcessService;

    @Inject
    private Messages messages;

    @Inject
    protected DocPackageService docPackageService;

    /**
     * Outcome of attaching one slice. OK means the file was stored, DUPLICATE means the matching
     * attachment already had a file, and NOT_FOUND means no undeleted attachment carries the
     * barcode.
     */
    private enum BarcodeAttachResult{
        OK,
        DUPLICATE,
        NOT_FOUND
    }

    @Override
    public void execute() {
        // Files.createDirectory creates only the last path element, so parent folders must already
        // exist. Any failure here stops the run before any scan is read.
        try {
            if (Files.notExists(Paths.get(config.getScanUploadFolder())))
                Files.createDirectory(Paths.get(config.getScanUploadFolder()));

            if (Files.notExists(Paths.get(config.getScanUnidentifiedFolder())))
                Files.createDirectory(Paths.get(config.getScanUnidentifiedFolder()));

        } catch (Exception e) {
            throw new RuntimeException("File system error", e);
        }

        doExecute();
    }

    private void doExecute() {
        try {
            // Files.walk descends into subfolders, and the extension test lowercases the name
            // first, so "A.PDF" is picked up as well as "a.pdf".
            try (Stream<Path> paths = Files.walk(Paths.get(config.getScanUploadFolder()))){
                paths.filter(p ->
                        Files.isRegularFile(p)
                                && FilenameUtils.getExtension(p.getFileName().toString().toLowerCase()).equals("pdf")
                ).forEach(path -> {
                    try {
                        List<BadScanInfo> scanInfos = processScan(path);

                        // A problem package is created only when something in this file could not
                        // be attached; a fully attached scan produces no package.
                        if (scanInfos.size()>0) {
                            createBadPackage(scanInfos);
                        }

                        // The file is deleted after its problems are stored. An exception ends the
                        // forEach, which leaves the failing file and any not yet visited in the
                        // folder.
                        FileUtils.forceDelete(path.toFile());


                    } catch (Exception e) {
                        throw new RuntimeException("ScanManager executed error", e);
                    }
                });
            }
        } catch (Exception e) {
            throw new RuntimeException("ScanManager executed error", e);
        }
    }

    @Override
    public void scanFromPackage(DocPackageModel docPackageModel) {
        // This lookup runs without an explicit transaction; the mapping code is turned into an
        // attachment type code by docPackageService.
        AttachmentType attachmentType = persistence.getEntityManager()
                .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("attachmentType.forScan"))
                .getFirstResult();

        if (attachmentType == null)
            throw new RuntimeException("No mapping for attachmentType.forScan");

        List<PackageAttachment> attachments = docPackageModel.getAttachments();

        if (attachments == null) {
            log.warn("No attachments in package: " + docPackageModel.getId() + " (" + docPackageModel.getPkgNum() + ")");
            return;
        }

        // Attachments are matched by type id, not by object identity, so a separately loaded copy
        // of the type still matches.
        List<PackageAttachment> attachmentsFoScan = attachments.stream()
                .filter(attachment -> attachmentType.getId().equals(attachment.getType().getId()))
                .collect(Collectors.toList());

        if (attachmentsFoScan.isEmpty()) {
            log.warn("No attachments for scan in package: " + docPackageModel.getId() + " (" + docPackageModel.getPkgNum() + ")");
            return;
        }

        // Each attachment is processed on its own, so one package can give rise to several problem
        // packages, one per attachment that has failures.
        attachmentsFoScan.forEach(this::scanAttachment);

    }

    private void scanAttachment(PackageAttachment attachment) {
        if (attachment.getFile() == null)
            throw new RuntimeException("No file in attachment: " + "id=" + attachment.getId());

        try {
            // The whole stored file is loaded into memory and processed under its descriptor name.
            List<BadScanInfo> scanInfos = processScan(attachment.getFile().getName(),fileStorage.loadFile(attachment.getFile()));

            if (scanInfos.size()>0) {
                createBadPackage(scanInfos);
            }

        }catch (Exception e) {
            throw new RuntimeException("Scan attachment error", e );
        }

    }

    private void createBadPackage(List<BadScanInfo> scanInfos) {
        // Every lookup, the new package and all its attachments share this single transaction,
        // which is committed only after PackageUtils.persistDocModel returns.
        try
        (
                Transaction tx = persistence.createTransaction()

        ){
            AttachmentType attachmentType = persistence.getEntityManager()
                    .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                    .setParameter("code", docPackageService.getCodeByMappingCode("attachmentType.barcodeProblem"))
                    .getFirstResult();

            PackageType packageType =  persistence.getEntityManager()
                    .createQuery("select c from eademo_PackageType c where c.code= :code", PackageType.class)
                    .setParameter("code", docPackageService.getCodeByMappingCode("packageType.barcodeProblemPackageType"))
                    .getFirstResult();

            OperationType operationType =  persistence.getEntityManager()
                    .createQuery("select c from eademo_OperationType c where c.code= :code", OperationType.class)
                    .setParameter("code", docPackageService.getCodeByMappingCode("operationType.barcodeProblem"))
                    .getFirstResult();

            Employee initiator = (Employee) persistence.getEntityManager()
                    .createQuery("select e from eademo_Employee e where e.login= :login")
                    .setParameter("login", docPackageService.getCodeByMappingCode("common.userForAutomatisationLogin"))
                    .getFirstResult();

            Department department = (Department) persistence.getEntityManager()
                    .createQuery("select c from eademo_Department c where c.code= :code")
                    .setParameter("code", docPackageService.getCodeByMappingCode("common.systemDepartmentCode"))
                    .getFirstResult();


            // The five lookups all run first and are checked afterwards; the first missing mapping
            // aborts the transaction before any package is built.
            if (attachmentType == null) {
                throw new RuntimeException("No mapping for attachmentType.barcodeProblem");
            }

            if (packageType == null) {
                throw new RuntimeException("No mapping for packageType.barcodeProblemPackageType");
            }

            if (operationType == null) {
                throw new RuntimeException("No mapping for operationType.barcodeProblem");
            }

            if (initiator == null) {
                throw new RuntimeException("No mapping for common.userForAutomatisationLogin");
            }

            if (department == null) {
                throw new RuntimeException("No mapping for common.systemDepartmentCode");
            }

            DocPackageModel docPackageModel = docPackageService.prepareDocPackage(packageType);

            docPackageModel.setOperationType(operationType);
            docPackageModel.setStatus(DocPackageState.SCAN_PROBLEM);
            docPackageModel.setInitiator(initiator);
            docPackageModel.setDepartment(department);

            scanInfos.forEach(scanInfo -> {
                PackageAttachment attachment = metadata.create(PackageAttachment.class);
                attachment.setDocPackageModel(docPackageModel);

                // createFileDescriptor saves the bytes to file storage right away, while the
                // descriptor is written with the package at persistDocModel.
                FileDescriptor descriptor = createFileDescriptor(scanInfo.getFileName(),scanInfo.getContent());

                attachment.setDate(timeSource.now().toLocalDate());
                attachment.setFile(descriptor);
                attachment.setType(attachmentType);
                attachment.setDescription(scanInfo.getDescription());

                docPackageModel.getAttachments().add(attachment);
            });

            PackageUtils.persistDocModel(docPackageModel,persistence.getEntityManager());

            tx.commit();


        } catch (Exception e) {
            throw new RuntimeException("Error on creating bad packages", e);
        }
    }


    private List<BadScanInfo> processScan(Path scanPath) throws IOException {
        String fileName = FilenameUtils.getName(scanPath.toString());
        byte[] fileBytes = IOUtils.toByteArray(scanPath.toUri());

        return processScan(fileName, fileBytes);
    }

    private List<BadScanInfo> processScan(String  fileName, byte[] fileBytes) {

        List<BadScanInfo> badScanInfos = new ArrayList<>();

        BarcodeSearcher searcher = new BarcodeSearcher();

        List<SearchResult> qrCodes = searcher.findQrCodes(fileBytes);

        if(qrCodes == null) {
            badScanInfos.add(new BadScanInfo(fileBytes, fileName, messages.getMessage(this.getClass(),"fileError")));
            return badScanInfos;
        }

        if (qrCodes.isEmpty()) {
            badScanInfos.add(new BadScanInfo(fileBytes, fileName, messages.getMessage(this.getClass(),"noBarcodes")));
            return badScanInfos;
        }

        List<SearchResult> validQrCodes = new ArrayList<>();

        // Pages whose codes all fail checkBarcode are dropped, so their pages end up inside the
        // slice of the previous valid page.
        qrCodes.forEach(searchResult -> {
            List<String> validBarcodes = searchResult.getBarcodes().stream()
                    .filter(this::checkBarcode)
                    .collect(Collectors.toList());

            if (validBarcodes.size()>0) {
                validQrCodes.add(new SearchResult(searchResult.getPageNum(), validBarcodes));
            }
        });

        // No page had a valid code. The message lists every code read, so codes "A" and "B" give
        // "A,B" after the trailing comma is removed.
        if (validQrCodes.isEmpty()) {
            StringBuilder builder = new StringBuilder();

            qrCodes.forEach(sr -> sr.getBarcodes().forEach(b -> {
                builder.append(b);
                builder.append(",");
            }));

            // qrCodes is non-empty here, so at least one code was appended, and this drops the
            // final comma.
            builder.deleteCharAt(builder.length()-1);

            badScanInfos.add(new BadScanInfo(fileBytes, fileName,
                    String.format(messages.getMessage(this.getClass(),"noValidBarcodes"), builder.toString())));
        } else {

            // The fourth argument lists invalid codes that precede the first valid page; they are
            // reported on the leading slice that has no code.
            processScanWithBarcodes(fileBytes, validQrCodes, badScanInfos, getNotValidBarcodesBeforeFirstValid(qrCodes,validQrCodes));
        }

        return badScanInfos;
    }

    /**
     * Example: the first valid code is on page 3 and page 2 read "X", giving "X". The result is
     * null when the first valid code is on page 1 or the earlier pages read no codes.
     */
    private String getNotValidBarcodesBeforeFirstValid(List<SearchResult> qrCodes, List<SearchResult> validQrCodes) {
        int firstValidBarcodePage = validQrCodes.get(0).getPageNum();

        if (firstValidBarcodePage == 1) return null;

        StringBuilder builder = new StringBuilder();

        qrCodes.stream()
                .filter(qr -> qr.getPageNum()<firstValidBarcodePage)
                .forEach(sr ->
                        sr.getBarcodes().forEach(b -> {
                            builder.append(b);
                            builder.append(",");
                        })
                );

        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length()-1);
            return builder.toString();
        }

        return null;
    }

    /**
     * Example: valid codes are on pages 3, 5 and 8. That gives slices 1–2 (no code), 3–4, 5–7 and
     * one starting at page 8. The first slice is reported as a problem and the others go to
     * attachScan.
     */
    private void processScanWithBarcodes(byte[] fileBytes, List<SearchResult> qrCodes, List<BadScanInfo> badScanInfos, String notValidBarcodesStr) {
        List<SplitInfo> splittedInfo = new ArrayList<>();

        boolean withNoCode = false;

        if(qrCodes.get(0).getPageNum()>1) {
            splittedInfo.add(new SplitInfo(1,qrCodes.get(0).getPageNum()-1));
            withNoCode=true;
        }

        for (int i = 0; i < qrCodes.size() - 1; i++) {
            splittedInfo.add(new SplitInfo(qrCodes.get(i).getPageNum(),qrCodes.get(i+1).getPageNum()-1));
        }

        // The last valid page gets a slice with only a start page.
        splittedInfo.add(new SplitInfo(qrCodes.get(qrCodes.size()-1).getPageNum()));

        List<byte[]> splitPdfFiles = PdfFilesUtils.splitPdfFiles(fileBytes, splittedInfo);

        // splitPdfFiles is read in the same order splittedInfo was built. The leading no-code
        // slice, when present, is taken first, then one slice per valid page.
        int splitInfoIndex = 0;

        if (withNoCode) {
            byte[] bytes = splitPdfFiles.get(splitInfoIndex++);

            badScanInfos.add(new BadScanInfo(bytes, "nocode.pdf",
                    notValidBarcodesStr == null
                            ? messages.getMessage(this.getClass(),"noCode")
                            : String.format(messages.getMessage(this.getClass(),"noCodeWithNotValidBarcodes"),notValidBarcodesStr)
            ));
        }

        for(SearchResult qrCode : qrCodes) {
            byte[] bytes = splitPdfFiles.get(splitInfoIndex++);

            // Only the first valid barcode on a page names its slice; any further valid codes on
            // that page are ignored.
            String barcode = qrCode.getBarcodes().get(0);

            String fileName = barcode + ".pdf";

            BarcodeAttachResult result = attachScan(barcode, bytes,fileName);

            // OK adds nothing; only DUPLICATE and NOT_FOUND slices are kept, with the barcode in
            // the file name.
            switch (result) {
                case DUPLICATE:
                    badScanInfos.add(new BadScanInfo(bytes, barcode + "_duplicate.pdf",
                            messages.getMessage(this.getClass(),"duplicate")));
                    break;
                case NOT_FOUND:
                    badScanInfos.add(new BadScanInfo(bytes, barcode + "_not_found.pdf",
                            messages.getMessage(this.getClass(),"noAttachmentFound")));
                    break;
            }
        }
    }

    /**
     * The early returns leave the try block without commit, so the transaction closes uncommitted
     * and nothing is written for NOT_FOUND or DUPLICATE.
     */
    private BarcodeAttachResult attachScan(String barcode, byte[] bytes, String fileName) {
        try
        (
            Transaction tx = persistence.createTransaction();
        )
        {
            EntityManager em =  persistence.getEntityManager();

            PackageAttachment packageAttachment = em.createQuery("select a from eademo_PackageAttachment a where a.barcode = :barcode and a.deleteTs is null",PackageAttachment.class)
                    .setParameter("barcode",barcode)
                    .setViewName("load")
                    .getFirstResult();

            if (packageAttachment == null) return BarcodeAttachResult.NOT_FOUND;
            if (packageAttachment.getFile() != null) return BarcodeAttachResult.DUPLICATE;

            // The bytes reach file storage here, before the entity changes are committed below.
            packageAttachment.setFile(createFileDescriptor(fileName, bytes));

            em.persist(packageAttachment);
            em.persist(packageAttachment.getFile());

            // The package is reloaded with the "edit" view so that the process service sees it
            // with the new file attached before choosing a next state.
            DocPackageModel packageModel = em.reload(packageAttachment.getDocPackageModel(),  "edit");

            String nextState = docPackageProcessService.getNextStateIfPossible(packageModel);

            if (nextState != null) {
                packageModel.setProcessTransition(nextState);
                em.persist(packageModel);
            }

            // One commit saves the attachment, its file descriptor and any state transition
            // together.
            tx.commit();
        }

        return BarcodeAttachResult.OK;
    }

    @Override
    public boolean checkBarcode(String barcode) {
        // A barcode has the form prefix + number + four-character verify code; a code without the
        // configured prefix is never valid.
        if (!barcode.startsWith(config.getScanQrCodePrefix())) return false;

        // When the key check is disabled, the prefix alone makes a code valid.
        if (config.getScanQrCodeKeyCheckDisabled()) return true;

        // too short to hold a number and a 4-char verify code
        if (barcode.length() < config.getScanQrCodePrefix().length() + 4) return false;

        // Example: prefix "P" and barcode "P00123ABCD" give number "00123" and verify code "ABCD".
        String number = barcode.substring(config.getScanQrCodePrefix().length(), barcode.length()-4);
        String verifyCode = barcode.substring(barcode.length()-4);

        if (!checkNumber(number, verifyCode)) {
            // A second try uses the number without leading zeros. The lookahead keeps one
            // character, so "00123" becomes "123" and "000" becomes "0".
            number = number.replaceFirst("^0+(?!$)", "");
            return checkNumber(number,verifyCode);
        }
        return true;
    }

    /**
     * Hashes prefix + number + configured key with MD5 and takes hex characters 4, 9, 19 and 24 of
     * the 32. The result is compared with the verify code ignoring case. getBytes uses the
     * platform default charset.
     */
    private boolean checkNumber(String number, String verifyCode){
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            md.update((config.getScanQrCodePrefix() + number + config.getScanQrCodeKey()).getBytes());

            byte[] digest = md.digest();
            String hash = DatatypeConverter.printHexBinary(digest).toUpperCase();

            String code = String.valueOf(hash.charAt(4))+hash.charAt(9)+hash.charAt(19)+hash.charAt(24);

            return verifyCode.toLowerCase().equals(code.toLowerCase());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("System error. No MD5 available", e);
        }
    }

    /**
     * The extension is taken from the name, so "X_duplicate.pdf" gives "pdf". Callers must persist
     * the returned descriptor or the object that references it.
     */
    private FileDescriptor createFileDescriptor(String fileName, byte[] bytes) {
        FileDescriptor descriptor = metadata.create(FileDescriptor.class);

        descriptor.setCreateDate(timeSource.currentTimestamp());
        descriptor.setName(fileName);
        descriptor.setExtension(FilenameUtils.getExtension(fileName));
        descriptor.setSize((long) bytes.length);

        try {
            fileStorage.saveFile(descriptor,bytes);
        } catch (FileStorageException e) {
            throw new RuntimeException("File Storage error", e);
        }

        return descriptor;
    }

    /**
     * File with errors
     */
    @Data
    private static class BadScanInfo {
        /**
         * Holds the bytes of either the whole scan or one slice, the name the problem attachment
         * will get, and the localized reason used as its description.
         */
        private byte[] content;
        private String fileName;
        private String description;

        public BadScanInfo(byte[] content, String fileName, String description) {
            this.content = content;
            this.fileName = fileName;
            this.description = description;
        }
    }
}
