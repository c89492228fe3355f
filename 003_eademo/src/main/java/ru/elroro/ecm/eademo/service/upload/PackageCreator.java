/*
 * Turns parsed upload batches into document packages with attachments and stores each uploaded
 * file in file storage. createPackages is the entry point: it splits the batch by upload type and
 * sends each group to a type-specific builder, or to the incorrect-data path when any INCORRECT
 * upload remains. Reference entities such as package type, operation type, department, bank and
 * initiator are looked up by codes that docPackageService resolves from mapping keys. Any lookup
 * that yields null is turned into a localized message and written into the attachment
 * descriptions. Built models are then persisted through the current entity manager.
 */
package ru.elroro.ecm.eademo.service.upload;

import com.google.common.base.Strings;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.TimeSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.Account;
import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Bank;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageRelation;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.service.DocPackageService;
import ru.elroro.ecm.eademo.utils.PackageUtils;

@Component
public class PackageCreator {

    private static final Logger log = LoggerFactory.getLogger(PackageCreator.class);

    @Inject
    protected Metadata metadata;

    @Inject
    protected Persistence persistence;

    @Inject
    protected DocPackageService docPackageService;

    @Inject
    protected FileStorageAPI fileStorage;

    @Inject
    protected TimeSource timeSource;

    @Inject
    Messages messages;

    /**
     * Message pack used for the upload-specific messages formatted below: the missing-reference
     * message and the missing-attribute message.
     */
    private static final String UPLOAD_MESSAGES_PACK = "ru.elroro.ecm.eademo.service.upload";

    /**
     * Message key for a reference entity that could not be loaded; it is formatted with the
     * entity's localized class name and the code that was searched for.
     */
    private static final String ATTR_LOADING_ERROR_KEY = "Upload.attrLoadingError";

    /**
     * Passes no target package, so any incorrect data goes into a newly built incorrect package
     * and valid packages are not linked to anything.
     */
    public void createPackages(List<UploadPackage> data) {
        createPackages(data, null);
    }

    /**
     *
     * @param data list of packages
     * @param incorrectedPackage incorrect pkg. Incorrect data whose files are all already attached to it are skipped.
     * @return true - if there is no errors
     */
    public boolean createPackages(List<UploadPackage> data, DocPackageModel incorrectedPackage) {

        // Keeps only INCORRECT uploads and logs each of their file names with the upload
        // description; the peek runs because collect traverses the stream.
        List<UploadPackage> incorrectData = data.stream()
                .filter(d -> UploadPackageType.INCORRECT.equals(d.getType()))
                .peek(p -> p.getDocuments().forEach(e -> log.error("{}: {}", e.getName(), p.getDescription())))
                .collect(Collectors.toList());

        // With a target package, an incorrect upload is kept only if at least one of its file
        // names is not yet attached there. Example: the target holds a.pdf and b.pdf; an upload of
        // a.pdf and c.pdf is kept, an upload of only a.pdf is dropped, and an upload with an empty
        // document list is also dropped.
        if(incorrectedPackage != null) {
            List<String> fileNames = incorrectedPackage.getAttachments().stream().map(a -> a.getFile().getName()).collect(Collectors.toList());
            incorrectData = incorrectData.stream()
                    .filter(d -> {
                        for(FileEntry e: d.getDocuments()) {
                            if(!fileNames.contains(e.getName())) return true;
                        }
                        return false;
                    })
                    .collect(Collectors.toList());
        }

        List<DocPackageModel> result = new ArrayList<>();

        boolean isSuccess = true;
        // If any incorrect data is left, no COMMON or payment packages are built for the batch at
        // all, and the method reports failure.
        if (!incorrectData.isEmpty()) {
            isSuccess = false;
            // Without a target package, INCORRECT and ZIP uploads together go into one new
            // incorrect package. The full data list is filtered again here, so uploads dropped by
            // the file-name check above are included.
            if(incorrectedPackage == null) {
                result.addAll(createIncorrect(data.stream().filter(d -> UploadPackageType.INCORRECT.equals(d.getType()) || UploadPackageType.ZIP.equals(d.getType())).collect(Collectors.toList())));
            } else {
                // With a target package, the new attachments are added to it and persisted
                // directly, each file descriptor after its attachment. The target itself is not
                // put in result, so it is not passed to persistDocModel below.
                List<PackageAttachment> attachments = createIncorrectAttachments(incorrectData, incorrectedPackage);
                attachments.forEach(a ->
                {
                    persistence.getEntityManager().persist(a);
                    if (a.getFile() != null)
                        persistence.getEntityManager().persist(a.getFile());
                });
            }
        } else {
            // Each builder receives only its own upload type and returns an empty list when it
            // gets none. Credit and debit advice share one builder.
            result.addAll(createCommon(data.stream().filter(UploadPackageType.COMMON::isTypeOf).collect(Collectors.toList())));
            result.addAll(createIncoming(data.stream().filter(UploadPackageType.INCOMING_PAYMENTS::isTypeOf).collect(Collectors.toList())));
            result.addAll(createOutgoing(data.stream().filter(UploadPackageType.OUTGOING_PAYMENTS::isTypeOf).collect(Collectors.toList())));
            result.addAll(createCashOrder(data.stream().filter(UploadPackageType.CASH_ORDER::isTypeOf).collect(Collectors.toList())));
            result.addAll(createAdvice(data.stream().filter((d) -> UploadPackageType.CREDIT_ADVICE.isTypeOf(d) || UploadPackageType.DEBIT_ADVICE.isTypeOf(d)).collect(Collectors.toList())));
            result.addAll(createInternationalTransfer(data.stream().filter(UploadPackageType.INTERNATIONAL_FUNDS_TRANSFER::isTypeOf).collect(Collectors.toList())));

            // Each new package becomes the parent of a relation whose child is the target package
            // and whose relation type copies the target's package type. The relation is optional,
            // plural, and cannot be head.
            if(incorrectedPackage != null) {
                result.forEach(r -> {
                    PackageRelation relation = metadata.create(PackageRelation.class);
                    relation.setMandatory(false);
                    relation.setPlural(true);
                    relation.setRelationType(incorrectedPackage.getPkgType());
                    relation.setCanBeHead(false);
                    relation.setParent(r);
                    relation.setChild(incorrectedPackage);

                    List<PackageRelation> directLinks = r.getDirectLinks();

                    // The direct-links list may be absent on a fresh model, so it is created and
                    // set before the relation is added.
                    if(directLinks == null) {
                        directLinks = new ArrayList<>();
                        r.setDirectLinks(directLinks);
                    }

                    directLinks.add(relation);
                });
            }
        }

        // Only models in result are persisted here. In the failure path with a target package this
        // list is empty, because the attachments were already persisted above.
        result.forEach(d -> PackageUtils.persistDocModel(d, persistence.getEntityManager()));

        // False whenever incorrect data survived the filter, even though that data was still
        // stored as incorrect attachments.
        return isSuccess;
    }

    /**
     * Puts all COMMON uploads into a single package. An empty or null list yields no package and
     * makes no queries.
     */
    private List<DocPackageModel> createCommon(List<UploadPackage> data) {

        if(CollectionUtils.isEmpty(data)) return new ArrayList<>();

        PackageType packageType = persistence.getEntityManager().createQuery("select c from eademo_PackageType c where c.code= :code", PackageType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("packageType.bankAccountBalancePackageType")).getFirstResult();

        OperationType operationType = persistence.getEntityManager().createQuery("select c from eademo_OperationType c where c.code= :code", OperationType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("operationType.bankAccountBalance")).getFirstResult();

        AttachmentType attachmentType = persistence.getEntityManager().createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("attachmentType.bankClientCommon")).getFirstResult();

        // The untyped queries are cast to the entity type. None of these six lookups is checked
        // for null here.
        Department department = (Department) persistence.getEntityManager().createQuery("select c from eademo_Department c where c.code= :code")
                .setParameter("code", docPackageService.getCodeByMappingCode("common.financeDepartmentCode")).getFirstResult();

        Bank bank = (Bank) persistence.getEntityManager().createQuery("select c from eademo_Bank c where c.code= :code")
                .setParameter("code", docPackageService.getCodeByMappingCode("common.systemMainBankCode")).getFirstResult();

        Employee initiator = (Employee) persistence.getEntityManager().createQuery("select e from eademo_Employee e where e.login= :login")
                .setParameter("login", docPackageService.getCodeByMappingCode("common.userForAutomatisationLogin")).getFirstResult();

        // Attachments that prepareDocPackage may have added are cleared, so only the uploaded
        // files remain attached.
        DocPackageModel docPackageModel = docPackageService.prepareDocPackage(packageType);
        docPackageModel.setOperationType(operationType);
        docPackageModel.setInitiator(initiator);
        docPackageModel.setDepartment(department);
        docPackageModel.setBank(bank);
        // The package date comes from the first upload only. Each attachment still gets the date
        // of its own upload. For example, uploads dated the 1st and the 3rd give a package dated
        // the 1st, with attachments dated the 1st and the 3rd.
        docPackageModel.setPkgDate(data.get(0).getDate());
        docPackageModel.getAttachments().clear();

        data.forEach(uploadPackage -> {
            List<FileEntry> documents = uploadPackage.getDocuments();

            if(documents != null) {
                documents.forEach(doc -> {
                    PackageAttachment attachment = metadata.create(PackageAttachment.class);
                    attachment.setDocPackageModel(docPackageModel);
                    // createFileDescriptor writes the bytes to file storage at once, before the
                    // attachment is persisted.
                    FileDescriptor descriptor = createFileDescriptor(doc);
                    attachment.setDate(uploadPackage.getDate());
                    attachment.setFile(descriptor);
                    attachment.setType(attachmentType);

                    docPackageModel.getAttachments().add(attachment);
                });
            }
        });

        return Collections.singletonList(docPackageModel);
    }

    /**
     * Builds one review package for incorrect uploads. It is set to IMPORT_FOR_REVIEW and dated
     * with today's date from timeSource, not with any upload date.
     */
    private List<DocPackageModel> createIncorrect(List<UploadPackage> data) {

        if(CollectionUtils.isEmpty(data)) return new ArrayList<>();

        PackageType packageType = persistence.getEntityManager().createQuery("select c from eademo_PackageType c where c.code= :code", PackageType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("packageType.bankClientIncorrectPackageType")).getFirstResult();

        Employee initiator = (Employee) persistence.getEntityManager().createQuery("select e from eademo_Employee e where e.login= :login")
                .setParameter("login", docPackageService.getCodeByMappingCode("common.userForAutomatisationLogin")).getFirstResult();

        Department department = (Department) persistence.getEntityManager().createQuery("select c from eademo_Department c where c.code= :code")
                .setParameter("code", docPackageService.getCodeByMappingCode("common.systemDepartmentCode")).getFirstResult();

        OperationType operationType = persistence.getEntityManager().createQuery("select c from eademo_OperationType c where c.code= :code", OperationType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("operationType.bankClientIncorrect")).getFirstResult();

        DocPackageModel docPackageModel = docPackageService.prepareDocPackage(packageType);
        docPackageModel.setOperationType(operationType);
        docPackageModel.setStatus(DocPackageState.IMPORT_FOR_REVIEW);
        docPackageModel.setInitiator(initiator);
        docPackageModel.setDepartment(department);
        docPackageModel.setPkgDate(timeSource.now().toLocalDate());

        // The returned list is not needed here, because createIncorrectAttachments also adds every
        // attachment to the model's own collection.
        createIncorrectAttachments(data, docPackageModel);

        return Collections.singletonList(docPackageModel);
    }

    /**
     * Fills the given package with INCORRECT attachments, one per document of every upload. It
     * serves both a freshly built incorrect package and an existing target package, and returns
     * the new attachments so that the caller can persist them.
     */
    private List<PackageAttachment> createIncorrectAttachments(List<UploadPackage> data, DocPackageModel docPackageModel) {

        List<String> loadErrors = new ArrayList<>();
        // The checks read the fields already set on the given package, so for an existing target
        // they report whatever that package lacks. Each null field adds one localized message.
        createLoadErrorMessage(docPackageModel.getPkgType(), PackageType.class, "packageType.bankClientIncorrectPackageType", loadErrors);
        createLoadErrorMessage(docPackageModel.getInitiator(), Employee.class, "common.userForAutomatisationLogin", loadErrors);
        createLoadErrorMessage(docPackageModel.getDepartment(), Department.class, "common.financeTreasuryDepartmentCode", loadErrors);
        createLoadErrorMessage(docPackageModel.getOperationType(), OperationType.class, "operationType.bankClientIncorrect", loadErrors);

        StringJoiner joiner = new StringJoiner(", ");
        loadErrors.forEach(joiner::add);
        // Empty when all four references are present; otherwise the messages are joined with ", ".
        String loadErr = joiner.toString();

        // This attachment type lookup is not passed to createLoadErrorMessage.
        AttachmentType attachmentType = persistence.getEntityManager().createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("attachmentType.bankClientIncorrect")).getFirstResult();

        List<PackageAttachment> result = new ArrayList<>();

        data.forEach(uploadPackage -> {
            List<FileEntry> documents = uploadPackage.getDocuments();

            if(documents != null) {
                documents.forEach(doc -> {
                    PackageAttachment attachment = metadata.create(PackageAttachment.class);
                    attachment.setDocPackageModel(docPackageModel);
                    attachment.setDate(uploadPackage.getDate());
                    attachment.setFile(createFileDescriptor(doc));
                    attachment.setAmount(uploadPackage.getAmount());

                    // The description joins the upload's own description and the load errors,
                    // leaving out empty parts. Example: "bad format" plus load errors "X, Y" gives
                    // "bad format, X, Y". With neither part, it is the empty string.
                    StringJoiner descJoiner = new StringJoiner(", ");

                    if(!Strings.isNullOrEmpty(uploadPackage.getDescription())) {
                        descJoiner.add(uploadPackage.getDescription());
                    }

                    if(!Strings.isNullOrEmpty(loadErr)) {
                        descJoiner.add(loadErr);
                    }

                    attachment.setDescription(descJoiner.toString());
                    attachment.setStatus(AttachmentStatus.INCORRECT);
                    attachment.setType(attachmentType);

                    // Each attachment goes both into the model's collection and into the returned
                    // list.
                    docPackageModel.getAttachments().add(attachment);
                    result.add(attachment);
                });
            }
        });

        return result;
    }

    /**
     * Looks up the three incoming-payment references, records a message for each one missing, and
     * delegates one package per upload to createPaymentPackage.
     */
    private List<DocPackageModel> createIncoming(List<UploadPackage> data) {

        if(CollectionUtils.isEmpty(data)) return new ArrayList<>();

        PackageType packageType = persistence.getEntityManager().createQuery("select c from eademo_PackageType c where c.code= :code", PackageType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("packageType.incomingPaymentPackageType")).getFirstResult();

        AttachmentType attachmentType = persistence.getEntityManager().createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("attachmentType.incomingPayment")).getFirstResult();

        OperationType operationType = persistence.getEntityManager().createQuery("select c from eademo_OperationType c where c.code= :code", OperationType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("operationType.incomingPayment")).getFirstResult();

        List<String> loadErrors = new ArrayList<>();
        createLoadErrorMessage(packageType, PackageType.class, "packageType.incomingPaymentPackageType", loadErrors);
        createLoadErrorMessage(attachmentType, AttachmentType.class, "attachmentType.incomingPayment", loadErrors);
        createLoadErrorMessage(operationType, OperationType.class, "operationType.incomingPayment", loadErrors);

        return createPaymentPackage(data, packageType, attachmentType, operationType, loadErrors);
    }

    /**
     * Same steps as createIncoming, using the outgoing-payment mapping keys.
     */
    private List<DocPackageModel> createOutgoing(List<UploadPackage> data) {

        if(CollectionUtils.isEmpty(data)) return new ArrayList<>();

        PackageType packageType = persistence.getEntityManager().createQuery("select c from eademo_PackageType c where c.code= :code", PackageType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("packageType.outgoingPaymentPackageType")).getFirstResult();

        AttachmentType attachmentType = persistence.getEntityManager().createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("attachmentType.outgoingPayment")).getFirstResult();

        OperationType operationType = persistence.getEntityManager().createQuery("select c from eademo_OperationType c where c.code= :code", OperationType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("operationType.outgoingPayment")).getFirstResult();

        List<String> loadErrors = new ArrayList<>();
        createLoadErrorMessage(packageType, PackageType.class, "packageType.outgoingPaymentPackageType", loadErrors);
        createLoadErrorMessage(attachmentType, AttachmentType.class, "attachmentType.outgoingPayment", loadErrors);
        createLoadErrorMessage(operationType, OperationType.class, "operationType.outgoingPayment", loadErrors);

        return createPaymentPackage(data, packageType, attachmentType, operationType, loadErrors);
    }

    /**
     * Uses the same package-type and operation-type mapping keys as createOutgoing. Only the
     * attachment-type key differs.
     */
    private List<DocPackageModel> createCashOrder(List<UploadPackage> data) {

        if(CollectionUtils.isEmpty(data)) return new ArrayList<>();

        PackageType packageType = persistence.getEntityManager().createQuery("select c from eademo_PackageType c where c.code= :code", PackageType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("packageType.outgoingPaymentPackageType")).getFirstResult();

        AttachmentType attachmentType = persistence.getEntityManager().createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("attachmentType.outgoingIncPayment")).getFirstResult();

        OperationType operationType = persistence.getEntityManager().createQuery("select c from eademo_OperationType c where c.code= :code", OperationType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("operationType.outgoingPayment")).getFirstResult();

        List<String> loadErrors = new ArrayList<>();
        createLoadErrorMessage(packageType, PackageType.class, "packageType.outgoingPaymentPackageType", loadErrors);
        createLoadErrorMessage(attachmentType, AttachmentType.class, "attachmentType.outgoingIncPayment", loadErrors);
        createLoadErrorMessage(operationType, OperationType.class, "operationType.outgoingPayment", loadErrors);

        return createPaymentPackage(data, packageType, attachmentType, operationType, loadErrors);
    }

    /**
     * Handles credit and debit advice together with one set of advice references.
     */
    private List<DocPackageModel> createAdvice(List<UploadPackage> data) {

        if(CollectionUtils.isEmpty(data)) return new ArrayList<>();

        PackageType packageType = persistence.getEntityManager().createQuery("select c from eademo_PackageType c where c.code= :code", PackageType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("packageType.advicePackageType")).getFirstResult();

        AttachmentType attachmentType = persistence.getEntityManager().createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("attachmentType.advice")).getFirstResult();

        OperationType operationType = persistence.getEntityManager().createQuery("select c from eademo_OperationType c where c.code= :code", OperationType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("operationType.advice")).getFirstResult();

        List<String> loadErrors = new ArrayList<>();
        createLoadErrorMessage(packageType, PackageType.class, "packageType.advicePackageType", loadErrors);
        createLoadErrorMessage(attachmentType, AttachmentType.class, "attachmentType.advice", loadErrors);
        createLoadErrorMessage(operationType, OperationType.class, "operationType.advice", loadErrors);

        return createPaymentPackage(data, packageType, attachmentType, operationType, loadErrors);
    }

    /**
     * International transfers; for this type, checkForInvalidAttrs requires an account number
     * instead of an account code.
     */
    private List<DocPackageModel> createInternationalTransfer(List<UploadPackage> data) {

        if(CollectionUtils.isEmpty(data)) return new ArrayList<>();

        PackageType packageType = persistence.getEntityManager().createQuery("select c from eademo_PackageType c where c.code= :code", PackageType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("packageType.internationalTransferPackageType")).getFirstResult();

        AttachmentType attachmentType = persistence.getEntityManager().createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("attachmentType.internationalTransfer")).getFirstResult();

        OperationType operationType = persistence.getEntityManager().createQuery("select c from eademo_OperationType c where c.code= :code", OperationType.class)
                .setParameter("code", docPackageService.getCodeByMappingCode("operationType.internationalTransfer")).getFirstResult();

        List<String> loadErrors = new ArrayList<>();
        createLoadErrorMessage(packageType, PackageType.class, "packageType.internationalTransferPackageType", loadErrors);
        createLoadErrorMessage(attachmentType, AttachmentType.class, "attachmentType.internationalTransfer", loadErrors);
        createLoadErrorMessage(operationType, OperationType.class, "operationType.internationalTransfer", loadErrors);

        return createPaymentPackage(data, packageType, attachmentType, operationType, loadErrors);
    }

    /**
     * Builds one package per upload. Bank, initiator and department are looked up once and shared
     * by all packages. Their load errors are appended to the caller's attrLoadErrors list, which
     * every attachment description then starts with.
     */
    private List<DocPackageModel> createPaymentPackage(List<UploadPackage> data, PackageType packageType, AttachmentType attachmentType, OperationType operationType, List<String> attrLoadErrors) {
        Bank bank = (Bank) persistence.getEntityManager().createQuery("select c from eademo_Bank c where c.code= :code")
                .setParameter("code", docPackageService.getCodeByMappingCode("common.systemMainBankCode")).getFirstResult();

        Employee initiator = (Employee) persistence.getEntityManager().createQuery("select e from eademo_Employee e where e.login= :login")
                .setParameter("login", docPackageService.getCodeByMappingCode("common.userForAutomatisationLogin")).getFirstResult();

        Department department = (Department) persistence.getEntityManager().createQuery("select c from eademo_Department c where c.code= :code")
                .setParameter("code", docPackageService.getCodeByMappingCode("common.financeTreasuryDepartmentCode")).getFirstResult();

        createLoadErrorMessage(bank, Bank.class, "common.systemMainBankCode", attrLoadErrors);
        createLoadErrorMessage(initiator, Employee.class, "common.userForAutomatisationLogin", attrLoadErrors);
        createLoadErrorMessage(department, Department.class, "common.financeTreasuryDepartmentCode", attrLoadErrors);

        List<DocPackageModel> result = new ArrayList<>();

        data.forEach(uploadPackage -> {
            DocPackageModel docPackageModel = docPackageService.prepareDocPackage(packageType);
            docPackageModel.setOperationType(operationType);
            docPackageModel.setInitiator(initiator);
            docPackageModel.setDepartment(department);
            docPackageModel.setPkgDate(uploadPackage.getDate());
            docPackageModel.setBank(bank);

            // The account is searched only when a bank was found. An account code takes precedence
            // over an account number, and both searches also match the client id and the bank.
            // With neither value given, no account is set.
            if(bank != null && uploadPackage.getAccountCode() != null) {
                Account account = (Account) persistence.getEntityManager().createQuery("select a from eademo_Account a where a.code= :code and a.clientId= :clientId and a.bank.id = :bankId")
                        .setParameter("code", uploadPackage.getAccountCode())
                        .setParameter("clientId", uploadPackage.getClientId())
                        .setParameter("bankId", bank.getId())
                        .setView(Account.class, "edit").getFirstResult();
                docPackageModel.setAccount(account);
            } else if (bank != null && uploadPackage.getAccountNo() != null) {
                Account account = (Account) persistence.getEntityManager().createQuery("select a from eademo_Account a where a.num = :num and a.clientId= :clientId and a.bank.id = :bankId")
                        .setParameter("num", uploadPackage.getAccountNo())
                        .setParameter("clientId", uploadPackage.getClientId())
                        .setParameter("bankId", bank.getId())
                        .setView(Account.class, "edit").getFirstResult();
                docPackageModel.setAccount(account);
            }

            // Per-upload missing attributes are combined into one formatted message that comes
            // after the shared load errors. Example: load error E and missing attributes "code",
            // "clientId" give the description "E, M", where M is the attrNotFound message
            // formatted with "code, clientId".
            List<String> invalidAttrs = checkForInvalidAttrs(uploadPackage);

            // A copy, so that one upload's attribute message does not leak into the next upload's
            // description.
            List<String> attachmentDescription = new ArrayList<>(attrLoadErrors);

            StringJoiner joiner = new StringJoiner(", ");
            StringJoiner attachJoiner = new StringJoiner(", ");

            invalidAttrs.forEach(joiner::add);

            if(!Strings.isNullOrEmpty(joiner.toString())) {
                attachmentDescription.add(messages.formatMessage(UPLOAD_MESSAGES_PACK, "Upload.attrNotFound", joiner.toString()));
            }

            attachmentDescription.forEach(attachJoiner::add);

            List<FileEntry> documents = uploadPackage.getDocuments();
            // Clears whatever prepareDocPackage attached, so that the package holds only this
            // upload's files.
            docPackageModel.getAttachments().clear();

            if(documents != null) {
                documents.forEach(doc -> {
                    PackageAttachment attachment = metadata.create(PackageAttachment.class);
                    attachment.setDocPackageModel(docPackageModel);
                    attachment.setType(attachmentType);
                    attachment.setDate(uploadPackage.getDate());

                    FileDescriptor descriptor = createFileDescriptor(doc);
                    // The attachment number is the second underscore-separated part of the file
                    // name. "pay_123_x.pdf" gives "123"; a name without an underscore leaves the
                    // number unset.
                    String[] split = doc.getName().split("_");

                    if(split.length > 1) {
                        attachment.setNumber(split[1]);
                    }

                    attachment.setDate(uploadPackage.getDate());
                    attachment.setFile(descriptor);
                    // Every attachment built here is marked INCORRECT, and its amount is the
                    // upload's amount.
                    attachment.setStatus(AttachmentStatus.INCORRECT);
                    attachment.setAmount(uploadPackage.getAmount());
                    attachment.setDescription(attachJoiner.toString());

                    docPackageModel.getAttachments().add(attachment);
                });
            }

            // Package amount and main document number come from the first attachment. The currency
            // comes from the account, if one was found.
            if(docPackageModel.getAttachments().size() > 0) {
                PackageAttachment attachment = docPackageModel.getAttachments().get(0);

                docPackageModel.setAmount(attachment.getAmount());
                docPackageModel.setMainDocumentNum(attachment.getNumber());

                if(docPackageModel.getAccount() != null)
                    docPackageModel.setCurrency(docPackageModel.getAccount().getCurrency());
            }

            result.add(docPackageModel);
        });

        return result;
    }

    /**
     * Returns localized labels of the required attributes that are empty. International transfers
     * need an account number, every other type needs an account code, and every type needs a
     * client id.
     */
    private List<String> checkForInvalidAttrs(UploadPackage uploadPackage) {
        List<String> invalidAttrs = new ArrayList<>();

        if(UploadPackageType.INTERNATIONAL_FUNDS_TRANSFER.equals(uploadPackage.getType()) && Strings.isNullOrEmpty(uploadPackage.getAccountNo())) {
            invalidAttrs.add(messages.getMessage(Account.class, "Account.num"));
        }

        if(!UploadPackageType.INTERNATIONAL_FUNDS_TRANSFER.equals(uploadPackage.getType()) && Strings.isNullOrEmpty(uploadPackage.getAccountCode())) {
            invalidAttrs.add(messages.getMessage(Account.class, "Account.code"));
        }

        if(Strings.isNullOrEmpty(uploadPackage.getClientId())) {
            invalidAttrs.add(messages.getMessage(Account.class, "Account.clientId"));
        }

        return invalidAttrs;
    }

    /**
     * Does nothing when the entity was loaded. Otherwise it appends a message naming the entity's
     * localized class name and the code resolved from the mapping key.
     */
    private void createLoadErrorMessage(Object entity, Class clazz, String mappingKey, List<String> errors) {
        if(entity != null) return;

        errors.add(messages.formatMessage(UPLOAD_MESSAGES_PACK, ATTR_LOADING_ERROR_KEY,
                messages.getMessage(clazz, clazz.getSimpleName()), docPackageService.getCodeByMappingCode(mappingKey)));
    }

    /**
     * Builds a descriptor from the file name and its byte length and saves the bytes to file
     * storage immediately. The extension is whatever follows the last dot, so "a.pdf" gives "pdf"
     * and a name without a dot gives an empty extension.
     */
    private FileDescriptor createFileDescriptor(FileEntry doc) {
        FileDescriptor descriptor = metadata.create(FileDescriptor.class);
        descriptor.setCreateDate(timeSource.currentTimestamp());
        descriptor.setName(doc.getName());
        descriptor.setExtension(FilenameUtils.getExtension(doc.getName()));
        descriptor.setSize((long) doc.getBytes().length);

        try {
            fileStorage.saveFile(descriptor, doc.getBytes());
        } catch (FileStorageException e) {
            // A storage failure becomes unchecked and propagates out of createPackages, so
            // packages are not persisted by that call.
            throw new RuntimeException("File Storage error", e);
        }
        return descriptor;
    }
}
