/*
 * Persists one queued change to an entity instance for full-text indexing: which entity changed
 * (id and name), the kind of change stored as a string id, the source and indexing hosts, and a
 * fake flag. Public getters and setters go through static pc accessors, which touch the fields
 * directly while no OpenJPA StateManager is attached and route reads and writes through the
 * manager otherwise. Every per-field method shares one numbering: pcInheritedFieldCount plus a
 * fixed offset, given by the alphabetical order of pcFieldNames. Externalizable serialization
 * writes the superclass state first and then the six own fields, in the order that reading
 * expects.
 */
package com.telsaria.cuba.core.entity;

import com.telsaria.cuba.core.entity.annotation.SystemLevel;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Table;

import org.apache.commons.lang.ObjectUtils;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.Persistent;

/**
 * Queue of entity instance changes for full-text indexing.
 */
@javax.persistence.Entity(name = "sys$FtsQueue")
@Table(name = "SYS_FTS_QUEUE")
@SystemLevel
public class FtsQueue extends BaseUuidEntity implements PersistenceCapable, Externalizable, CubaEnhanced {
    /**
     * Fixes the serialized form's version so instances stay compatible across builds that leave
     * the field layout unchanged.
     */
    private static final long serialVersionUID = 6488459370269702942L;

    @Persistent
    @Column(name = "ENTITY_ID")
    protected UUID entityId;

    @Column(name = "ENTITY_NAME")
    protected String entityName;

    @Column(name = "CHANGE_TYPE")
    protected String changeType;

    @Column(name = "SOURCE_HOST")
    protected String sourceHost;

    @Column(name = "INDEXING_HOST")
    protected String indexingHost;

    /**
     * New instances start as false, but pcClearFields sets this to null, so readers cannot assume
     * a non-null value.
     */
    @Column(name = "FAKE")
    protected Boolean fake = false;

    public UUID getEntityId() {
        return this.pcGetentityId(this);
    }

    /**
     * Signals the change before storing it and reads the old value through the getter so a managed
     * instance reports the current value. The changed event fires only when the values differ by
     * null-safe equality: setting the same UUID again, or null over null, raises no event.
     */
    public void setEntityId(UUID entityId) {
        propertyChanging("entityId", pcInheritedFieldCount + 1, entityId);
        UUID oldEntityId = this.getEntityId();
        this.pcSetentityId(this, entityId);
        if (!ObjectUtils.equals(oldEntityId, entityId)) {
            propertyChanged("entityId", oldEntityId, entityId);
        }

    }

    public String getEntityName() {
        return this.pcGetentityName(this);
    }

    public void setEntityName(String entityName) {
        propertyChanging("entityName", pcInheritedFieldCount + 2, entityName);
        String oldEntityName = this.getEntityName();
        this.pcSetentityName(this, entityName);
        if (!ObjectUtils.equals(oldEntityName, entityName)) {
            propertyChanged("entityName", oldEntityName, entityName);
        }

    }

    /**
     * Stored as a string id and converted on each read, so the persisted column holds the id, not
     * the enum constant.
     */
    public FtsChangeType getChangeType() {
        return FtsChangeType.fromId(this.pcGetchangeType(this));
    }

    /**
     * Callers must pass a non-null type, because its id is read unconditionally before storing.
     * Old and new values are compared as FtsChangeType, so two ids that map to the same constant
     * raise no change event.
     */
    public void setChangeType(FtsChangeType changeType) {
        propertyChanging("changeType", pcInheritedFieldCount + 0, changeType);
        FtsChangeType oldChangeType = this.getChangeType();
        this.pcSetchangeType(this, changeType.getId());
        if (!ObjectUtils.equals(oldChangeType, changeType)) {
            propertyChanged("changeType", oldChangeType, changeType);
        }

    }

    public String getSourceHost() {
        return this.pcGetsourceHost(this);
    }

    public void setSourceHost(String sourceHost) {
        propertyChanging("sourceHost", pcInheritedFieldCount + 5, sourceHost);
        String oldSourceHost = this.getSourceHost();
        this.pcSetsourceHost(this, sourceHost);
        if (!ObjectUtils.equals(oldSourceHost, sourceHost)) {
            propertyChanged("sourceHost", oldSourceHost, sourceHost);
        }

    }

    public String getIndexingHost() {
        return this.pcGetindexingHost(this);
    }

    public void setIndexingHost(String indexingHost) {
        propertyChanging("indexingHost", pcInheritedFieldCount + 4, indexingHost);
        String oldIndexingHost = this.getIndexingHost();
        this.pcSetindexingHost(this, indexingHost);
        if (!ObjectUtils.equals(oldIndexingHost, indexingHost)) {
            propertyChanged("indexingHost", oldIndexingHost, indexingHost);
        }

    }

    public Boolean getFake() {
        return this.pcGetfake(this);
    }

    /**
     * Offset 3 matches the position of "fake" in pcFieldNames. Changing one of these offsets
     * without the other would make the state manager track the wrong column.
     */
    public void setFake(Boolean fake) {
        propertyChanging("fake", pcInheritedFieldCount + 3, fake);
        Boolean oldFake = this.getFake();
        this.pcSetfake(this, fake);
        if (!ObjectUtils.equals(oldFake, fake)) {
            propertyChanged("fake", oldFake, fake);
        }

    }

    /**
     * Number of managed fields declared by BaseUuidEntity and its ancestors. Own field indices are
     * this plus 0 to 5, so an inherited count of 3 puts changeType at 3 and sourceHost at 8.
     */
    private static int pcInheritedFieldCount;
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    /**
     * Class objects cached on first use by the ternaries below, so loadClass runs at most once per
     * name in normal use.
     */
    static Class class$com$telsaria$cuba$core$entity$BaseUuidEntity;
    static Class class$java$lang$String;
    static Class class$java$util$UUID;
    static Class class$java$lang$Boolean;
    static Class class$com$telsaria$cuba$core$entity$FtsQueue;
    // Registers the persistent field metadata of this class with OpenJPA
    static {
        pcInheritedFieldCount = BaseUuidEntity.pcGetManagedFieldCount();
        pcPCSuperclass = class$com$telsaria$cuba$core$entity$BaseUuidEntity != null ? class$com$telsaria$cuba$core$entity$BaseUuidEntity : (class$com$telsaria$cuba$core$entity$BaseUuidEntity = FtsQueue.loadClass("com.telsaria.cuba.core.entity.BaseUuidEntity"));
        // Order here defines the offsets used by every switch and accessor below. It must stay
        // parallel to pcFieldTypes and pcFieldFlags: index 1 is entityId and UUID, index 3 is fake
        // and Boolean.
        pcFieldNames = new String[]{"changeType", "entityId", "entityName", "fake", "indexingHost", "sourceHost"};
        pcFieldTypes = new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = FtsQueue.loadClass("java.lang.String")), class$java$util$UUID != null ? class$java$util$UUID : (class$java$util$UUID = FtsQueue.loadClass("java.util.UUID")), class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = FtsQueue.loadClass("java.lang.String")), class$java$lang$Boolean != null ? class$java$lang$Boolean : (class$java$lang$Boolean = FtsQueue.loadClass("java.lang.Boolean")), class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = FtsQueue.loadClass("java.lang.String")), class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = FtsQueue.loadClass("java.lang.String"))};
        pcFieldFlags = new byte[]{26, 26, 26, 26, 26, 26};
        // A blank FtsQueue is passed along with the metadata under the entity name "sys$FtsQueue",
        // so this initializer must complete before OpenJPA can look the class up.
        PCRegistry.register(class$com$telsaria$cuba$core$entity$FtsQueue != null ? class$com$telsaria$cuba$core$entity$FtsQueue : (class$com$telsaria$cuba$core$entity$FtsQueue = FtsQueue.loadClass("com.telsaria.cuba.core.entity.FtsQueue")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "sys$FtsQueue", new FtsQueue());
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Resolves a class by name and turns a ClassNotFoundException into a NoClassDefFoundError, so
     * callers in static initialization need no checked exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    /**
     * Clears the superclass fields first and then all six own fields, including fake's default of
     * false.
     */
    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        this.changeType = null;
        this.entityId = null;
        this.entityName = null;
        this.fake = null;
        this.indexingHost = null;
        this.sourceHost = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        FtsQueue ftsQueue = new FtsQueue();
        if (clearFields) {
            ftsQueue.pcClearFields();
        }
        ftsQueue.pcStateManager = stateManager;
        ftsQueue.pcCopyKeyFieldsFromObjectId(objectId);
        return ftsQueue;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        FtsQueue ftsQueue = new FtsQueue();
        if (clearFields) {
            ftsQueue.pcClearFields();
        }
        ftsQueue.pcStateManager = stateManager;
        return ftsQueue;
    }

    /**
     * The superclass count is added so that a subclass of FtsQueue can compute its own inherited
     * offset from this value.
     */
    protected static int pcGetManagedFieldCount() {
        return 6 + BaseUuidEntity.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int fieldIndex) {
        // Example: with 3 inherited fields, index 7 gives relative index 4 and replaces
        // indexingHost, while index 2 is handed to the superclass.
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0: {
                this.changeType = (String)this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 1: {
                this.entityId = (UUID)this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 2: {
                this.entityName = (String)this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 3: {
                this.fake = (Boolean)this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 4: {
                this.indexingHost = (String)this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 5: {
                this.sourceHost = (String)this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
        }
        // Only reached for an index beyond this class's six fields.
        throw new IllegalArgumentException();
    }

    @Override
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcReplaceField(fieldIndices[i]);
        }
    }

    @Override
    public void pcProvideField(int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.changeType);
                return;
            }
            case 1: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.entityId);
                return;
            }
            case 2: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.entityName);
                return;
            }
            case 3: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.fake);
                return;
            }
            case 4: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.indexingHost);
                return;
            }
            case 5: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.sourceHost);
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcProvideField(fieldIndices[i]);
        }
    }

    /**
     * Copies one raw field from another instance without notifying any state manager. Offsets
     * match pcReplaceField.
     */
    protected void pcCopyField(FtsQueue ftsQueue, int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(ftsQueue, fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0: {
                this.changeType = ftsQueue.changeType;
                return;
            }
            case 1: {
                this.entityId = ftsQueue.entityId;
                return;
            }
            case 2: {
                this.entityName = ftsQueue.entityName;
                return;
            }
            case 3: {
                this.fake = ftsQueue.fake;
                return;
            }
            case 4: {
                this.indexingHost = ftsQueue.indexingHost;
                return;
            }
            case 5: {
                this.sourceHost = ftsQueue.sourceHost;
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(Object source, int[] fieldIndices) {
        FtsQueue ftsQueue = (FtsQueue)source;
        if (ftsQueue.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcCopyField(ftsQueue, fieldIndices[i]);
        }
    }

    @Override
    public Class pcGetIDOwningClass() {
        return class$com$telsaria$cuba$core$entity$FtsQueue != null ? class$com$telsaria$cuba$core$entity$FtsQueue : (class$com$telsaria$cuba$core$entity$FtsQueue = FtsQueue.loadClass("com.telsaria.cuba.core.entity.FtsQueue"));
    }

    /**
     * Detached or new instances return the field directly; managed ones first tell the manager
     * which index is being read, so the returned field reflects whatever the manager has done by
     * then.
     */
    protected static final String pcGetchangeType(FtsQueue ftsQueue) {
        if (ftsQueue.pcStateManager == null) {
            return ftsQueue.changeType;
        }
        int fieldIndex = pcInheritedFieldCount + 0;
        ftsQueue.pcStateManager.accessingField(fieldIndex);
        return ftsQueue.changeType;
    }

    /**
     * With a state manager attached, this method does not assign the field itself: it passes the
     * old and new values to the manager, which controls the stored value.
     */
    protected static final void pcSetchangeType(FtsQueue ftsQueue, String changeType) {
        if (ftsQueue.pcStateManager == null) {
            ftsQueue.changeType = changeType;
            return;
        }
        ftsQueue.pcStateManager.settingStringField(ftsQueue, pcInheritedFieldCount + 0, ftsQueue.changeType, changeType, 0);
    }

    /**
     * Uses offset 1, matching entityId's position in pcFieldNames.
     */
    protected static final UUID pcGetentityId(FtsQueue ftsQueue) {
        if (ftsQueue.pcStateManager == null) {
            return ftsQueue.entityId;
        }
        int fieldIndex = pcInheritedFieldCount + 1;
        ftsQueue.pcStateManager.accessingField(fieldIndex);
        return ftsQueue.entityId;
    }

    /**
     * UUID values go through the object-field call rather than the string-field call used for the
     * string columns.
     */
    protected static final void pcSetentityId(FtsQueue ftsQueue, UUID entityId) {
        if (ftsQueue.pcStateManager == null) {
            ftsQueue.entityId = entityId;
            return;
        }
        ftsQueue.pcStateManager.settingObjectField(ftsQueue, pcInheritedFieldCount + 1, ftsQueue.entityId, entityId, 0);
    }

    /**
     * Uses offset 2, matching entityName's position in pcFieldNames.
     */
    protected static final String pcGetentityName(FtsQueue ftsQueue) {
        if (ftsQueue.pcStateManager == null) {
            return ftsQueue.entityName;
        }
        int fieldIndex = pcInheritedFieldCount + 2;
        ftsQueue.pcStateManager.accessingField(fieldIndex);
        return ftsQueue.entityName;
    }

    protected static final void pcSetentityName(FtsQueue ftsQueue, String entityName) {
        if (ftsQueue.pcStateManager == null) {
            ftsQueue.entityName = entityName;
            return;
        }
        ftsQueue.pcStateManager.settingStringField(ftsQueue, pcInheritedFieldCount + 2, ftsQueue.entityName, entityName, 0);
    }

    /**
     * Returns the field as is, so a cleared instance yields null rather than false.
     */
    protected static final Boolean pcGetfake(FtsQueue ftsQueue) {
        if (ftsQueue.pcStateManager == null) {
            return ftsQueue.fake;
        }
        int fieldIndex = pcInheritedFieldCount + 3;
        ftsQueue.pcStateManager.accessingField(fieldIndex);
        return ftsQueue.fake;
    }

    protected static final void pcSetfake(FtsQueue ftsQueue, Boolean fake) {
        if (ftsQueue.pcStateManager == null) {
            ftsQueue.fake = fake;
            return;
        }
        ftsQueue.pcStateManager.settingObjectField(ftsQueue, pcInheritedFieldCount + 3, ftsQueue.fake, fake, 0);
    }

    /**
     * Uses offset 4, matching indexingHost's position in pcFieldNames.
     */
    protected static final String pcGetindexingHost(FtsQueue ftsQueue) {
        if (ftsQueue.pcStateManager == null) {
            return ftsQueue.indexingHost;
        }
        int fieldIndex = pcInheritedFieldCount + 4;
        ftsQueue.pcStateManager.accessingField(fieldIndex);
        return ftsQueue.indexingHost;
    }

    protected static final void pcSetindexingHost(FtsQueue ftsQueue, String indexingHost) {
        if (ftsQueue.pcStateManager == null) {
            ftsQueue.indexingHost = indexingHost;
            return;
        }
        ftsQueue.pcStateManager.settingStringField(ftsQueue, pcInheritedFieldCount + 4, ftsQueue.indexingHost, indexingHost, 0);
    }

    protected static final String pcGetsourceHost(FtsQueue ftsQueue) {
        if (ftsQueue.pcStateManager == null) {
            return ftsQueue.sourceHost;
        }
        int fieldIndex = pcInheritedFieldCount + 5;
        ftsQueue.pcStateManager.accessingField(fieldIndex);
        return ftsQueue.sourceHost;
    }

    /**
     * Uses offset 5, the last of this class's fields.
     */
    protected static final void pcSetsourceHost(FtsQueue ftsQueue, String sourceHost) {
        if (ftsQueue.pcStateManager == null) {
            ftsQueue.sourceHost = sourceHost;
            return;
        }
        ftsQueue.pcStateManager.settingStringField(ftsQueue, pcInheritedFieldCount + 5, ftsQueue.sourceHost, sourceHost, 0);
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        this.pcReadUnmanaged(objectInput);
        this.pcSetDetachedState(objectInput.readObject());
        this.pcReplaceStateManager((StateManager)objectInput.readObject());
        this.readExternalFields(objectInput);
    }

    @Override
    protected void readExternalFields(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        super.readExternalFields(objectInput);
        this.changeType = (String)objectInput.readObject();
        this.entityId = (UUID)objectInput.readObject();
        if (this.pcStateManager != null) {
            this.pcStateManager.proxyDetachedDeserialized(4);
        }
        this.entityName = (String)objectInput.readObject();
        this.fake = (Boolean)objectInput.readObject();
        this.indexingHost = (String)objectInput.readObject();
        this.sourceHost = (String)objectInput.readObject();
    }

    @Override
    protected void pcReadUnmanaged(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        super.pcReadUnmanaged(objectInput);
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        this.pcWriteUnmanaged(objectOutput);
        if (this.pcStateManager != null) {
            if (this.pcStateManager.writeDetached(objectOutput)) {
                return;
            }
        } else {
            objectOutput.writeObject(this.pcGetDetachedState());
            objectOutput.writeObject(null);
        }
        this.writeExternalFields(objectOutput);
    }

    @Override
    protected void writeExternalFields(ObjectOutput objectOutput) throws IOException {
        super.writeExternalFields(objectOutput);
        objectOutput.writeObject(this.changeType);
        objectOutput.writeObject(this.entityId);
        objectOutput.writeObject(this.entityName);
        objectOutput.writeObject(this.fake);
        objectOutput.writeObject(this.indexingHost);
        objectOutput.writeObject(this.sourceHost);
    }

    @Override
    protected void pcWriteUnmanaged(ObjectOutput objectOutput) throws IOException {
        super.pcWriteUnmanaged(objectOutput);
    }
}
