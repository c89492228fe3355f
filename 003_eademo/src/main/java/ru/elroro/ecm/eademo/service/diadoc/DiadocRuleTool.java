/*
 * Spring component with helper queries and predicates for turning Diadoc messages into document
 * packages. It looks up dictionary items, contractors and employees inside short persistence
 * transactions, and throws or returns null when nothing matches. It filters a message's entities
 * by parent, type and FINISHED or WORK status, and picks the main document and the initiator's
 * signature. It decides direction by comparing normalized box ids, and it attaches SAP documents
 * to a package model. Package building itself is delegated to DocPackageService.
 */
package ru.elroro.ecm.eademo.service.diadoc;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.global.Metadata;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import ru.elroro.ecm.eademo.entity.Contractor;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.SapDocument;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntity;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntityStatus;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessage;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessageType;
import ru.elroro.ecm.eademo.service.DocPackageService;
import ru.elroro.ecm.eademo.utils.DiadocUtils;

@Component
public class DiadocRuleTool {
    private static final Logger log = LoggerFactory.getLogger(DiadocRuleTool.class);
    @Inject
    protected DocPackageService docPackageService;
    @Inject
    protected Persistence persistence;
    @Inject
    private Metadata metadata;

    /**
     * Returns a new empty mutable list that callers fill with package models.
     */
    public List<DocPackageModel> preparePackagesList() {
        return new ArrayList<>();
    }

    /**
     * Translates the mapping code to a dictionary code through DocPackageService, then loads the
     * first entity of the named type with that code. The entity name is concatenated into the
     * JPQL, so it must be a valid entity name. Throws when nothing matches instead of returning
     * null.
     */
    public Object getDictionaryItemByMappingCode(String entityName, String mappingCode) {
        try (Transaction tx = persistence.createTransaction()) {
            String code = docPackageService.getCodeByMappingCode(mappingCode);

            Object object = persistence.getEntityManager()
                    .createQuery("select c from " + entityName + " c where c.code= :code")
                    .setParameter("code", code)
                    .getFirstResult();
            if (object == null) throw new RuntimeException(String.format("No %s object found by code %s", entityName, code));

            return object;
        }
    }

    /**
     * Same lookup as getDictionaryItemByMappingCode, but uses the code as given.
     */
    public Object getDictionaryItemByCode(String entityName, String code) {
        try (Transaction tx = persistence.createTransaction()) {
            Object object = persistence.getEntityManager()
                    .createQuery("select c from " + entityName + " c where c.code= :code")
                    .setParameter("code", code)
                    .getFirstResult();
            if (object == null) throw new RuntimeException(String.format("No %s object found by code %s", entityName, code));

            return object;
        }
    }

    /**
     * Keeps only top-level entities, meaning those with an empty parent entity id, that have a
     * status. Children such as signatures are dropped.
     */
    public List<DiadocEntity> getDocuments(DiadocMessage message) {
        return message.getEntities().stream().filter(e -> StringUtils.isEmpty(e.getParentEntityId()) && e.getStatus() != null).collect(Collectors.toList());
    }

    public List<DiadocEntity> getDocuments(DiadocMessage message, String type) {
        // Written as type.equals(...), so entities with a null attachment type are simply
        // excluded, but a null type argument throws.
        return message.getEntities().stream().filter(e -> StringUtils.isEmpty(e.getParentEntityId()) && e.getStatus() != null && type.equals(e.getAttachmentType())).collect(Collectors.toList());
    }

    public DocPackageModel preparePackage(List<DiadocEntity> entities, PackageType packageType, DiadocMessageType messageType) {
        return docPackageService.prepareDocPackageFromDiadoc(entities, packageType, messageType);
    }

    public DocPackageModel preparePackage(List<DiadocEntity> entities, PackageType packageType, DiadocMessageType messageType, String status) {
        return docPackageService.prepareDocPackageFromDiadoc(entities, packageType, messageType, status);
    }

    public boolean isMessageIncoming(DiadocMessage message, String toBoxId) {
        return formatBoxId(message.getBoxId()).equals(formatBoxId(toBoxId));
    }

    /**
     * Returns the first contractor with that INN, or null when none exists.
     */
    public Contractor getContractor(String inn) {
        try (Transaction tx = persistence.createTransaction()) {
            return (Contractor) persistence.getEntityManager()
                    .createQuery("select c from eademo_Contractor c where c.inn = :inn")
                    .setParameter("inn", inn)
                    .getFirstResult();
        }
    }

    /**
     * Case-insensitive because both the stored login and the argument are lowercased.
     */
    public Employee findEmployee(String login) {
        try (Transaction tx = persistence.createTransaction()) {
            return (Employee) persistence.getEntityManager()
                    .createQuery("select e from eademo_Employee e " +
                            "   join e.user u where lower(u.login)=:login")
                    .setParameter("login", login.toLowerCase())
                    .getFirstResult();
        }
    }

    /**
     * The first-name argument may hold the first and middle names separated by one space. "Ivan
     * Petrovich" gives name Ivan and middle name Petrovich, while three words give an empty middle
     * name.
     */
    public Employee findEmployee(String firstName, String lastName) {
        String[] diadocName = firstName.split(" ");
        String name = diadocName[0];
        String middleName = (diadocName.length == 2) ? diadocName[1] : "";

        try (Transaction tx = persistence.createTransaction()) {
            List<Employee> result = persistence.getEntityManager()
                    .createQuery("select e from eademo_Employee e " +
                            "   join e.user u where lower(u.firstName)=:firstName " +
                            "   and lower(u.middleName)=:middleName " +
                            "   and lower(u.lastName)=:lastName ")
                    .setParameter("firstName", name.toLowerCase())
                    .setParameter("middleName", middleName.toLowerCase())
                    .setParameter("lastName", lastName.toLowerCase())
                    .getResultList();
            // Both zero matches and several ambiguous matches yield null, so a caller never gets
            // an arbitrary employee.
            if (result.size() != 1) return null;
            return result.get(0);
        }
    }

    /**
     * Case-insensitive match on the user's position, returning the first match or null.
     */
    public Employee findEmployeeByPosition(String position) {
        try (Transaction tx = persistence.createTransaction()) {
            return (Employee) persistence.getEntityManager()
                    .createQuery("select e from eademo_Employee e join e.user u where lower(u.position)=:position")
                    .setParameter("position", position.toLowerCase())
                    .getFirstResult();
        }
    }

    public LocalDate getDateFromTicks(long ticks) {
        return DiadocUtils.ticksToLocalDate(ticks);
    }

    /**
     * Expects day.month.four-digit-year text, and LocalDate.parse throws DateTimeParseException
     * for anything else.
     */
    public LocalDate getDateFromString(String date) {
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        return LocalDate.parse(date, dtf);
    }

    /**
     * Matches FINISHED entities of the type. Unlike getDocuments, it calls equals on the entity's
     * attachment type and status, so an entity with either one null throws.
     */
    public boolean hasSignedEntity(List<DiadocEntity> docs, String type) {
        return docs.stream().anyMatch(diadocEntity -> diadocEntity.getAttachmentType().equals(type) && diadocEntity.getStatus().equals(DiadocEntityStatus.FINISHED));
    }

    public List<DiadocEntity> getSignedEntities(List<DiadocEntity> docs, String type) {
        return docs.stream().filter(diadocEntity -> diadocEntity.getAttachmentType().equals(type) && diadocEntity.getStatus().equals(DiadocEntityStatus.FINISHED)).collect(Collectors.toList());
    }

    public DiadocEntity getSignedEntity(List<DiadocEntity> docs, String type) {
        Optional<DiadocEntity> entity = docs.stream().filter(diadocEntity -> diadocEntity.getAttachmentType().equals(type) && diadocEntity.getStatus().equals(DiadocEntityStatus.FINISHED)).findFirst();
        return entity.orElse(null);
    }

    /**
     * Same matching as hasSignedEntity, but for entities still in WORK status.
     */
    public boolean hasUnsignedEntity(List<DiadocEntity> docs, String type) {
        return docs.stream().anyMatch(diadocEntity -> diadocEntity.getAttachmentType().equals(type) && diadocEntity.getStatus().equals(DiadocEntityStatus.WORK));
    }

    /**
     * An empty list returns true.
     */
    public boolean allDocumentTypesAreEqual(List<DiadocEntity> docs, String type) {
        return docs.stream().allMatch(diadocEntity -> diadocEntity.getAttachmentType().equals(type));
    }

    /**
     * Returns a document only when exactly one FINISHED entity of the type exists. Zero or several
     * matches give null, so an ambiguous main document is never picked.
     */
    public DiadocEntity getMainDocument(List<DiadocEntity> docs, String type) {
        List<DiadocEntity> mainDocs = docs.stream().filter(diadocEntity -> type.equals(diadocEntity.getAttachmentType()) && diadocEntity.getStatus().equals(DiadocEntityStatus.FINISHED)).collect(Collectors.toList());
        if (mainDocs.size() == 1)
            return mainDocs.get(0);
        return null;
    }

    /**
     * Same uniqueness rule as the single-type version, with either of the two types accepted.
     */
    public DiadocEntity getMainDocument(List<DiadocEntity> docs, String firstType, String secondType) {
        List<DiadocEntity> mainDocs = docs.stream().filter(diadocEntity -> (firstType.equals(diadocEntity.getAttachmentType()) || secondType.equals(diadocEntity.getAttachmentType())) && diadocEntity.getStatus().equals(DiadocEntityStatus.FINISHED)).collect(Collectors.toList());
        if (mainDocs.size() == 1)
            return mainDocs.get(0);
        return null;
    }

    /**
     * Among the message's Signature entities, keeps those tied to the main document. For incoming
     * messages the link is through the signature's parent's parent id, and for outgoing ones
     * through its own parent id. It then keeps those whose signature value equals the message's
     * normalized box id and returns the newest by raw creation date, or null.
     */
    public DiadocEntity getInitiatorSignature(DiadocMessage message, DiadocEntity mainDocument, String toBoxId) {
        List<DiadocEntity> signatures = message.getEntities().stream().filter(diadocEntity -> diadocEntity.getEntityType().equals("Signature")).collect(Collectors.toList());
        Optional<DiadocEntity> initiatorSignature = signatures.stream().filter(diadocEntity -> {
            String parentEntityId;
            if (isMessageIncoming(message, toBoxId))
                parentEntityId = diadocEntity.getParent().getParentEntityId();
            else
                parentEntityId = diadocEntity.getParentEntityId();
            return mainDocument.getEntityId().equals(parentEntityId);
        }).filter(diadocEntity -> formatBoxId(message.getBoxId()).equals(diadocEntity.getSignature())).sorted((f1, f2) -> Long.compare(f2.getRawCreationDate(), f1.getRawCreationDate())).findFirst();
        return initiatorSignature.orElse(null);
    }

    public String getMainDocumentNumberByExtension(List<DiadocEntity> docs, String extension) {
        // The extension is compared with its dot included, such as ".xml". A file name with no dot
        // makes lastIndexOf return -1, and substring(-1) then throws.
        Optional<String> fileName = docs.stream().filter(diadocEntity -> {
            int extensionStart = diadocEntity.getFileName().lastIndexOf(".");
            String fileExtension = diadocEntity.getFileName().substring(extensionStart);
            return extension.equals(fileExtension);
        }).map(diadocEntity -> getFileNameWithoutExtension(diadocEntity.getFileName())).findFirst();
        return fileName.orElse(null);
    }

    /**
     * Cuts at the last dot, so "act.v2.pdf" becomes "act.v2". A name without a dot throws.
     */
    public String getFileNameWithoutExtension(String fileName) {
        int extensionStart = fileName.lastIndexOf(".");
        return fileName.substring(0, extensionStart);
    }

    /**
     * Reloads the employee with the "edit" view inside a transaction so that the main department
     * can be read from the reloaded instance.
     */
    public Department getDepartmentByInitiator(Employee initiator) {
        try (Transaction tx = persistence.createTransaction()) {
            return persistence.getEntityManager().reload(initiator, "edit").getMainDepartment();
        }
    }

    /**
     * Only top-level entities are checked. Each one needs both dates, and a last sync date that is
     * not after the last enhanced date. An empty list, or one with no top-level entities, returns
     * true.
     */
    public boolean checkAllDocumentsSynchronized(List<DiadocEntity> entities) {
        return entities.stream()
                .filter(d -> StringUtils.isEmpty(d.getParentEntityId()))
                .allMatch(
                        d -> d.getLastEnhancedDate() != null
                                && d.getLastSyncDate() != null
                                &&
                                (d.getLastSyncDate().isBefore(d.getLastEnhancedDate()) || d.getLastSyncDate().equals(d.getLastEnhancedDate()))
                );
    }

    public DiadocMessageType getMessageType(DiadocMessage message, String toBoxId) {
        if (isMessageIncoming(message, toBoxId)) return DiadocMessageType.INCOMING;
        else return DiadocMessageType.OUTCOMING;
    }

    /**
     * Creates a SAP document linked back to the package, creating a mutable list when the package
     * has none. It adds to the existing list otherwise, and returns the same package instance.
     */
    public DocPackageModel addSapDocument(DocPackageModel docPackageModel, String numberFI, LocalDate documentDate) {
        SapDocument sapDocument = metadata.create(SapDocument.class);
        sapDocument.setSapDocNumber(numberFI);
        sapDocument.setSapDocDate(documentDate);
        sapDocument.setDocPackageModel(docPackageModel);
        List<SapDocument> docs = docPackageModel.getSapDocs();
        if (docs == null) {
            docPackageModel.setSapDocs(new ArrayList<>(Collections.singletonList(sapDocument)));
        } else {
            docs.add(sapDocument);
        }
        return docPackageModel;
    }

    // Normalizes a box id: strips dashes and the mail domain suffix
    private String formatBoxId(String boxId) {
        String boxMailPattern = "@diadoc.ru";
        return boxId.replaceAll("[\\-]", "").replace(boxMailPattern, "");
    }

}
