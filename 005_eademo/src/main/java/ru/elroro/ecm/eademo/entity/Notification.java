/*
 * Stores a notification addressed to one user and linked to another object by UUID, with an
 * optional readable name for that object. The notification kind is stored as a plain string id
 * column. Its getter and setter convert through NotificationType, so callers work with the enum
 * while the table holds the id. Every column except RELATED_OBJECT_NAME is non-nullable and marked
 * @NotNull.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.security.entity.User;

import java.time.LocalDateTime;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Table(name = "EADEMO_NOTIFICATION")
@NamePattern("%s|title")
@Entity(name = "eademo_Notification")
public class Notification extends BaseUuidEntity {
    private static final long serialVersionUID = 3372786508385236521L;

    /**
     * Only the UUID is kept, with no join mapping, so the linked object is not loaded or checked
     * through this field.
     */
    @Column(name = "RELATED_OBJECT", nullable = false)
    @NotNull
    protected UUID relatedObjectId;

    @Column(name = "RELATED_OBJECT_NAME")
    protected String relatedObjectName;

    @Column(name = "CREATED", nullable = false)
    @NotNull
    protected LocalDateTime created;

    @JoinColumn(name = "RECIPIENT_ID")
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NotNull
    protected User recipient;

    @Lob
    @Column(name = "BODY_", nullable = false)
    @NotNull
    protected String body;

    @Column(name = "TITLE", nullable = false)
    @NotNull
    protected String title;

    /**
     * Holds NotificationType ids, for example "warning" for WARNING, rather than the constant
     * name.
     */
    @Column(name = "MESSAGE_TYPE", nullable = false)
    @NotNull
    protected String messageType;

    public String getRelatedObjectName() {
        return relatedObjectName;
    }

    public void setRelatedObjectName(String relatedObjectName) {
        this.relatedObjectName = relatedObjectName;
    }

    public UUID getRelatedObjectId() {
        return relatedObjectId;
    }

    public void setRelatedObjectId(UUID relatedObjectId) {
        this.relatedObjectId = relatedObjectId;
    }

    public void setMessageType(NotificationType messageType) {
        this.messageType = messageType == null ? null : messageType.getId();
    }

    /**
     * An unset column and an id with no matching constant both come back as null.
     */
    public NotificationType getMessageType() {
        return messageType == null ? null : NotificationType.fromId(messageType);
    }

    public LocalDateTime getCreated() {
        return created;
    }

    public void setCreated(LocalDateTime created) {
        this.created = created;
    }

    public User getRecipient() {
        return recipient;
    }

    public void setRecipient(User recipient) {
        this.recipient = recipient;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
