package ru.elroro.ecm.eademo.entity;

import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.security.entity.User;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * What one user keeps about one entity of any type, such as the "important" mark. The entity is
 * referred to by its id and metaclass name only, so rows are removed by hand with the entity.
 */
@Table(name = "EADEMO_ENTITY_USER_INFO")
@Entity(name = "eademo_EntityUserInfo")
public class EntityUserInfo extends BaseUuidEntity {
    private static final long serialVersionUID = -4427260951652404731L;

    @Column(name = "ENTITY_ID")
    protected UUID entityId;

    @Column(name = "ENTITY_NAME")
    protected String entityName;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "USER_ID")
    protected User user;

    @Column(name = "IMPORTANT")
    protected Boolean important;

    public UUID getEntityId() {
        return entityId;
    }

    public void setEntityId(UUID entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Boolean getImportant() {
        return important;
    }

    public void setImportant(Boolean important) {
        this.important = important;
    }
}
