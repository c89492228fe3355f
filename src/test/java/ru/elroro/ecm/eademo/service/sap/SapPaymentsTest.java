/*
 * Drives the SAP payments MBean through the console command. uploadPayments reads pipe-delimited
 * payment tables from a folder into SapPayment rows, and updatePackages matches stored payments to
 * draft packages by mapping rules kept in an application JSON config. Payment files are built here
 * line by line in Windows-1251 under the JUnit temporary folder, and the folder setting points at
 * that folder only while the work runs. Each matching test makes a draft package with its own
 * package type, currency and main document number, and edits the shipped first rule to name them,
 * so only that test's package and payments fit. Random codes keep the rows of different tests and
 * runs apart.
 */
package ru.elroro.ecm.eademo.service.sap;

import com.google.gson.Gson;
import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.entity.Config;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import ru.elroro.ecm.eademo.service.process.PackageFixture;
import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.config.EaDemoConfig;
import ru.elroro.ecm.eademo.entity.Account;
import ru.elroro.ecm.eademo.entity.ApplicatonJsonConfig;
import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Bank;
import ru.elroro.ecm.eademo.entity.Contractor;
import ru.elroro.ecm.eademo.entity.Currency;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.SapDocument;
import ru.elroro.ecm.eademo.entity.SapPayment;

import static org.junit.jupiter.api.Assertions.*;

/** SAP payments (SapPaymentsMBean): loading payment files and matching payments to draft packages. */
class SapPaymentsTest {

    /**
     * Files are written in this Cyrillic code page, so the loader has to read them in it for the
     * vendor name to come back as written.
     */
    private static final Charset WINDOWS_1251 = Charset.forName("Windows-1251");
    /**
     * A rule line of 120 dashes, used above and below the header and after the last row.
     */
    private static final String DASHES = "-".repeat(120);
    /**
     * The header row: ten column titles, each padded and bounded by pipes in the same way as the
     * data rows.
     */
    private static final String HEADER = "|Счёт ГК |ВД|Документ  |Дата пров.|Год |Пост./клиент|Ссылка        "
            + "|Сторно    |       Сумма|Дата ввода|";

    /**
     * A new folder for each test, removed by JUnit afterwards.
     */
    @TempDir
    Path folder;

    /** Runs the work with eademo.sap.payments.folder pointed at the temporary folder by a SYS_CONFIG row. */
    private <T> T withPaymentsFolder(Supplier<T> work) {
        Program.get();
        // Committed in its own transaction before work runs, so the MBean sees the folder.
        UUID configId = Program.inTransaction(em -> {
            Config config = new Config();
            config.setName(EaDemoConfig.SAP_PAYMENTS_FOLDER);
            config.setValue(folder.toString());
            em.persist(config);
            return config.getId();
        });
        try {
            return work.get();
        } finally {
            // Removed in finally, even when work throws, so no later test reads a folder that no
            // longer exists.
            Program.inTransaction(em -> {
                em.remove(em.find(Config.class, configId));
                return null;
            });
        }
    }

    private static String row(String... cells) {
        // Wraps the cells in pipes, so row("a", "b") gives "|a|b|".
        return "|" + String.join("|", cells) + "|";
    }

    private Path paymentFile(LocalDate date, String... rows) throws Exception {
        // The name carries the date as yyyyMMdd, so 2023-05-17 gives sap01_20230517.txt; the
        // upload test relies on this date to tell past files from today's.
        Path file = folder.resolve("sap01_" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + ".txt");
        // The title line, an empty line and the header between two rules come before the rows, and
        // one more rule closes the table.
        List<String> lines = new java.util.ArrayList<>(Arrays.asList("Выписка по счетам ГК", "", DASHES, HEADER, DASHES));
        lines.addAll(Arrays.asList(rows));
        lines.add(DASHES);
        Files.write(file, lines, WINDOWS_1251);
        return file;
    }

    private static List<SapPayment> payments(String referencePrefix) {
        // The reference prefix picks out this test's rows only, and ordering by document number
        // makes index 0 the row numbered 1400000001.
        return Program.inTransaction(em -> em.createQuery(
                "select p from eademo_SapPayment p where p.reference like :ref order by p.documentNumber", SapPayment.class)
                .setParameter("ref", referencePrefix + "%")
                .getResultList());
    }

    @Test
    void uploadLoadsPastPaymentFilesAndSkipsMalformedRows() throws Exception {
        String code = UUID.randomUUID().toString().substring(0, 8);
        // Yesterday's file holds two full rows and a third row with only four cells, which must be
        // skipped without failing the file.
        Path past = paymentFile(LocalDate.now().minusDays(1),
                row("51100000", "DZ", "1400000001", "15.05.2023", "2023", "ООО Ромашка ", "R" + code + "-1",
                        "          ", "  1 234,50-", "16.05.2023"),
                row("51100000", "KZ", "1400000002", "15.05.2023", "2023", "V100        ", "R" + code + "-2",
                        "1500000009", "     99,00", "17.05.2023"),
                row("51100000", "KZ", "1400000003", "R" + code + "-3"));
        // Today's file, which the upload leaves alone, so its row -4 is never stored.
        Path today = paymentFile(LocalDate.now(),
                row("51100000", "DZ", "1400000004", "15.05.2023", "2023", "V100", "R" + code + "-4", " ", "1,00", "16.05.2023"));

        // The result is SUCCESS even though one row is malformed, because that row is only
        // skipped.
        assertEquals("SUCCESS", withPaymentsFolder(() -> Program.get().execute("call eademo_SapPaymentsMBean uploadPayments")));

        List<SapPayment> loaded = payments("R" + code);
        // Only rows -1 and -2 are stored: -3 is malformed and -4 sits in today's file.
        assertEquals(2, loaded.size());
        SapPayment first = loaded.get(0);
        assertEquals("51100000", first.getGlAccount());
        assertEquals("DZ", first.getDocumentType());
        assertEquals("1400000001", first.getDocumentNumber());
        assertEquals(LocalDate.of(2023, 5, 15), first.getPostingDate());
        assertEquals(2023, first.getYear());
        // Trailing spaces of the cell are trimmed.
        assertEquals("ООО Ромашка", first.getVendorCustomer());
        // A blank reversal cell is stored as an empty string, not as null.
        assertEquals("", first.getReversedWith());
        // "  1 234,50-" gives -1234.50: the spaces are dropped, the comma is the decimal mark and
        // the trailing minus makes the amount negative.
        assertEquals(new BigDecimal("-1234.50"), first.getAmount());
        assertEquals(LocalDate.of(2023, 5, 16), first.getEntryDate());
        // Freshly loaded payments are not bound to any package.
        assertNull(first.getPackageId());
        assertEquals("1500000009", loaded.get(1).getReversedWith());
        assertEquals(new BigDecimal("99.00"), loaded.get(1).getAmount());
        // The past file is removed once loaded, while today's file stays.
        assertFalse(Files.exists(past));
        assertTrue(Files.exists(today));
    }

    /** A row that fits the table but holds a wrong date fails its file: nothing of it is stored and it stays. */
    @Test
    void fileWithBadDateIsNotLoaded() throws Exception {
        String code = UUID.randomUUID().toString().substring(0, 8);
        // Dated two days back, so the file is old enough to be read; its second row writes the
        // date as 2023-05-15 instead of 15.05.2023.
        Path file = paymentFile(LocalDate.now().minusDays(2),
                row("51100000", "DZ", "1400000001", "15.05.2023", "2023", "V100", "R" + code + "-1", " ", "5,00", "16.05.2023"),
                row("51100000", "DZ", "1400000002", "2023-05-15", "2023", "V100", "R" + code + "-2", " ", "5,00", "16.05.2023"));

        String result = withPaymentsFolder(() -> Program.get().execute("call eademo_SapPaymentsMBean uploadPayments"));

        // The failure shows as text starting with "ERROR: " rather than as an exception.
        assertTrue(result.startsWith("ERROR: "), result);
        // The valid first row is not stored either, because the whole file fails.
        assertTrue(payments("R" + code).isEmpty());
        assertTrue(Files.exists(file));
    }

    /** A draft package of the type and currency, with two draft attachments, numbered by its main document. */
    private static DocPackageModel draftPackage(EntityManager em, String code) {
        DocPackageModel pkg = PackageFixture.pkg(em, DocPackageState.DRAFT);
        // The code the payment rule names.
        pkg.getPkgType().setCode("T-" + code);
        Bank bank = new Bank();
        bank.setName("Bank " + code);
        em.persist(bank);
        Currency currency = new Currency();
        currency.setCode("C-" + code);
        em.persist(currency);
        Account account = new Account();
        // The account's currency is the one that the rule's currencyCode is set to.
        account.setNum("40702810" + code);
        account.setBank(bank);
        account.setCurrency(currency);
        em.persist(account);
        pkg.setAccount(account);
        // Each test payment carries "M-" + code as its reference, and this is what ties it to the
        // package.
        pkg.setMainDocumentNum("M-" + code);
        AttachmentType type = new AttachmentType();
        type.setName("Invoice");
        type.setCode("A-" + code);
        em.persist(type);
        for (String number : new String[]{"1", "2"}) {
            PackageAttachment attachment = new PackageAttachment();
            attachment.setDocPackageModel(pkg);
            attachment.setType(type);
            attachment.setNumber(number);
            attachment.setStatus(AttachmentStatus.DRAFT);
            // Added to the package's list as well as persisted, so the in-memory package holds
            // both attachments.
            pkg.getAttachments().add(attachment);
            em.persist(attachment);
        }
        return pkg;
    }

    private static SapPayment payment(EntityManager em, String code, String number, String reversedWith,
                                      String amount, int year) {
        SapPayment payment = new SapPayment();
        payment.setGlAccount("51100000");
        payment.setDocumentType("DZ");
        payment.setDocumentNumber(number);
        // Posted on 15 May and entered on 16 May of the year given, so passing 2022 tests the year
        // filter.
        payment.setPostingDate(LocalDate.of(year, 5, 15));
        payment.setYear(year);
        // Equal to the contractor's supplier code in singleFittingPaymentVerifiesItsPackage.
        payment.setVendorCustomer("V-" + code);
        // Equal to the main document number that draftPackage sets.
        payment.setReference("M-" + code);
        payment.setReversedWith(reversedWith);
        payment.setAmount(new BigDecimal(amount));
        payment.setEntryDate(LocalDate.of(year, 5, 16));
        em.persist(payment);
        return payment;
    }

    /**
     * Loads the shipped rules, points their first rule (IPR, RUB) at the test's own package type and
     * currency, runs updatePackages and puts the rules back.
     */
    @SuppressWarnings("unchecked")
    private static String updatePackages(String code) {
        // Resets the rules to the shipped ones first, so edits left by an earlier run do not carry
        // over.
        assertEquals("Done", Program.get().execute("call eademo_ExtDeployerMBean updateSapPaymentsConfigFromDefault"));
        Program.inTransaction(em -> {
            ApplicatonJsonConfig config = em.createQuery(
                    "select c from eademo_ApplicatonJsonConfig c where c.code = 'sapPaymentsMappingConfig'",
                    ApplicatonJsonConfig.class).getSingleResult();
            // Gson reads the JSON array as a list of maps with one map per rule, which is why the
            // unchecked warning is suppressed.
            List<Map<String, Object>> rules = new Gson().fromJson(config.getJson(), List.class);
            // Guards that the shipped first rule is still the IPR rule that this helper edits.
            assertEquals("IPR", rules.get(0).get("packageType"));
            rules.get(0).put("packageType", "T-" + code);
            rules.get(0).put("currencyCode", "C-" + code);
            // Set on the managed entity, so it is saved when the transaction commits.
            config.setJson(new Gson().toJson(rules));
            return null;
        });
        try {
            return Program.get().execute("call eademo_SapPaymentsMBean updatePackages");
        } finally {
            // Runs in finally, so the shipped rules are back even when updatePackages fails.
            assertEquals("Done", Program.get().execute("call eademo_ExtDeployerMBean updateSapPaymentsConfigFromDefault"));
        }
    }

    @Test
    void singleFittingPaymentVerifiesItsPackage() {
        Program.get();
        String code = UUID.randomUUID().toString();
        UUID[] ids = Program.inTransaction(em -> {
            DocPackageModel pkg = draftPackage(em, code);
            Contractor contractor = new Contractor();
            contractor.setName("Romashka");
            contractor.setSupplierCode("V-" + code);
            em.persist(contractor);
            SapPayment fitting = payment(em, code, "1400000001", "", "1500.00", 2023);
            // Each of these fails one of the rule's filters: reversed, not incoming, another year.
            payment(em, code, "1400000002", "1500000009", "1500.00", 2023);
            payment(em, code, "1400000003", "", "-1500.00", 2023);
            payment(em, code, "1400000004", "", "1500.00", 2022);
            return new UUID[]{pkg.getId(), contractor.getId(), fitting.getId()};
        });

        // Only the first payment passes every filter, so it is the single candidate.
        assertEquals("SUCCESS", updatePackages(code));

        Program.inTransaction(em -> {
            DocPackageModel pkg = em.find(DocPackageModel.class, ids[0]);
            assertEquals(DocPackageState.VERIFIED, pkg.getStatus());
            assertTrue(pkg.getAttachments().stream().allMatch(a -> AttachmentStatus.VERIFIED.equals(a.getStatus())));
            // The contractor is the one whose supplier code equals the payment's vendor "V-" +
            // code.
            assertEquals(ids[1], pkg.getContractor().getId());
            assertEquals(1, pkg.getSapDocs().size());
            SapDocument doc = pkg.getSapDocs().get(0);
            // The SAP document takes the payment's document number and posting date.
            assertEquals("1400000001", doc.getSapDocNumber());
            assertEquals(LocalDate.of(2023, 5, 15), doc.getSapDocDate());
            assertTrue(pkg.getHasSAP());
            List<SapPayment> bound = em.createQuery("select p from eademo_SapPayment p where p.packageId = :id",
                    SapPayment.class).setParameter("id", ids[0]).getResultList();
            // Only the fitting payment gets the package's id.
            assertEquals(1, bound.size());
            assertEquals(ids[2], bound.get(0).getId());
            return null;
        });
    }

    @Test
    void twoFittingPaymentsLeaveThePackageDraft() {
        Program.get();
        String code = UUID.randomUUID().toString();
        UUID pkgId = Program.inTransaction(em -> {
            DocPackageModel pkg = draftPackage(em, code);
            // Both payments pass every filter: neither is reversed, both amounts are positive and
            // both are posted in 2023.
            payment(em, code, "1400000001", "", "1500.00", 2023);
            payment(em, code, "1400000002", "", "700.00", 2023);
            return pkg.getId();
        });

        // Still SUCCESS: a package with more than one fitting payment is left alone rather than
        // reported as an error.
        assertEquals("SUCCESS", updatePackages(code));

        Program.inTransaction(em -> {
            DocPackageModel pkg = em.find(DocPackageModel.class, pkgId);
            assertEquals(DocPackageState.DRAFT, pkg.getStatus());
            assertTrue(pkg.getSapDocs().isEmpty());
            assertTrue(pkg.getAttachments().stream().allMatch(a -> AttachmentStatus.DRAFT.equals(a.getStatus())));
            // Neither payment is bound to a package.
            assertTrue(em.createQuery("select p from eademo_SapPayment p where p.reference = :ref and p.packageId is not null",
                    SapPayment.class).setParameter("ref", "M-" + code).getResultList().isEmpty());
            return null;
        });
    }
}
