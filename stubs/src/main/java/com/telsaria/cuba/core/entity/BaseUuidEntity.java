/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

import com.telsaria.cuba.core.global.UuidProvider;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/** Persistent entity whose key is a UUID made when the instance is created. */
@MappedSuperclass
public abstract class BaseUuidEntity extends BaseGenericIdEntity<UUID> implements HasUuid {
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    protected UUID id = UuidProvider.createUuid();

    private static int pcInheritedFieldCount = BaseGenericIdEntity.pcGetManagedFieldCount();

    @Override
    public UUID getId() {
        _persistence_checkFetched("id");
        return id;
    }

    @Override
    public void setId(UUID id) {
        _persistence_propertyChange("id", this.id, id);
        this.id = id;
    }

    @Override
    public UUID getUuid() {
        return getId();
    }

    @Override
    public void setUuid(UUID uuid) {
        setId(uuid);
    }

    protected static UUID pcGetid(BaseUuidEntity entity) {
        if (entity.pcStateManager != null) {
            entity.pcStateManager.accessingField(pcInheritedFieldCount);
        }
        return entity.id;
    }

    protected static int pcGetManagedFieldCount() {
        return 1 + BaseGenericIdEntity.pcGetManagedFieldCount();
    }

    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        id = null;
    }

    @Override
    public void pcReplaceField(int index) {
        if (index - pcInheritedFieldCount != 0) {
            super.pcReplaceField(index);
            return;
        }
        id = (UUID) pcStateManager.replaceObjectField(this, index);
    }

    @Override
    public void pcProvideField(int index) {
        if (index - pcInheritedFieldCount != 0) {
            super.pcProvideField(index);
            return;
        }
        pcStateManager.providedObjectField(this, index, id);
    }

    @Override
    protected void pcCopyField(BaseGenericIdEntity from, int index) {
        if (index - pcInheritedFieldCount != 0) {
            super.pcCopyField(from, index);
            return;
        }
        id = ((BaseUuidEntity) from).id;
    }

    @Override
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        if (oid instanceof org.apache.openjpa.util.ObjectId) {
            id = (UUID) ((org.apache.openjpa.util.ObjectId) oid).getId();
        }
    }

    @Override
    protected void readExternalFields(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException {
        super.readExternalFields(in);
        id = (UUID) in.readObject();
    }

    @Override
    protected void writeExternalFields(java.io.ObjectOutput out) throws java.io.IOException {
        super.writeExternalFields(out);
        out.writeObject(id);
    }

    @Override
    public Object _persistence_get(String attribute) {
        return "id".equals(attribute) ? id : super._persistence_get(attribute);
    }

    @Override
    public void _persistence_set(String attribute, Object value) {
        if ("id".equals(attribute)) {
            id = (UUID) value;
            return;
        }
        super._persistence_set(attribute, value);
    }
}
