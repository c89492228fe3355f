/*
 * JPA entity holding one record tied to a DiadocMessage: its identifier and type strings, title,
 * file name, signature, a status, several sync timestamps, links to stored files and to document
 * packages, and an optional parent of the same type, which forms a tree. Status is kept as a plain
 * string column, and only the getStatus and setStatus pair converts it to and from
 * DiadocEntityStatus. The table index allows a given entityId once per message.
 */
package ru.elroro.ecm.eademo.entity.diadoc;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;

import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import ru.elroro.ecm.eademo.entity.DocPackageModel;

/**
 * The instance name joins entityId, entityType and attachmentType with spaces, so values "E1", "T"
 * and "A" display as "E1 T A". The unique index covers the pair of entity id and message, so the
 * same entityId may appear under two different messages but not twice under one.
 */
@NamePattern("%s %s %s|entityId,entityType,attachmentType")
@Table(name = "EADEMO_DIADOC_ENTITY", indexes = {
        @Index(name = "IDX_EADEMO_DIADOC_ENTITY_UNQ", columnList = "ENTITY_ID, DIADOC_MESSAGE_ID", unique = true)
})
@Entity(name = "eademo_DiadocEntity")
public class DiadocEntity extends BaseUuidEntity{
    // Changing this value makes instances serialized under the old value fail to deserialize.
    private static final long serialVersionUID = -4416138817940039668L;

    // Mapped as a large object, so unlike title (1000 characters) the file name has no column
    // length limit.
    @Lob
    @Column(name = "FILE_NAME")
    protected String fileName;

    @Column(name = "LAST_STATUS_SYNC_DATE")
    protected LocalDateTime lastStatusSyncDate;

    @Column(name = "TITLE", length = 1000)
    protected String title;

    // Files are linked through a join table. UNLINK means that deleting a FileDescriptor removes
    // its link rows here instead of blocking the delete.
    @JoinTable(name = "EADEMO_DIADOC_ENTITY_FILE_DESCRIPTOR_LINK",
            joinColumns = @JoinColumn(name = "DIADOC_ENTITY_ID"),
            inverseJoinColumns = @JoinColumn(name = "FILE_DESCRIPTOR_ID"))
    @OnDeleteInverse(DeletePolicy.UNLINK)
    @ManyToMany
    protected List<FileDescriptor> files;

    @Column(name = "LAST_SYNC_DATE")
    protected LocalDateTime lastSyncDate;

    @Column(name = "LAST_ENHANCED_DATE")
    protected LocalDateTime lastEnhancedDate;

    // DENY means that deleting a DocPackageModel that is still linked to any record here is
    // refused.
    @JoinTable(name = "EADEMO_DIADOC_ENTITY_DOC_PACKAGE_MODEL_LINK",
            joinColumns = @JoinColumn(name = "DIADOC_ENTITY_ID"),
            inverseJoinColumns = @JoinColumn(name = "DOC_PACKAGE_MODEL_ID"))
    @OnDeleteInverse(DeletePolicy.DENY)
    @ManyToMany
    protected List<DocPackageModel> packages;

    // This string is set by its own setter, separate from the parent reference below, and nothing
    // in this class keeps the two consistent.
    @Column(name = "PARENT_ENTITY_ID")
    protected String parentEntityId;

    // Loaded lazily, so the parent is fetched only when accessed, which needs the entity to be
    // loaded with it or still attached.
    @JoinColumn(name = "PARENT_ID")
    @ManyToOne(fetch = FetchType.LAZY)
    protected DiadocEntity parent;

    @Column(name = "STATUS_TITLE")
    protected String statusTitle;

    @Column(name = "ENTITY_TYPE")
    protected String entityType;

    @Column(name = "ATTACHMENT_TYPE")
    protected String attachmentType;

    @Column(name = "ENTITY_ID")
    protected String entityId;

    // Holds the status id as a string. Read and write it through getStatus and setStatus rather
    // than directly.
    @Column(name = "STATUS")
    protected String status;

    // Together with entityId, this column forms the unique index, so moving a record to another
    // message can collide with an existing one.
    @JoinColumn(name = "DIADOC_MESSAGE_ID")
    @ManyToOne(fetch = FetchType.LAZY)
    protected DiadocMessage diadocMessage;

    @Column(name = "SIGNATURE")
    protected String signature;

    @Column(name = "RAW_CREATION_DATE")
    protected Long rawCreationDate;

    public LocalDateTime getLastStatusSyncDate() {
        return lastStatusSyncDate;
    }

    public void setLastStatusSyncDate(LocalDateTime lastStatusSyncDate) {
        this.lastStatusSyncDate = lastStatusSyncDate;
    }

    public Long getRawCreationDate() {
        return rawCreationDate;
    }

    public void setRawCreationDate(Long rawCreationDate) {
        this.rawCreationDate = rawCreationDate;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Returns the mapped list itself, so adding or removing items changes the persisted links once
    // the entity is committed.
    public List<DocPackageModel> getPackages() {
        return packages;
    }

    public void setPackages(List<DocPackageModel> packages) {
        this.packages = packages;
    }

    public LocalDateTime getLastEnhancedDate() {
        return lastEnhancedDate;
    }

    public void setLastEnhancedDate(LocalDateTime lastEnhancedDate) {
        this.lastEnhancedDate = lastEnhancedDate;
    }

    public LocalDateTime getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(LocalDateTime lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    // Returns the mapped list itself, not a copy, so callers that change it change the entity's
    // file links.
    public List<FileDescriptor> getFiles() {
        return files;
    }

    public void setFiles(List<FileDescriptor> files) {
        this.files = files;
    }

    public DiadocEntity getParent() {
        return parent;
    }

    public void setParent(DiadocEntity parent) {
        this.parent = parent;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    public void setStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
    }

    public String getParentEntityId() {
        return parentEntityId;
    }

    public void setParentEntityId(String parentEntityId) {
        this.parentEntityId = parentEntityId;
    }

    public DiadocMessage getDiadocMessage() {
        return diadocMessage;
    }

    public void setDiadocMessage(DiadocMessage diadocMessage) {
        this.diadocMessage = diadocMessage;
    }

    // A null column gives null. Any other value is turned back into the enum through its id.
    public DiadocEntityStatus getStatus() {
        return status == null ? null : DiadocEntityStatus.fromId(status);
    }

    // Stores only the enum's id string, and passing null clears the column.
    public void setStatus(DiadocEntityStatus status) {
        this.status = status == null ? null : status.getId();
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
