/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.security.entity;

import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.entity.annotation.SystemLevel;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** One recorded change of an entity instance: when, by whom, what kind, and the changed attributes. */
@Entity(name = "sec$EntityLog")
@Table(name = "SEC_ENTITY_LOG")
@SystemLevel
public class EntityLogItem extends BaseUuidEntity {
    private static final long serialVersionUID = 1L;

    @Column(name = "EVENT_TS")
    protected Date eventTs;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "USER_ID")
    protected User user;

    /**
     * The change kind is a plain one-letter string here. The platform exposes it as an enum of
     * create, modify, delete and restore.
     */
    @Column(name = "CHANGE_TYPE", length = 1)
    protected String type;

    @Column(name = "ENTITY", length = 100)
    protected String entity;

    @Column(name = "ENTITY_ID")
    protected UUID entityId;

    @Lob
    @Column(name = "CHANGES")
    protected String changes;

    public Date getEventTs() {
        return eventTs;
    }

    public void setEventTs(Date eventTs) {
        this.eventTs = eventTs;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public UUID getEntityId() {
        return entityId;
    }

    public void setEntityId(UUID entityId) {
        this.entityId = entityId;
    }

    public String getChanges() {
        return changes;
    }

    public void setChanges(String changes) {
        this.changes = changes;
    }
}
