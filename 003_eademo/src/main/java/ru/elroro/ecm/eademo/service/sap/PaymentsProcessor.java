/*
 * Binds draft document packages to matching SapPayment rows, using filters read from the config
 * map given to the constructor. process loads the draft packages of the configured package type
 * and account currency in one transaction. It then calls bindPayment for each package in a
 * transaction of its own. When getQuery finds exactly one unbound payment, bindPayment links it to
 * the package and records a SapDocument built from the payment. It also marks the package and its
 * attachments VERIFIED and can fill in a missing contractor.
 */
package ru.elroro.ecm.eademo.service.sap;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.TypedQuery;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.Metadata;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.Contractor;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.SapDocument;
import ru.elroro.ecm.eademo.entity.SapPayment;

public class PaymentsProcessor {

    private final static Logger log = LoggerFactory.getLogger(PaymentsProcessor.class);

    /**
     * Untyped map read by key at each use and cast to String or Boolean there, so a value of the
     * wrong type under a key fails at the cast; the Boolean keys addContractor and reversedWith
     * are unboxed directly and so must be set.
     */
    private Map config;
    private Persistence persistence;
    private Metadata metadata;

    private final static DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /**
     * Beans are fetched through AppBeans rather than injected, so the processor works when created
     * with new by the code in its package.
     */
    PaymentsProcessor(Map config) {
        this.config = config;

        persistence = AppBeans.get(Persistence.class);
        metadata = AppBeans.get(Metadata.class);
    }

    public void process() {
        List<DocPackageModel> packages;

        // getPackageTypeCode and getCurrencyCode run while the query is built and throw before it
        // executes if their keys are missing or empty; the sapPayments view sets which package
        // attributes are loaded for the later binding step.
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            packages = em.createQuery("select m from eademo_DocPackageModel m where m.pkgType.code = :pkgTypeCode" +
                                              " and m.status = :status" +
                                              " and m.account.currency.code = :currencyCode", DocPackageModel.class)
                    .setParameter("pkgTypeCode", getPackageTypeCode())
                    .setParameter("status", DocPackageState.DRAFT)
                    .setParameter("currencyCode", getCurrencyCode())
                    .setView(DocPackageModel.class, "sapPayments")
                    .getResultList();
            tx.commit();
        }

        // Binding runs after the loading transaction has closed, one transaction per package, so
        // an exception on one package stops the loop but leaves the packages bound before it
        // committed.
        packages.forEach(this::bindPayment);
    }

    private void bindPayment(DocPackageModel docPackageModel) {
        try (Transaction tx = persistence.createTransaction()) {
            List<SapPayment> resultList = getQuery(docPackageModel);
            // Zero or several matches leave the package in DRAFT, so the next process call loads
            // and tries it again; only the several-matches case is logged.
            if (resultList.size() != 1) {
                if (resultList.size() > 1) {
                    log.debug("More than 1 matching payment found for package id={}", docPackageModel.getId());
                }
                return;
            }
            EntityManager em = persistence.getEntityManager();
            SapPayment payment = resultList.get(0);

            // The contractor query matches either the supplier code or the recipient code, and
            // getFirstResult picks one if several match. A contractor already set on the package
            // is kept, so when none is found the setter only writes null over an existing null.
            if ((Boolean) config.get("addContractor")) {
                String vcCode = payment.getVendorCustomer();
                if (StringUtils.isNotEmpty(vcCode)) {
                    Contractor contractor = em.createQuery("select c from eademo_Contractor c" +
                                                                   " where c.supplierCode = :code" +
                                                                   " or c.recipientCode = :code", Contractor.class)
                            .setParameter("code", vcCode)
                            .getFirstResult();
                    if (contractor == null) {
                        log.debug("Contractor with SAP vendor or customer code {} is missing", vcCode);
                    }
                    if (docPackageModel.getContractor() == null) {
                        docPackageModel.setContractor(contractor);
                    }
                }
            }

            // The new document copies the payment's document number and posting date; its year is
            // later written out by SapIntegration.
            SapDocument sapDocument = metadata.create(SapDocument.class);
            sapDocument.setDocPackageModel(docPackageModel);
            sapDocument.setSapDocNumber(payment.getDocumentNumber());
            sapDocument.setSapDocDate(payment.getPostingDate());

            // Setting packageId takes the payment out of later getQuery results, which only match
            // rows whose packageId is null.
            payment.setPackageId(docPackageModel.getId());

            docPackageModel.getSapDocs().add(sapDocument);
            docPackageModel.setStatus(DocPackageState.VERIFIED);

            // Attachments, the new document, the package and the payment are all written in this
            // one transaction, so a binding is stored whole or not at all.
            docPackageModel.getAttachments().forEach(a -> a.setStatus(AttachmentStatus.VERIFIED));

            docPackageModel.getAttachments().forEach(em::merge);
            em.persist(sapDocument);
            em.merge(docPackageModel);
            em.merge(payment);

            tx.commit();
        }
    }

    /**
     * Builds the payment query from the config for one package. Each optional filter is appended
     * and its parameter is bound under the same isNotEmpty test, which keeps the query text and
     * the set parameters in step. The query runs in the caller's transaction through
     * getEntityManager.
     */
    private List<SapPayment> getQuery(DocPackageModel docPackageModel) {
        String packageType = (String) config.get("packageType");
        String glAccount = (String) config.get("glAccount");
        String referencePrefix = (String) config.get("referencePrefix");
        Boolean reversedWith = (Boolean) config.get("reversedWith");
        String documentType = (String) config.get("documentType");
        String amountInLocalCurrency = (String) config.get("amountInLocalCurrency");
        String postingDate = (String) config.get("postingDate");

        // packageType is only checked here; the package type filter was applied when process
        // loaded the packages.
        if (StringUtils.isBlank(packageType)) {
            throw new RuntimeException("Package type not specified");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("select sp from eademo_SapPayment sp where sp.packageId is null");
        if (StringUtils.isNotEmpty(glAccount)) {
            sb.append(" and sp.glAccount = :glAccount");
        }
        String reference;
        // Example: with referencePrefix "PP" and main document number 123 the reference is "PP
        // 123"; with no prefix it is just "123".
        if (StringUtils.isNotEmpty(referencePrefix)) {
            reference = referencePrefix + " " + docPackageModel.getMainDocumentNum();
        } else {
            reference = String.valueOf(docPackageModel.getMainDocumentNum());
        }
        sb.append(" and sp.reference = :reference");
        // true requires a non-empty reversedWith column and false requires an empty one.
        if (reversedWith) {
            sb.append(" and sp.reversedWith <> ''");
        } else {
            sb.append(" and sp.reversedWith = ''");
        }
        if (StringUtils.isNotEmpty(documentType)) {
            sb.append(" and sp.documentType = :documentType");
        }
        if (StringUtils.isNotEmpty(amountInLocalCurrency)) {
            // Only these three operators are accepted because the value goes straight into the
            // query text; ">" gives "sp.amount > 0".
            if (amountInLocalCurrency.equals(">") || amountInLocalCurrency.equals("=") || amountInLocalCurrency.equals("<")) {
                sb.append(" and sp.amount ").append(amountInLocalCurrency).append(" 0");
            } else {
                throw new RuntimeException("Amount in local currency must have one of the following values '>', '<', '='");
            }
        }
        if (StringUtils.isNotEmpty(postingDate)) {
            sb.append(" and sp.postingDate = :postingDate");
        }

        // The year of the package date goes into the query as a literal; a package dated 2
        // November 2023 limits the search to year 2023.
        sb.append(" and sp.year = ").append(docPackageModel.getPkgDate().getYear());

        TypedQuery<SapPayment> query = persistence.getEntityManager().createQuery(sb.toString(), SapPayment.class);

        if (StringUtils.isNotEmpty(glAccount)) {
            query.setParameter("glAccount", glAccount);
        }
        query.setParameter("reference", reference);
        if (StringUtils.isNotEmpty(documentType)) {
            query.setParameter("documentType", documentType);
        }
        if (StringUtils.isNotEmpty(postingDate)) {
            // The date must match dd.MM.yyyy, so "05.03.2024" binds as 5 March 2024; any other
            // form throws a DateTimeParseException here.
            query.setParameter("postingDate", LocalDate.parse((String) config.get("postingDate"), DATE_FORMATTER));
        }

        return query.getResultList();
    }

    /**
     * Throws when the key is missing or empty, which stops process before any package is loaded.
     */
    private String getPackageTypeCode() {
        String packageType = (String) config.get("packageType");
        if (StringUtils.isEmpty(packageType)) {
            throw new RuntimeException("Package type not specified");
        }
        return packageType;
    }

    /**
     * Same rule as getPackageTypeCode, for the account currency filter.
     */
    private String getCurrencyCode() {
        String currencyCode = (String) config.get("currencyCode");
        if (StringUtils.isEmpty(currencyCode)) {
            throw new RuntimeException("Currency code not specified");
        }
        return currencyCode;
    }
}
