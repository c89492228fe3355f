/*
 * Persists one attachment of a document package, with its type, file, paper counterpart, number,
 * amount, date and free text, in an indexed table. Its two status fields are stored as string ids
 * and exposed as enums, with each accessor converting between the two forms. A post-construct hook
 * starts every new attachment as DRAFT with archiving status NO. A computed, non-stored property
 * formats the attached file's size with a unit for display.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.chile.core.annotations.MetaProperty;
import com.telsaria.chile.core.annotations.NumberFormat;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.Listeners;
import com.telsaria.cuba.core.entity.annotation.Lookup;
import com.telsaria.cuba.core.entity.annotation.LookupType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;

import javax.annotation.PostConstruct;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

@Listeners("eademo_PackageAttachmentEntityListener")
@Table(name = "EADEMO_PACKAGE_ATTACHMENT", indexes = {
    @Index(name = "IDX_EADEMO_PACKAGE_ATTACHMENT_DATE", columnList = "DATE_"),
    @Index(name = "IDX_EADEMO_PACKAGE_ATTACHMENT_NUMBER", columnList = "NUMBER_"),
    @Index(name = "IDX_EADEMO_PACKAGE_ATTACHMENT_AMOUNT", columnList = "AMOUNT")
})
@Entity(name = "eademo_PackageAttachment")
public class PackageAttachment extends StandardEntity {
    private static final long serialVersionUID = -7349723899633156384L;

    // Required many-to-one: an attachment cannot be saved without its owning package.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "DOC_PACKAGE_MODEL_ID")
    protected DocPackageModel docPackageModel;

    // Validated as not null and picked from a dropdown lookup.
    @NotNull
    @Lookup(type = LookupType.DROPDOWN, actions = "lookup")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TYPE_ID")
    protected AttachmentType type;

    // Holds the raw id of an AttachmentStatus; read and write it through getStatus and setStatus.
    @Column(name = "STATUS")
    protected String status;

    // Holds the raw id of an ArchivingStatus, converted by its enum accessors.
    @Column(name = "ARCHIVING_STATUS")
    protected String archivingStatus;

    @Column(name = "HAS_ORIGINAL")
    protected Boolean hasOriginal;

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PAPER_DOCUMENT_ID")
    protected PaperDocument paperDocument;

    @Column(name = "DIADOC_LINK")
    protected String diadocLink;

    // Marked as a composition, so the file descriptor is treated as part of this attachment rather
    // than a loose reference.
    @Composition
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "FILE_ID")
    protected FileDescriptor file;

    // Mapped as a LOB, so the checksum text has no fixed column length.
    @Lob
    @Column(name = "CHECK_SUM")
    protected String checkSum;

    @Column(name = "BARCODE", length = 128)
    protected String barcode;

    @Column(name = "NUMBER_")
    protected String number;

    // Shown with at least two decimals and a dot separator; under the pattern "#.00", 5 displays
    // as "5.00" and 0.5 as ".50".
    @NumberFormat(pattern = "#.00", decimalSeparator = ".")
    @Column(name = "AMOUNT")
    protected BigDecimal amount;

    @Column(name = "DATE_")
    protected LocalDate date;

    @Lob
    @Column(name = "DESCRIPTION")
    protected String description;

    // Transient meta property: kept only in memory and never written to the table.
    @MetaProperty
    @Transient
    protected String diadocEntityId;

    public PaperDocument getPaperDocument() {
        return paperDocument;
    }

    public void setPaperDocument(PaperDocument paperDocument) {
        this.paperDocument = paperDocument;
    }

    public String getDiadocLink() {
        return diadocLink;
    }

    public void setDiadocLink(String diadocLink) {
        this.diadocLink = diadocLink;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Writes the raw ids directly, so a new instance reads back AttachmentStatus.DRAFT and
    // ArchivingStatus.NO without any setter being called.
    @PostConstruct
    private void setDefaultStatuses(){
        this.status = AttachmentStatus.DRAFT.getId();
        this.archivingStatus = ArchivingStatus.NO.getId();
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    // Human-readable file size with a b/Kb/Mb/Gb unit
    @MetaProperty
    @Transient
    public String getFileStringSize() {
        // With no file the result is "0.00", which has no unit, unlike every other branch.
        if (file == null) {
            return "0.00";
        }
        // DecimalFormat takes its decimal separator from the default locale, so the output may use
        // a comma.
        DecimalFormat df = new DecimalFormat("0.00");

        // Thresholds are powers of 1024: 1024, 1048576 and 1073741824 bytes.
        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;

        // Each branch divides by the largest unit the size reaches; for example 1536 bytes is at
        // least 1024 and below 1048576, so it gives 1536 / 1024 = 1.5 and "1.50 Kb", while 500
        // bytes gives "500.00 b".
        if (file.getSize() < sizeKb)
            return df.format(file.getSize()) + " b";
        else if (file.getSize() < sizeMb)
            return df.format(file.getSize() / sizeKb) + " Kb";
        else if (file.getSize() < sizeGb)
            return df.format(file.getSize() / sizeMb) + " Mb";
        else
            return df.format(file.getSize() / sizeGb) + " Gb";
    }

    public String getDiadocEntityId() {
        return diadocEntityId;
    }

    public void setDiadocEntityId(String diadocEntityId) {
        this.diadocEntityId = diadocEntityId;
    }

    public DocPackageModel getDocPackageModel() {
        return docPackageModel;
    }

    public void setDocPackageModel(DocPackageModel docPackageModel) {
        this.docPackageModel = docPackageModel;
    }

    public AttachmentStatus getStatus() {
        // A null stored id stays null; otherwise AttachmentStatus.fromId maps the stored string
        // back to its constant.
        return status == null ? null : AttachmentStatus.fromId(status);
    }

    public void setStatus(AttachmentStatus status) {
        // Stores only the enum's id, so a null status clears the column.
        this.status = status == null ? null : status.getId();
    }

    public ArchivingStatus getArchivingStatus() {
        // A null stored id stays null; otherwise ArchivingStatus.fromId maps it back to its
        // constant.
        return archivingStatus == null ? null : ArchivingStatus.fromId(archivingStatus);
    }

    public void setArchivingStatus(ArchivingStatus archivingStatus) {
        this.archivingStatus = archivingStatus == null ? null : archivingStatus.getId();
    }

    public Boolean getHasOriginal() {
        return hasOriginal;
    }

    public void setHasOriginal(Boolean hasOriginal) {
        this.hasOriginal = hasOriginal;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public FileDescriptor getFile() {
        return file;
    }

    public void setFile(FileDescriptor file) {
        this.file = file;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public AttachmentType getType() {
        return type;
    }

    public void setType(AttachmentType type) {
        this.type = type;
    }
}
