/*
 * Maps the paper original kept for a package attachment. It holds lazy links to that attachment,
 * the storage location, the sender and the receiver, plus the paper status and the times of the
 * status change and of receipt. The attachment owns the one-to-one, since this side is mappedBy,
 * so setting packageAttachment here alone writes no column and the link is stored from the
 * attachment's side. The status is kept as the enum's id string and converted in the accessors.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.cuba.core.entity.StandardEntity;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * The paper original of a package attachment: where it lies, its paper status, and who last
 * handed it over to whom. The attachment holds the link (PackageAttachment.paperDocument).
 */
@Table(name = "EADEMO_PAPER_DOCUMENT")
@Entity(name = "eademo_PaperDocument")
public class PaperDocument extends StandardEntity {
    private static final long serialVersionUID = 5537921367094958012L;

    @OneToOne(fetch = FetchType.LAZY, mappedBy = "paperDocument")
    protected PackageAttachment packageAttachment;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "LOCATION_ID")
    protected PaperLocation location;

    /**
     * Holds a PaperStatus id, not the enum itself; go through getStatus and setStatus so the
     * stored string always comes from an enum value.
     */
    @Column(name = "STATUS")
    protected String status;

    /**
     * setStatus does not touch this field, so a caller that changes the status must set the change
     * time itself.
     */
    @Column(name = "STATUS_CHANGE_DATE")
    protected LocalDateTime statusChangeDate;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SENDER_ID")
    protected Employee sender;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "RECEIVER_ID")
    protected Employee receiver;

    /**
     * When the document was received.
     */
    @Column(name = "DATE_")
    protected LocalDateTime date;

    public PackageAttachment getPackageAttachment() {
        return packageAttachment;
    }

    public void setPackageAttachment(PackageAttachment packageAttachment) {
        this.packageAttachment = packageAttachment;
    }

    public PaperLocation getLocation() {
        return location;
    }

    public void setLocation(PaperLocation location) {
        this.location = location;
    }

    /**
     * A null column gives null; otherwise PaperStatus.fromId turns the stored id back into the
     * enum.
     */
    public PaperStatus getStatus() {
        return status == null ? null : PaperStatus.fromId(status);
    }

    /**
     * Null clears the column; otherwise only the enum's id is stored, the same string that
     * getStatus later passes to fromId.
     */
    public void setStatus(PaperStatus status) {
        this.status = status == null ? null : status.getId();
    }

    public LocalDateTime getStatusChangeDate() {
        return statusChangeDate;
    }

    public void setStatusChangeDate(LocalDateTime statusChangeDate) {
        this.statusChangeDate = statusChangeDate;
    }

    public Employee getSender() {
        return sender;
    }

    public void setSender(Employee sender) {
        this.sender = sender;
    }

    public Employee getReceiver() {
        return receiver;
    }

    public void setReceiver(Employee receiver) {
        this.receiver = receiver;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public void setDate(LocalDateTime date) {
        this.date = date;
    }
}
