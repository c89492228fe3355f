/*
 * Tests the bank-client upload end to end and part by part. A zip in the upload folder is
 * unpacked, each PDF page is read by an extractor chosen from the file name, each result becomes
 * an upload entry, and the package creator turns the entries into draft packages with attachments.
 * Setup points the upload and broken-archive folders at JUnit temporary folders through system
 * properties, resets the application mapping config, creates any missing reference data that the
 * mapping names, and adds three accounts for a client number of the test's own. Expected codes are
 * resolved through the mapping with code(), and the PDFs are built here with PDFBox, with one list
 * of text lines per page, so the extractors read real text.
 */
package ru.elroro.ecm.eademo.service.upload;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.security.entity.User;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Account;
import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Bank;
import ru.elroro.ecm.eademo.entity.Currency;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageRelation;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.service.DocPackageService;
import ru.elroro.ecm.eademo.service.upload.extractors.pdf.IncomingPaymentsPdfFileExtractor;

import static org.junit.jupiter.api.Assertions.*;

/** The bank-client upload: statements in the upload folder become payment packages (J13, J14). */
class UploadProcessingServiceTest {

    /**
     * Message pack of the upload messages that the descriptions are compared with.
     */
    private static final String PACK = "ru.elroro.ecm.eademo.service.upload";
    /**
     * Console command that runs one processing pass over the upload folder.
     */
    private static final String PROCESS = "call eademo_UploadProcessingService process";

    @TempDir
    Path uploadFolder;

    @TempDir
    Path brokenFolder;

    /** The bank-client number of this test's customer: its accounts, file names and packages. */
    private String client;

    @BeforeEach
    void setUp() {
        Program.get();
        // The folders are given as system properties, set before processing runs and cleared in
        // tearDown.
        System.setProperty("eademo.client-bank.uploadFolder", uploadFolder.toString());
        System.setProperty("eademo.client-bank.brokenArchiveFolder", brokenFolder.toString());
        // Resets the mapping to the shipped one, so code() resolves the codes that the shipped
        // mapping names.
        assertEquals("Done", Program.get().execute("call eademo_ExtDeployerMBean updateApplicationMappingConfigFromDefault"));
        // The nanosecond clock gives each test its own client number, so queries by client id find
        // only this test's accounts and packages.
        client = String.valueOf(System.nanoTime());
        Program.inTransaction(em -> {
            referenceData(em);
            Bank bank = em.createQuery("select b from eademo_Bank b where b.code = :code", Bank.class)
                    .setParameter("code", code("common.systemMainBankCode")).getFirstResult();
            // Three accounts of the client at the main bank: code 001 in RUB, code 02 in USD, and
            // code 03 in USD under the number fcyAccountNo(), which the transfer order text names.
            account(em, bank, "001", "40702810" + client, currency(em, "RUB"));
            account(em, bank, "02", "40702840" + client, currency(em, "USD"));
            account(em, bank, "03", fcyAccountNo(), currency(em, "USD"));
            return null;
        });
    }

    @AfterEach
    void tearDown() {
        // Cleared so the temporary folders, deleted after the test, are not used by later code.
        System.clearProperty("eademo.client-bank.uploadFolder");
        System.clearProperty("eademo.client-bank.brokenArchiveFolder");
    }

    @Test
    void zipOfBankStatementsBecomesOnePackagePerPayment() throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        // File names follow date_client_accountCode_kind.pdf; the client and the account code pick
        // the account that the package gets.
        files.put("5.3.2024_" + client + "_001_Incoming_Payments.pdf",
                pdf(paymentOrder("ПЛАТЕЖНОЕ ПОРУЧЕНИЕ", "42", "05.03.2024", "1500-00", "7701234567")));
        files.put("5.3.2024_" + client + "_001_Outgoing_Payments.pdf",
                pdf(paymentOrder("ПЛАТЕЖНОЕ ПОРУЧЕНИЕ", "17", "06.03.2024", "2500-50", "7709876543"),
                        paymentOrder("ИНКАССОВОЕ ПОРУЧЕНИЕ", "7", "07.03.2024", "300-00", "7705555555")));
        // Credit advices give packages, debit advices don't; files of RUB account codes are skipped.
        files.put("5.3.2024_" + client + "_02_Advices.pdf",
                pdf(advice("КРЕДИТОВОЕ АВИЗО", "OP123", "ЗАЧИСЛЕННАЯ СУММА: USD 1,234.50"),
                        advice("ДЕБЕТОВОЕ АВИЗО", "OP124", "СУММА КОМИССИИ: USD 10.00")));
        files.put("5.3.2024_" + client + "_01_Advices.pdf",
                pdf(advice("КРЕДИТОВОЕ АВИЗО", "OP999", "ЗАЧИСЛЕННАЯ СУММА: RUB 99.00")));
        // Only the transfer order pages of an FCY file give packages.
        files.put("5.3.2024_" + client + "_FCYs.pdf", pdf(transferOrder("98765", "5,000.00"), List.of("SWIFT MT103")));
        // Written as a single zip, which the pass must unpack and then remove.
        Path zip = Files.write(uploadFolder.resolve("statements-" + client + ".zip"), zip(files));

        assertEquals(UploadProcessingService.SUCCESS, Program.get().execute(PROCESS));

        assertFalse(Files.exists(zip));
        Program.inTransaction(em -> {
            Map<String, DocPackageModel> packages = packagesOfClient(em).stream()
                    .collect(Collectors.toMap(DocPackageModel::getMainDocumentNum, Function.identity()));
            // Five packages keyed by main document number; OP124, a debit advice, gives none, and
            // neither does OP999 from the file of account code 01.
            assertEquals(Set.of("42", "17", "7", "OP123", "98765"), packages.keySet());
            assertPackage(packages.get("42"), "packageType.incomingPaymentPackageType", "operationType.incomingPayment",
                    "attachmentType.incomingPayment", "001", "RUB", "1500.00", "20240305_42_7701234567_ipr.pdf");
            assertPackage(packages.get("17"), "packageType.outgoingPaymentPackageType", "operationType.outgoingPayment",
                    "attachmentType.outgoingPayment", "001", "RUB", "2500.50", "20240306_17_opr.pdf");
            assertPackage(packages.get("7"), "packageType.outgoingPaymentPackageType", "operationType.outgoingPayment",
                    "attachmentType.outgoingIncPayment", "001", "RUB", "300.00", "20240307_7_7705555555_oir.pdf");
            assertPackage(packages.get("OP123"), "packageType.advicePackageType", "operationType.advice",
                    "attachmentType.advice", "02", "USD", "1234.50", "20240305_OP123_ipr.pdf");
            assertPackage(packages.get("98765"), "packageType.internationalTransferPackageType", "operationType.internationalTransfer",
                    "attachmentType.internationalTransfer", "03", "USD", "5000.00", "20240305_98765_ofc.pdf");
            // The package date comes from the order's own date, 06.03.2024, not from the 5.3.2024
            // in the file name.
            assertEquals(LocalDate.of(2024, 3, 6), packages.get("17").getPkgDate());
            packages.values().forEach(p -> {
                assertEquals(DocPackageState.DRAFT, p.getStatus());
                assertEquals(code("common.systemMainBankCode"), p.getBank().getCode());
                assertEquals(code("common.financeTreasuryDepartmentCode"), p.getDepartment().getCode());
                assertEquals(code("common.userForAutomatisationLogin"), p.getInitiator().getLogin());
            });
            return null;
        });
    }

    @Test
    void incomingPaymentsExtractorReadsEachPageOfTheFilesItsPatternNames() throws IOException {
        // Two pages: the first is a full payment order, while the second has no date line under
        // its number.
        byte[] pdf = pdf(paymentOrder("ПЛАТЕЖНОЕ ПОРУЧЕНИЕ", "42", "05.03.2024", "1500-00", "7701234567"),
                List.of("ПЛАТЕЖНОЕ ПОРУЧЕНИЕ № 43", "Сумма 10-00", "ИНН 7701234567"));
        String name = "1.2.2024_" + client + "_001_Incoming_Payments.pdf";

        // Two files with the same pages, the second under account code 002.
        List<UploadPackage> result = Program.bean(IncomingPaymentsPdfFileExtractor.class).extract(List.of(
                new FileEntry(name, pdf),
                new FileEntry("1.2.2024_" + client + "_002_Incoming_Payments.pdf", pdf)));

        // Only the first file yields entries: both results carry the first file's data, account
        // 001 and its name, and there are two results in all.
        assertEquals(2, result.size());
        UploadPackage payment = result.get(0);
        assertEquals(UploadPackageType.INCOMING_PAYMENTS, payment.getType());
        assertEquals(LocalDate.of(2024, 3, 5), payment.getDate());
        assertEquals(0, new BigDecimal("1500.00").compareTo(payment.getAmount()));
        assertEquals(client, payment.getClientId());
        assertEquals("001", payment.getAccountCode());
        // The extracted document is renamed after the payment and holds just its own page.
        assertEquals("20240305_42_7701234567_ipr.pdf", payment.getDocuments().get(0).getName());
        assertEquals(1, pageCount(payment.getDocuments().get(0).getBytes()));

        UploadPackage incorrect = result.get(1);
        assertEquals(UploadPackageType.INCORRECT, incorrect.getType());
        // The unreadable page is kept under the source file name as a one-page PDF, with a message
        // whose argument is 1.
        assertEquals(name, incorrect.getDocuments().get(0).getName());
        assertEquals(1, pageCount(incorrect.getDocuments().get(0).getBytes()));
        assertEquals(Program.bean(Messages.class).formatMessage(PACK, "Upload.unableExtractDate", 1), incorrect.getDescription());
    }

    @Test
    void packageCreatorMakesAPackageOfEachEntryByItsTypeWithTheAccountFound() {
        // Entries are built through the factory, as the extractors build them, and go straight to
        // the creator without any file or folder.
        UploadPackageFactory factory = Program.bean(UploadPackageFactory.class);
        LocalDate date = LocalDate.of(2024, 3, 5);
        List<UploadPackage> data = new ArrayList<>(List.of(
                factory.createIncoming(date, new BigDecimal("10.00"), client, "001", document("1", "ipr")),
                factory.createOutgoing(date, new BigDecimal("20.00"), client, "001", document("2", "opr")),
                factory.createCashOrder(date, new BigDecimal("30.00"), client, "001", document("3", "oir")),
                factory.createAdvice(AdviseType.CREDIT, date, new BigDecimal("40.00"), client, "02", document("4", "ipr")),
                factory.createInternationalFundsTransfer(date, new BigDecimal("50.00"), client, fcyAccountNo(), document("5", "ofc")),
                factory.createIncoming(date, new BigDecimal("60.00"), null, "001", document("6", "ipr")),
                factory.createZip(List.of(new FileEntry("statements-" + client + ".zip", new byte[]{1})), null)));

        Program.inTransaction(em -> {
            Program.bean(PackageCreator.class).createPackages(data);
            return null;
        });

        Messages messages = Program.bean(Messages.class);
        Program.inTransaction(em -> {
            Map<String, PackageAttachment> attachments = em.createQuery(
                    "select a from eademo_PackageAttachment a where a.file.name like :name", PackageAttachment.class)
                    .setParameter("name", "%" + client + "%").getResultList().stream()
                    .collect(Collectors.toMap(PackageAttachment::getNumber, Function.identity()));
            // One package per entry; the archive itself makes none.
            assertEquals(Set.of("1", "2", "3", "4", "5", "6"), attachments.keySet());
            // The cash order entry "3" gets the outgoing package type and the outgoingIncPayment
            // attachment type.
            assertEquals(code("packageType.outgoingPaymentPackageType"), attachments.get("3").getDocPackageModel().getPkgType().getCode());
            assertEquals(code("attachmentType.outgoingIncPayment"), attachments.get("3").getType().getCode());
            assertEquals(code("packageType.advicePackageType"), attachments.get("4").getDocPackageModel().getPkgType().getCode());
            // International transfers find the account by number, the others by code.
            assertEquals("03", attachments.get("5").getDocPackageModel().getAccount().getCode());
            assertEquals("02", attachments.get("4").getDocPackageModel().getAccount().getCode());
            assertEquals("USD", attachments.get("4").getDocPackageModel().getCurrency().getCode());
            attachments.values().forEach(a -> {
                // Every attachment here is INCORRECT and carries its package's amount, compared
                // with the scale ignored.
                assertEquals(AttachmentStatus.INCORRECT, a.getStatus());
                assertEquals(0, a.getAmount().compareTo(a.getDocPackageModel().getAmount()));
            });
            // The first entry's description is an empty string, not null.
            assertEquals("", attachments.get("1").getDescription());
            // An entry without a client id gets no account, and its attachment says what is missing.
            assertNull(attachments.get("6").getDocPackageModel().getAccount());
            assertEquals(messages.formatMessage(PACK, "Upload.attrNotFound", messages.getMessage(Account.class, "Account.clientId")),
                    attachments.get("6").getDescription());
            return null;
        });
    }

    @Test
    void zipWithAnUnreadablePageBecomesAReviewPackageWhoseRetryLinksTheNewPackages() throws IOException {
        // The incoming file has an unreadable second page, while the outgoing file is fully
        // readable.
        String incomingName = "5.3.2024_" + client + "_001_Incoming_Payments.pdf";
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put(incomingName, pdf(paymentOrder("ПЛАТЕЖНОЕ ПОРУЧЕНИЕ", "42", "05.03.2024", "1500-00", "7701234567"),
                List.of("ПЛАТЕЖНОЕ ПОРУЧЕНИЕ № 43", "Сумма 10-00", "ИНН 7701234567")));
        files.put("5.3.2024_" + client + "_001_Outgoing_Payments.pdf",
                pdf(paymentOrder("ПЛАТЕЖНОЕ ПОРУЧЕНИЕ", "17", "06.03.2024", "2500-50", "7709876543")));
        String zipName = "statements-" + client + ".zip";
        Files.write(uploadFolder.resolve(zipName), zip(files));

        // SUCCESS even though one page could not be read.
        assertEquals(UploadProcessingService.SUCCESS, Program.get().execute(PROCESS));

        Object reviewId = Program.inTransaction(em -> {
            // No client package is made, not even for the readable pages, because the whole zip
            // goes into one review package.
            assertTrue(packagesOfClient(em).isEmpty());
            DocPackageModel review = em.createQuery(
                    "select a.docPackageModel from eademo_PackageAttachment a where a.file.name = :name", DocPackageModel.class)
                    .setParameter("name", zipName).getSingleResult();
            assertEquals(DocPackageState.IMPORT_FOR_REVIEW, review.getStatus());
            assertEquals(code("packageType.bankClientIncorrectPackageType"), review.getPkgType().getCode());
            assertEquals(code("operationType.bankClientIncorrect"), review.getOperationType().getCode());
            assertEquals(code("common.systemDepartmentCode"), review.getDepartment().getCode());
            Map<String, PackageAttachment> attachments = review.getAttachments().stream()
                    .collect(Collectors.toMap(a -> a.getFile().getName(), Function.identity()));
            // The review package holds the zip and the file with the unreadable page, both as
            // INCORRECT attachments of the review attachment type.
            assertEquals(Set.of(incomingName, zipName), attachments.keySet());
            attachments.values().forEach(a -> {
                assertEquals(AttachmentStatus.INCORRECT, a.getStatus());
                assertEquals(code("attachmentType.bankClientIncorrect"), a.getType().getCode());
            });
            assertEquals(Program.bean(Messages.class).formatMessage(PACK, "Upload.unableExtractDate", 1),
                    attachments.get(incomingName).getDescription());
            return review.getId();
        });

        // The business admin retries the import from the package card.
        DataManager dataManager = Program.bean(DataManager.class);
        DocPackageModel review = dataManager.load(DocPackageModel.class).id(reviewId).view("edit").one();
        // Setting this transition and committing through DataManager is what starts the retry.
        review.setProcessTransition("toUpload");
        dataManager.commit(review);

        Program.inTransaction(em -> {
            DocPackageModel retried = em.find(DocPackageModel.class, reviewId);
            // After the retry the review package is VERIFIED and its transition field is cleared.
            assertEquals(DocPackageState.VERIFIED, retried.getStatus());
            assertNull(retried.getProcessTransition());
            // The unreadable page is attached already, so it is not attached again.
            assertEquals(2, retried.getAttachments().size());
            List<DocPackageModel> created = packagesOfClient(em);
            // The retry makes the packages of the readable pages, 42 and 17.
            assertEquals(Set.of("42", "17"), created.stream().map(DocPackageModel::getMainDocumentNum).collect(Collectors.toSet()));
            List<PackageRelation> relations = em.createQuery(
                    "select r from eademo_PackageRelation r where r.child.id = :id", PackageRelation.class)
                    .setParameter("id", reviewId).getResultList();
            // Each new package is linked as parent of the review package, with the review
            // package's type as the relation type.
            assertEquals(Set.copyOf(created), relations.stream().map(PackageRelation::getParent).collect(Collectors.toSet()));
            relations.forEach(r -> assertEquals(retried.getPkgType(), r.getRelationType()));
            return null;
        });
    }

    @Test
    void fileThatIsNotAZipGoesToTheBrokenArchiveFolder() throws IOException {
        String name = "statements-" + client + ".zip";
        // Plain text saved under a .zip name.
        Files.writeString(uploadFolder.resolve(name), "not an archive");

        // The pass returns ERROR.
        assertEquals(UploadProcessingService.ERROR, Program.get().execute(PROCESS));

        assertFalse(Files.exists(uploadFolder.resolve(name)));
        // Moved unchanged, under the same name, into the broken-archive folder.
        assertEquals("not an archive", Files.readString(brokenFolder.resolve(name)));
    }

    private void assertPackage(DocPackageModel pkg, String packageType, String operationType, String attachmentType,
                               String accountCode, String currency, String amount, String fileName) {
        assertEquals(code(packageType), pkg.getPkgType().getCode());
        assertEquals(code(operationType), pkg.getOperationType().getCode());
        assertEquals(accountCode, pkg.getAccount().getCode());
        assertEquals(currency, pkg.getCurrency().getCode());
        // Compared with compareTo so the scale does not matter, for example 1500.00 against
        // 1500.0.
        assertEquals(0, new BigDecimal(amount).compareTo(pkg.getAmount()));
        // Each package here holds exactly one attachment.
        assertEquals(1, pkg.getAttachments().size());
        PackageAttachment attachment = pkg.getAttachments().get(0);
        assertEquals(code(attachmentType), attachment.getType().getCode());
        assertEquals(fileName, attachment.getFile().getName());
    }

    private List<DocPackageModel> packagesOfClient(EntityManager em) {
        // Finds packages through their account's client id, which only this test's accounts carry.
        return em.createQuery("select p from eademo_DocPackageModel p where p.account.clientId = :client", DocPackageModel.class)
                .setParameter("client", client).getResultList();
    }

    private String fcyAccountNo() {
        // Used both for account 03 and inside the transfer order text, so the transfer's account
        // is found by this number.
        return "40702978" + client;
    }

    private List<FileEntry> document(String number, String kind) {
        // The file name includes the client number, which the creator test's query filters on; the
        // content is a single byte.
        return List.of(new FileEntry("20240305_" + number + "_" + client + "_" + kind + ".pdf", new byte[]{1}));
    }

    private static String code(String mappingCode) {
        // Turns a mapping key such as "packageType.advicePackageType" into the code that the
        // mapping gives it.
        return Program.bean(DocPackageService.class).getCodeByMappingCode(mappingCode);
    }

    /** The package, operation and attachment types, bank, departments and initiator that the mapping names. */
    private static void referenceData(EntityManager em) {
        // Each type is created only when no row with the mapped code exists, so repeated setUp
        // calls add nothing twice.
        for (String key : List.of("incomingPaymentPackageType", "outgoingPaymentPackageType", "advicePackageType",
                "internationalTransferPackageType", "bankClientIncorrectPackageType")) {
            if (find(em, "eademo_PackageType", "packageType." + key) == null) {
                PackageType type = new PackageType();
                type.setCode(code("packageType." + key));
                type.setName(key);
                em.persist(type);
            }
        }
        for (String key : List.of("incomingPayment", "outgoingPayment", "advice", "internationalTransfer", "bankClientIncorrect")) {
            if (find(em, "eademo_OperationType", "operationType." + key) == null) {
                OperationType type = new OperationType();
                type.setCode(code("operationType." + key));
                type.setName(key);
                em.persist(type);
            }
        }
        for (String key : List.of("incomingPayment", "outgoingPayment", "outgoingIncPayment", "advice",
                "internationalTransfer", "bankClientIncorrect")) {
            if (find(em, "eademo_AttachmentType", "attachmentType." + key) == null) {
                AttachmentType type = new AttachmentType();
                type.setCode(code("attachmentType." + key));
                type.setName(key);
                em.persist(type);
            }
        }
        if (find(em, "eademo_Bank", "common.systemMainBankCode") == null) {
            Bank bank = new Bank();
            bank.setCode(code("common.systemMainBankCode"));
            bank.setName("Main bank");
            em.persist(bank);
        }
        Department system = null;
        // The loop order matters: system ends as the systemDepartmentCode department, which
        // becomes the initiator's main department.
        for (String key : List.of("financeTreasuryDepartmentCode", "systemDepartmentCode")) {
            Department department = (Department) find(em, "eademo_Department", "common." + key);
            if (department == null) {
                department = new Department();
                department.setCode(code("common." + key));
                department.setName(key);
                em.persist(department);
            }
            system = department;
        }
        String login = code("common.userForAutomatisationLogin");
        // The initiator employee is created only when no employee has the automation login.
        if (em.createQuery("select e from eademo_Employee e where e.login = :login", Employee.class)
                .setParameter("login", login).getFirstResult() == null) {
            Employee initiator = new Employee();
            initiator.setLogin(login);
            // getSingleResult needs exactly one user with that login already in the database and
            // throws otherwise.
            initiator.setUser(em.createQuery("select u from sec$User u where u.login = :login", User.class)
                    .setParameter("login", login).getSingleResult());
            EmployeeDepartment link = new EmployeeDepartment();
            link.setEmployee(initiator);
            link.setDepartment(system);
            link.setMain(true);
            em.persist(link);
            initiator.setDepartments(new ArrayList<>(List.of(link)));
            em.persist(initiator);
        }
    }

    private static Object find(EntityManager em, String entityName, String mappingCode) {
        // Builds the query from the entity name given and returns the first row with the mapped
        // code, or null.
        return em.createQuery("select e from " + entityName + " e where e.code = :code")
                .setParameter("code", code(mappingCode)).getFirstResult();
    }

    private static Currency currency(EntityManager em, String code) {
        // Find or create, so tests share one currency per code.
        Currency currency = em.createQuery("select c from eademo_Currency c where c.code = :code", Currency.class)
                .setParameter("code", code).getFirstResult();
        if (currency == null) {
            currency = new Currency();
            currency.setCode(code);
            currency.setName(code);
            em.persist(currency);
        }
        return currency;
    }

    private void account(EntityManager em, Bank bank, String code, String num, Currency currency) {
        Account account = new Account();
        // The client id ties the account to this test's entries.
        account.setClientId(client);
        account.setCode(code);
        account.setNum(num);
        account.setBank(bank);
        account.setCurrency(currency);
        em.persist(account);
    }

    /** A payment or collection order (form 0401060): the date of receipt stands above its label. */
    private static List<String> paymentOrder(String title, String number, String date, String amount, String inn) {
        // Five lines: the title with the number, the date, the receipt label below it, the amount
        // with a hyphen as decimal mark, and the INN.
        return List.of(title + " № " + number, date, "Поступ. в банк плат.", "Сумма " + amount, "ИНН " + inn);
    }

    private static List<String> advice(String title, String operation, String amountLine) {
        // The operation date is 05.03.2024 in every advice, and the amount line carries the
        // currency and the amount.
        return List.of(title, "НОМЕР ОПЕРАЦИИ: " + operation, "ДАТА ОПЕРАЦИИ: 05.03.2024", amountLine);
    }

    private List<String> transferOrder(String reference, String amount) {
        // The applicant account line holds fcyAccountNo() after a slash, and the amount line ends
        // with the currency.
        return List.of("ПОРУЧЕНИЕ НА ОСУЩЕСТВЛЕНИЕ МЕЖДУНАРОДНОГО ПЛАТЕЖА", "Дата / Date 05.03.2024", "Ref. " + reference,
                "Номер счета клиента / Applicant's a/c", "123 / " + fcyAccountNo(),
                "Валюта и сумма / Currency and amount", amount + " USD");
    }

    /** A PDF with a page for each list of lines, written from the top in a font that has Cyrillic. */
    @SafeVarargs
    private static byte[] pdf(List<String>... pages) throws IOException {
        try (PDDocument document = new PDDocument()) {
            // A TrueType font from PDFBox's bundled resources is embedded in the document, since
            // the lines are Cyrillic.
            PDFont font = PDType0Font.load(document,
                    PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
            for (List<String> lines : Arrays.asList(pages)) {
                // Each list of lines gives one A4 page.
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                // The content stream is closed before the next page and before the document is
                // saved.
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(font, 10);
                    content.setLeading(12);
                    // Text starts 50 points from the left and 780 from the bottom, near the top of
                    // the 842-point A4 page, and each newLine moves down by the 12-point leading.
                    content.newLineAtOffset(50, 780);
                    for (String line : lines) {
                        content.showText(line);
                        content.newLine();
                    }
                    content.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static int pageCount(byte[] pdf) {
        // The IOException is made unchecked so the helper can be used directly in assertions.
        try (PDDocument document = PDDocument.load(pdf)) {
            return document.getNumberOfPages();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                // Entries are written in the map's iteration order, and callers pass a
                // LinkedHashMap so this is insertion order.
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        // The bytes are taken only after the try block closes the ZipOutputStream, which writes
        // the zip's central directory.
        return out.toByteArray();
    }
}
