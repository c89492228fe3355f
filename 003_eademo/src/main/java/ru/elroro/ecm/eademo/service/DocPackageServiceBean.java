/*
 * Builds unsaved document package models for the UI: blank packages prefilled from a package type,
 * copies of existing packages, and packages assembled from Diadoc entities whose files become
 * typed attachments. Package-type defaults come from prepareDocPackage, which both createCopyFrom
 * and the three-argument Diadoc variant start from before layering copied or imported data on top.
 * Attachment types for Diadoc files are found by codes that getCodeByMappingCode reads from a JSON
 * mapping config row in the database. The user session attributes departmentIds and
 * operationTypeIds decide which department and operation type may be preset. Nothing here commits
 * new entities; callers receive detached models to edit and save.
 */
package ru.elroro.ecm.eademo.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsaria.chile.core.model.MetadataObject;
import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.Security;
import com.telsaria.cuba.core.global.UserSessionSource;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.core.scanmanager.ScanManagerMBean;
import ru.elroro.ecm.eademo.entity.ApplicatonJsonConfig;
import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.DocPackageAttributeValue;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageRelation;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.RelationOption;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerRelation;
import ru.elroro.ecm.eademo.entity.SignerType;
import ru.elroro.ecm.eademo.entity.beans.AttributeOption;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntity;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessage;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessageType;
import ru.elroro.ecm.eademo.service.diadoc.DiadocPackageAutoCreationResult;
import ru.elroro.ecm.eademo.service.diadoc.DiadocProcessingServiceMBean;
import ru.elroro.ecm.eademo.utils.ClassUtils;

/**
 * Registered under this bean name so other layers can look the service up by it.
 */
@Service("eademo_DocPackageService")
public class DocPackageServiceBean implements DocPackageService {
    private static final Logger log = LoggerFactory.getLogger(DocPackageServiceBean.class);
    @Inject
    protected Metadata metadata;
    @Inject
    protected DataManager dataManager;
    @Inject
    protected Persistence persistence;
    @Inject
    protected Security security;
    @Inject
    protected UserSessionSource userSessionSource;

    @Inject
    private ScanManagerMBean scanManagerMBean;

    /**
     * Receives Diadoc messages handed over by createDiadocPackagesFromDiadoc; the result is passed
     * through unchanged.
     */
    @Inject
    private DiadocProcessingServiceMBean diadocProcessingServiceMBean;

    /**
     * Reloads the source with the edit view, starts from a fresh prepareDocPackage of the same
     * type and then copies over selected properties, attributes and links; the result is not
     * persisted.
     */
    public DocPackageModel createCopyFrom(DocPackageModel copyFromModel) {
        DocPackageModel docPackageModel = dataManager.reload(copyFromModel, "edit");
        List<AttributeOption> options = this.getAttributeOptions(docPackageModel);
        // Only options marked as copied and not named in UNCOPYABLE_ATTRIBUTES take part, so a
        // property enabled in the type's options but listed there is still left at the fresh
        // package's value.
        Set<String> propertiesToCopy = options.stream()
                .filter(AttributeOption::isCopied)
                .filter(attribute -> !UNCOPYABLE_ATTRIBUTES.contains(attribute.getName()))
                .map(AttributeOption::getName)
                .collect(Collectors.toSet());
        DocPackageModel model = prepareDocPackage(docPackageModel.getPkgType());
        // Runs after prepareDocPackage so copied property values replace the type defaults, while
        // anything not in the set keeps its default.
        ClassUtils.copyEntity(docPackageModel, model, propertiesToCopy);
        if (docPackageModel.getAttributes() != null) {
            List<DocPackageAttributeValue> attributes = new ArrayList<>();
            docPackageModel.getAttributes().forEach(attribute -> {
                // Attribute values are never shared: each one whose attribute definition has
                // copyToChild set gets a new value entity pointing at the new model, so saving the
                // copy cannot change the source's values.
                if (Boolean.TRUE.equals(attribute.getAttrId().getCopyToChild())) {
                    DocPackageAttributeValue attributeValue = (DocPackageAttributeValue) metadata.create(DocPackageAttributeValue.class);
                    attributeValue.setPkgId(model);
                    attributeValue.setAttrId(attribute.getAttrId());
                    attributeValue.setAttrValue(attribute.getAttrValue());
                    attributes.add(attributeValue);
                }
            });
            model.setAttributes(attributes);
        }
        // A copied department is kept only if its id is in the session attribute departmentIds;
        // with no such attribute, or an id outside it, the copy gets no department.
        if (model.getDepartment() != null) {
            List<UUID> departmentIds = userSessionSource.getUserSession().getAttribute("departmentIds");
            if (departmentIds == null || !departmentIds.contains(model.getDepartment().getId())) {
                model.setDepartment(null);
            }
        }
        // Link copying needs both the source links and the type's relation options, because only
        // relation types whose option is marked copied are carried over.
        if (docPackageModel.getDirectLinks() != null && docPackageModel.getPkgType().getRelationOptions() != null) {
            List<PackageRelation> relations = model.getDirectLinks();
            Set<PackageType> typesToCopy = docPackageModel.getPkgType().getRelationOptions().stream()
                    .filter(RelationOption::getCopied).map(RelationOption::getRelationType)
                    .collect(Collectors.toSet());
            docPackageModel.getDirectLinks().stream()
                    .filter(link -> typesToCopy.contains(link.getRelationType()))
                    .forEach(link -> {
                        PackageRelation packageRelation = dataManager.reload(link, "edit");
                        // Each copied link first fills an empty slot (one with no child yet) of
                        // the same relation type and plurality. Example: the type has one singular
                        // option for type T and the source has two T links; the first link fills
                        // the prepared slot, the second finds no empty slot and a new relation is
                        // appended.
                        Optional<PackageRelation> first = relations.stream()
                                .filter(r -> r.getChild() == null)
                                .filter(r -> r.getRelationType().equals(packageRelation.getRelationType()) &&
                                        r.getPlural().equals(packageRelation.getPlural()))
                                .findFirst();
                        PackageRelation relation;
                        if (first.isPresent()) {
                            relation = first.get();
                        } else {
                            relation = metadata.create(PackageRelation.class);
                            relations.add(relation);
                        }
                        // Values come from the reloaded relation, but the child is taken from the
                        // original link object; the reused or new relation is repointed at the new
                        // model as parent.
                        relation.setRelationType(packageRelation.getRelationType());
                        relation.setParent(model);
                        relation.setChild(link.getChild());
                        relation.setMandatory(packageRelation.getMandatory());
                        relation.setPlural(packageRelation.getPlural());
        });
            return model;
        }
        return model;
    }

    /**
     * Reads the bundled attribute option list from the classpath JSON with Gson; any read or parse
     * failure is logged and rethrown unchecked, so callers never get a partial list.
     */
    @Override
    public List<AttributeOption> getDefaultAttributeOptions() {
        Resource resource = new ClassPathResource(
                "ru/elroro/ecm/eademo/service/docPackageAttributes.json");
        try (Reader targetReader = new InputStreamReader(resource.getInputStream())) {
            Type itemsListType = new TypeToken<List<AttributeOption>>() {
            }.getType();
            Gson gson = new Gson();
            return gson.fromJson(targetReader, itemsListType);
        } catch (Exception e) {
            log.error("Error with docPackageAttributes.json", e);
            throw new RuntimeException("Error with docPackageAttributes.json", e);
        }
    }

    public List<AttributeOption> getAttributeOptions(DocPackageModel docPackageModel) {
        return this.getAttributeOptions(docPackageModel.getPkgType());
    }

    /**
     * A null type falls back to the bundled defaults; otherwise the type is reloaded with the
     * local view and its own option list is used. Either result is wrapped read-only so callers
     * cannot change shared option lists.
     */
    public List<AttributeOption> getAttributeOptions(PackageType type) {
        List<AttributeOption> attributeOptions;
        if (type == null) {
            attributeOptions = this.getDefaultAttributeOptions();
        } else {
            PackageType packageTypeReloaded = dataManager.reload(type, "_local");
            attributeOptions = packageTypeReloaded.getAttributeOptions();
        }
        return Collections.unmodifiableList(attributeOptions);
    }

    /**
     * Resolves a "group.code" key through the mapping config. Example: "diadoc.archiveAttachment"
     * with config JSON {"diadoc":{"archiveAttachment":"X"}} yields group "diadoc", code
     * "archiveAttachment" and the result "X".
     */
    @Override
    public String getCodeByMappingCode(String mappingCode) {
        // The transaction is opened because getMappigConfigMap queries through
        // persistence.getEntityManager(), which needs an active transaction; nothing is written,
        // so no commit is made.
        try (Transaction tx = persistence.createTransaction()) {
            Map map = getMappigConfigMap();
            String group, code;

            // A null key or one without a dot is rejected with an exception instead of a fallback
            // value.
            if (mappingCode != null && mappingCode.contains(".")) {
                String[] mapping = mappingCode.split("\\.");
                group = mapping[0];
                code = mapping[1];
            } else {
                log.error("MappingCode should be in the format %{group}.%{code}");
                throw new RuntimeException("MappingCode should be in the format %{group}.%{code}");
            }
            // The top-level JSON object is keyed by group, each group holding an object of code to
            // value pairs.
            map = (Map) map.get(group);
            if (map == null) {
                log.error(String.format("No group %s mapping section config in app mapping config", group));
                throw new RuntimeException(String.format("No group %s mapping section config in app mapping config", group));
            }
            String mappedValue = (String) map.get(code);
            // A missing, empty or whitespace-only value is treated as absent and raises an
            // exception, so callers never receive a blank code.
            if (StringUtils.isBlank(mappedValue)) {
                log.error(String.format("No %s in  group %s app mapping config", code, group));
                throw new RuntimeException(String.format("No %s in app mapping config", code));
            }
            return mappedValue;
        }
    }

    /**
     * Creates a new draft package of the given type and fills in its child collections from the
     * type reloaded with the edit view: one empty attachment per default attachment type, one
     * signatory per default signer relation, and one unfilled relation slot per relation option.
     */
    @Override
    public DocPackageModel prepareDocPackage(PackageType packageType) {
        DocPackageModel docPackageModel = metadata.create(DocPackageModel.class);
        docPackageModel.setPkgType(packageType);
        docPackageModel.setStatus(DocPackageState.DRAFT);

        PackageType pkgType = dataManager.reload(packageType, "edit");
        // Each child list is created even when the type defines no defaults, so later code such as
        // createCopyFrom and the Diadoc import can add to it without null checks.
        List<PackageAttachment> attachments = new ArrayList<>();
        List<AttachmentType> defaultAttachmentTypes = pkgType.getDefaultAttachmentTypes();
        if (defaultAttachmentTypes != null) {
            defaultAttachmentTypes.forEach(attachmentType -> {
                PackageAttachment attachment = metadata.create(PackageAttachment.class);
                attachment.setDocPackageModel(docPackageModel);
                attachment.setType(attachmentType);
                attachments.add(attachment);
            });
        }
        docPackageModel.setAttachments(attachments);

        List<Signatory> signatories = new ArrayList<>();
        List<SignerRelation> defaultSignerRelations = pkgType.getDefaultSignerTypes();
        if (defaultSignerRelations != null) {
            defaultSignerRelations.forEach(signerRelation -> {
                SignerType signerType = signerRelation.getSignerType();
                Employee employee = signerRelation.getEmployee();
                Signatory signatory = metadata.create(Signatory.class);
                signatory.setDocPackageModel(docPackageModel);
                signatory.setSignerType(signerType);
                signatory.setEmployee(employee);
                // Default signatories are marked latest, and whether they can be copied follows
                // the signer relation's fillEmployeeFromPackage flag.
                signatory.setLatest(true);
                signatory.setCanBeCopied(signerRelation.getFillEmployeeFromPackage());
                signatories.add(signatory);
            });
        }
        docPackageModel.setSignatories(signatories);

        List<PackageRelation> relations = new ArrayList<>();
        List<RelationOption> relationOptions = pkgType.getRelationOptions();
        if (relationOptions != null) {
            relationOptions.forEach(option -> {
                // Relation slots have a parent but no child; createCopyFrom and the UI look for
                // slots with a null child to fill.
                PackageRelation relation = metadata.create(PackageRelation.class);
                relation.setRelationType(option.getRelationType());
                relation.setParent(docPackageModel);
                relation.setMandatory(option.getMandatory());
                relation.setPlural(option.getPlural());
                relation.setCanBeHead(option.getCanBeHead());
                relations.add(relation);
            });
        }
        docPackageModel.setDirectLinks(relations);
        List<OperationType> allowedOperations = new ArrayList<>();
        // Each allowed operation type is loaded again by id; ids that no longer resolve are
        // skipped rather than failing.
        pkgType.getAllowedOperationTypes().forEach(o -> {
            dataManager.load(OperationType.class).query("select e from eademo_OperationType e where e.id = :id")
                    .parameter("id", o.getId())
                    .optional()
                    .ifPresent(allowedOperations::add);
        });

        // An operation type is preselected only when exactly one is allowed and the session
        // attribute operationTypeIds contains it; with two or more, or none permitted, the field
        // stays empty for the user to choose.
        if (allowedOperations.size() == 1) {
            ArrayList<UUID> operationTypeIds = (ArrayList<UUID>) userSessionSource.getUserSession().getAttribute("operationTypeIds");
            if (operationTypeIds != null && operationTypeIds.contains(allowedOperations.get(0).getId())) {
                docPackageModel.setOperationType(allowedOperations.get(0));
            }
        }

        return docPackageModel;
    }

    /**
     * Returns the first attachment whose barcode equals the argument, or null when none match; any
     * failure is rethrown unchecked with the cause's text in the message.
     */
    public PackageAttachment loadPackageAttachmentByBarcode(String barcode) {
        try (Transaction transaction = persistence.createTransaction()) {
            EntityManager entityManager = persistence.getEntityManager();
            PackageAttachment packageAttachment = (PackageAttachment) entityManager.createQuery(
                    "select pa from eademo_PackageAttachment pa where pa.barcode=:barcode")
                    .setParameter("barcode", barcode).getFirstResult();

            transaction.commit();

            return packageAttachment;
        } catch (Exception e) {
            throw new RuntimeException("Exception during querying: " + e);
        }
    }

    /**
     * Loads the config row with code "appMappingConfigCode" using the local view and parses its
     * JSON text into a plain Map with Gson; it must run inside a transaction, as
     * getCodeByMappingCode provides.
     */
    private Map getMappigConfigMap() {
        ApplicatonJsonConfig appMappingConfig = (ApplicatonJsonConfig) persistence
                .getEntityManager()
                .createQuery("select c from eademo_ApplicatonJsonConfig c where c.code= :code")
                .setParameter("code", "appMappingConfigCode")
                .setView(metadata.getViewRepository().getView(ApplicatonJsonConfig.class, "_local"))
                .getFirstResult();
        if (appMappingConfig == null) {
            log.error("No app mapping config in system");
            throw new RuntimeException("No app mapping config in system");
        }
        Gson gson = new Gson();

        return gson.fromJson(appMappingConfig.getJson(), Map.class);
    }

    /**
     * Delegates the barcode check to the scan manager without any local lookup.
     */
    public boolean checkPackageAttachmentBarcode(String barcode) {
        return scanManagerMBean.checkBarcode(barcode);
    }

    /**
     * Creates a new attachment and copies only the property names that both exist in the
     * PackageAttachment metadata and appear in COPYABLE_ATTACHMENT_ATTRIBUTES; the source is left
     * untouched.
     */
    public PackageAttachment copyAttachment(PackageAttachment source) {
        PackageAttachment copy = metadata.create(PackageAttachment.class);

        Set<String> attachmentAttributes = metadata.getClass(PackageAttachment.class).getProperties()
                .stream()
                .filter(metaProperty -> COPYABLE_ATTACHMENT_ATTRIBUTES.contains(metaProperty.getName()))
                .map(MetadataObject::getName)
                .collect(Collectors.toSet());

        ClassUtils.copyEntity(source, copy, attachmentAttributes);

        return copy;
    }

    /**
     * Builds a draft with no package type, so it has no default attachments and every attachment
     * gets the status chosen for a missing type. With no message type, files are not mapped to
     * specific Diadoc types.
     */
    public DocPackageModel prepareDocPackageFromDiadoc(List<DiadocEntity> entities) {
        if (entities == null) {
            throw new RuntimeException("No entities for creating package");
        }

        DocPackageModel docPackageModel = metadata.create(DocPackageModel.class);
        docPackageModel.setStatus(DocPackageState.DRAFT);
        docPackageModel.setAttachments(prepareDiadocAttachments(entities, docPackageModel, null));
        return docPackageModel;
    }

    /**
     * Turns every file of every entity into an attachment for the given package, classifying each
     * file by its name; entities with no file list contribute nothing.
     */
    private List<PackageAttachment> prepareDiadocAttachments(List<DiadocEntity> entities, DocPackageModel docPackageModel, DiadocMessageType messageType) {
        try (Transaction tx = persistence.createTransaction()) {
            // The four fallback attachment types are resolved once per call through mapping codes
            // under the "diadoc" group, so a missing mapping entry fails the whole import before
            // any attachment is built.
            AttachmentType archiveType = persistence
                    .getEntityManager()
                    .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                    .setParameter("code", getCodeByMappingCode("diadoc.archiveAttachment"))
                    .getFirstResult();

            AttachmentType protocolType = persistence
                    .getEntityManager()
                    .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                    .setParameter("code", getCodeByMappingCode("diadoc.protocolAttachment"))
                    .getFirstResult();

            AttachmentType printFormType = persistence
                    .getEntityManager()
                    .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                    .setParameter("code", getCodeByMappingCode("diadoc.printFormAttachment"))
                    .getFirstResult();

            AttachmentType unknownType = persistence
                    .getEntityManager()
                    .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                    .setParameter("code", getCodeByMappingCode("diadoc.unknownAttachment"))
                    .getFirstResult();

            List<PackageAttachment> attachments = new ArrayList<>();
            // The status depends only on the package type, so it is computed once and shared by
            // all attachments.
            AttachmentStatus attachmentStatus = mapAttachmentStatus(docPackageModel.getPkgType());
            entities.forEach(entity -> {
                DiadocMessage message = entity.getDiadocMessage();
                if (entity.getFiles() != null) {
                    entity.getFiles().forEach(fileDescriptor -> {
                        PackageAttachment attachment = metadata.create(PackageAttachment.class);
                        attachment.setDocPackageModel(docPackageModel);
                        // Checks run in order: the fixed protocol file name first, then a PDF
                        // named after the entity title (the print form), then any name ending in
                        // "zip", and otherwise the unknown type.
                        if ("Протокол.pdf".equals(fileDescriptor.getName())) {
                            attachment.setType(protocolType);
                        } else if (fileDescriptor.getName().equals(entity.getTitle() + ".pdf")) {
                            // With a message type the Diadoc document type of the entity may
                            // select a more specific attachment type, with the print form type as
                            // fallback.
                            AttachmentType at = messageType != null ?
                                    mapAttachmentType(entity.getAttachmentType(), messageType, printFormType) :
                                    printFormType;
                            attachment.setType(at);
                        } else if (fileDescriptor.getName().endsWith("zip")) {
                            attachment.setType(archiveType);
                        } else {
                            AttachmentType at = messageType != null ?
                                    mapAttachmentType(entity.getAttachmentType(), messageType, unknownType) :
                                    unknownType;
                            attachment.setType(at);
                        }
                        attachment.setFile(fileDescriptor);
                        // Stores the Diadoc location as "boxId;messageId;entityId", taking the box
                        // and message ids from the entity's message.
                        attachment.setDiadocLink(message.getBoxId() + ";" + message.getMessageId() + ";" + entity.getEntityId());
                        attachment.setStatus(attachmentStatus);
                        // Imported files are marked as having an original and keep the entity id
                        // for matching back to Diadoc.
                        attachment.setHasOriginal(true);
                        attachment.setDiadocEntityId(entity.getEntityId());
                        attachments.add(attachment);
                    });
                }
            });

            return attachments;
        }
    }


    /**
     * Starts from the type's default attachment slots and fills them with imported files of the
     * same attachment type. Example: defaults are [Invoice, Protocol] and the imported files are a
     * protocol PDF and a print form; the Protocol slot takes the protocol file, the Invoice slot
     * stays empty and the print form is appended as an extra attachment.
     */
    @Override
    public DocPackageModel prepareDocPackageFromDiadoc(List<DiadocEntity> entities, PackageType packageType, DiadocMessageType messageType) {
        DocPackageModel docPackageModel = prepareDocPackage(packageType);
        List<PackageAttachment> attachments = prepareDiadocAttachments(entities, docPackageModel, messageType);

        docPackageModel.getAttachments().forEach(attachment -> {
            Optional<PackageAttachment> first = attachments.stream()
                    .filter(item -> item.getType().equals(attachment.getType()))
                    .findFirst();
            first.ifPresent(packageAttachment -> {
                attachment.setFile(packageAttachment.getFile());
                // Removing the matched import keeps one file from filling two slots of the same
                // type; the next slot of that type takes the next matching file.
                attachments.remove(packageAttachment);
            });
        });

        // Imports that matched no default slot are kept as additional attachments rather than
        // dropped.
        docPackageModel.getAttachments().addAll(attachments);

        return docPackageModel;
    }

    /**
     * Same as the three-argument variant, but the DRAFT status set by prepareDocPackage is
     * replaced by the state whose id is given.
     */
    @Override
    public DocPackageModel prepareDocPackageFromDiadoc(List<DiadocEntity> entities, PackageType packageType, DiadocMessageType messageType, String status) {
        DocPackageModel docPackageModel = prepareDocPackageFromDiadoc(entities, packageType, messageType);
        docPackageModel.setStatus(DocPackageState.fromId(status));
        return docPackageModel;
    }

    public DiadocPackageAutoCreationResult createDiadocPackagesFromDiadoc(DiadocMessage message) {
        return diadocProcessingServiceMBean.autoCreationPackages(message);
    }

    /**
     * A null type gives VERIFIED; otherwise the type code is read and the switch returns VERIFIED
     * through its only branch.
     */
    private AttachmentStatus mapAttachmentStatus(PackageType packageType) {
        if (packageType == null) {
            return AttachmentStatus.VERIFIED;
        }
        String code = packageType.getCode();
        // every package type code currently maps to VERIFIED
        switch (code) {
            default:
                return AttachmentStatus.VERIFIED;
        }
    }

    /**
     * Picks a more specific attachment type from the Diadoc document type name and the message
     * direction, querying by fixed attachment type codes; defaultType is returned when no rule
     * matches or the direction is neither incoming nor outgoing.
     */
    private AttachmentType mapAttachmentType(String diadocAttachmentType, DiadocMessageType messageType, AttachmentType defaultType) {
        try (Transaction tx = persistence.createTransaction()) {
            // All patterns ignore case and are tested with find(): the first two only at the start
            // of the text, the Torg and acceptance patterns anywhere in it.
            Pattern universalRegexp = Pattern.compile("^Universal", Pattern.CASE_INSENSITIVE);
            Pattern invoiceRegexp = Pattern.compile("^Invoice", Pattern.CASE_INSENSITIVE);
            Pattern torgRegexp = Pattern.compile("Torg1[2,3]", Pattern.CASE_INSENSITIVE);
            Pattern acceptanceRegexp = Pattern.compile("AcceptanceCertificate", Pattern.CASE_INSENSITIVE);
            // Order matters for incoming messages. Example: "InvoiceCorrection" starts with
            // Invoice and maps to IncomingInvoice, while "ProformaInvoice" does not, passes the
            // other patterns and reaches its exact-name rule, mapping to IncomingProformaInvoice.
            if (DiadocMessageType.INCOMING.equals(messageType)) {
                return  universalRegexp.matcher(diadocAttachmentType).find() ?
                        persistence
                                .getEntityManager()
                                .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                                .setParameter("code", "IncomingUniversalTransferDocument")
                                .getFirstResult()
                        : invoiceRegexp.matcher(diadocAttachmentType).find() ?
                            persistence
                                    .getEntityManager()
                                    .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                                    .setParameter("code", "IncomingInvoice")
                                    .getFirstResult()
                            : torgRegexp.matcher(diadocAttachmentType).find() ?
                                persistence
                                        .getEntityManager()
                                        .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                                        .setParameter("code", "IncomingTorg12")
                                        .getFirstResult()
                                : acceptanceRegexp.matcher(diadocAttachmentType).find() ?
                                    persistence
                                            .getEntityManager()
                                            .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                                            .setParameter("code", "IncomingAcceptanceCertificate")
                                            .getFirstResult()
                                    : diadocAttachmentType.equals("ProformaInvoice") ?
                                        persistence
                                                .getEntityManager()
                                                .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                                                .setParameter("code", "IncomingProformaInvoice")
                                                .getFirstResult()
                                        : diadocAttachmentType.equals("Nonformalized") ?
                                            persistence
                                                    .getEntityManager()
                                                    .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                                                    .setParameter("code", "IncomingForwardingReceipt")
                                                    .getFirstResult()
                                            : defaultType;

            } else if (DiadocMessageType.OUTCOMING.equals(messageType)) {
                // Outgoing messages have fewer rules: universal transfer, acceptance certificate
                // and the exact name Nonformalized; invoices and Torg documents fall through to
                // defaultType.
                return universalRegexp.matcher(diadocAttachmentType).find() ?
                        persistence
                                .getEntityManager()
                                .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                                .setParameter("code", "OutgoingUniversalTransferDocument")
                                .getFirstResult()
                        : acceptanceRegexp.matcher(diadocAttachmentType).find() ?
                            persistence
                                    .getEntityManager()
                                    .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                                    .setParameter("code", "OutgoingAcceptanceCertificate")
                                    .getFirstResult()
                            : diadocAttachmentType.equals("Nonformalized") ?
                                persistence
                                        .getEntityManager()
                                        .createQuery("select c from eademo_AttachmentType c where c.code= :code", AttachmentType.class)
                                        .setParameter("code", "OutgoingOrderForwarder")
                                        .getFirstResult()
                                : defaultType;
            }

            return defaultType;
        }
    }

}
