/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

/** Persistent entity with a UUID key, a version, and the time and user of its creation, change and deletion. */
@MappedSuperclass
public abstract class StandardEntity extends BaseUuidEntity implements Versioned, Creatable, Updatable, SoftDelete {
    private static final long serialVersionUID = 1L;

    @Version
    @Column(name = "VERSION", nullable = false)
    protected Integer version;

    @Column(name = "CREATE_TS")
    protected Date createTs;

    @Column(name = "CREATED_BY", length = 50)
    protected String createdBy;

    @Column(name = "UPDATE_TS")
    protected Date updateTs;

    @Column(name = "UPDATED_BY", length = 50)
    protected String updatedBy;

    @Column(name = "DELETE_TS")
    protected Date deleteTs;

    @Column(name = "DELETED_BY", length = 50)
    protected String deletedBy;

    /** The managed fields of this class, in the index order of the classes enhanced by field index. */
    private static final List<String> PC_FIELDS =
            Arrays.asList("createTs", "createdBy", "deleteTs", "deletedBy", "updateTs", "updatedBy", "version");

    private static int pcInheritedFieldCount = BaseUuidEntity.pcGetManagedFieldCount();

    @Override
    public Integer getVersion() {
        return version;
    }

    @Override
    public void setVersion(Integer version) {
        _persistence_propertyChange("version", this.version, version);
        this.version = version;
    }

    @Override
    public Date getCreateTs() {
        return createTs;
    }

    @Override
    public void setCreateTs(Date createTs) {
        _persistence_propertyChange("createTs", this.createTs, createTs);
        this.createTs = createTs;
    }

    @Override
    public String getCreatedBy() {
        return createdBy;
    }

    @Override
    public void setCreatedBy(String createdBy) {
        _persistence_propertyChange("createdBy", this.createdBy, createdBy);
        this.createdBy = createdBy;
    }

    @Override
    public Date getUpdateTs() {
        return updateTs;
    }

    @Override
    public void setUpdateTs(Date updateTs) {
        _persistence_propertyChange("updateTs", this.updateTs, updateTs);
        this.updateTs = updateTs;
    }

    @Override
    public String getUpdatedBy() {
        return updatedBy;
    }

    @Override
    public void setUpdatedBy(String updatedBy) {
        _persistence_propertyChange("updatedBy", this.updatedBy, updatedBy);
        this.updatedBy = updatedBy;
    }

    @Override
    public Date getDeleteTs() {
        return deleteTs;
    }

    @Override
    public void setDeleteTs(Date deleteTs) {
        _persistence_propertyChange("deleteTs", this.deleteTs, deleteTs);
        this.deleteTs = deleteTs;
    }

    @Override
    public String getDeletedBy() {
        return deletedBy;
    }

    @Override
    public void setDeletedBy(String deletedBy) {
        _persistence_propertyChange("deletedBy", this.deletedBy, deletedBy);
        this.deletedBy = deletedBy;
    }

    @Override
    public boolean isDeleted() {
        return deleteTs != null;
    }

    protected static int pcGetManagedFieldCount() {
        return PC_FIELDS.size() + BaseUuidEntity.pcGetManagedFieldCount();
    }

    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        for (String name : PC_FIELDS) {
            pcFieldValue(StandardEntity.class, name, null);
        }
    }

    @Override
    public void pcReplaceField(int index) {
        int own = index - pcInheritedFieldCount;
        if (own < 0 || own >= PC_FIELDS.size()) {
            super.pcReplaceField(index);
            return;
        }
        pcFieldValue(StandardEntity.class, PC_FIELDS.get(own), pcStateManager.replaceObjectField(this, index));
    }

    @Override
    public void pcProvideField(int index) {
        int own = index - pcInheritedFieldCount;
        if (own < 0 || own >= PC_FIELDS.size()) {
            super.pcProvideField(index);
            return;
        }
        pcStateManager.providedObjectField(this, index, pcFieldValue(StandardEntity.class, PC_FIELDS.get(own)));
    }

    @Override
    protected void pcCopyField(BaseGenericIdEntity from, int index) {
        int own = index - pcInheritedFieldCount;
        if (own < 0 || own >= PC_FIELDS.size()) {
            super.pcCopyField(from, index);
            return;
        }
        String name = PC_FIELDS.get(own);
        pcFieldValue(StandardEntity.class, name, from.pcFieldValue(StandardEntity.class, name));
    }

    @Override
    protected void readExternalFields(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternalFields(in);
        for (String name : PC_FIELDS) {
            pcFieldValue(StandardEntity.class, name, in.readObject());
        }
    }

    @Override
    protected void writeExternalFields(ObjectOutput out) throws IOException {
        super.writeExternalFields(out);
        for (String name : PC_FIELDS) {
            out.writeObject(pcFieldValue(StandardEntity.class, name));
        }
    }

    @Override
    public Object _persistence_get(String attribute) {
        return PC_FIELDS.contains(attribute) ? pcFieldValue(StandardEntity.class, attribute) : super._persistence_get(attribute);
    }

    @Override
    public void _persistence_set(String attribute, Object value) {
        if (PC_FIELDS.contains(attribute)) {
            pcFieldValue(StandardEntity.class, attribute, value);
            return;
        }
        super._persistence_set(attribute, value);
    }
}
