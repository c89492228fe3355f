/*
 * Maps one row of the SYS_QUERY_RESULT table (a generated numeric id, a session UUID, an integer
 * query key and an entity UUID) and implements OpenJPA's PersistenceCapable contract by hand. The
 * public getters and setters delegate to private static accessors. When no StateManager is
 * attached, those accessors read and write the fields directly; otherwise reads are announced
 * through accessingField and writes are routed through settingObjectField. The replace, provide
 * and copy methods all address the four fields by the same index order as pcFieldNames. Object
 * identity is a LongId built from the id field.
 */
package com.telsaria.cuba.core.entity;

import com.telsaria.cuba.core.entity.annotation.SystemLevel;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.Persistent;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * Registered under the entity name sys$QueryResult, which is also the alias passed to PCRegistry
 * in the static block.
 */
@javax.persistence.Entity(name = "sys$QueryResult")
@Table(name = "SYS_QUERY_RESULT")
@SystemLevel
public class QueryResult implements CubaEnhanced, PersistenceCapable {
    /**
     * IDENTITY generation means the database assigns the value on insert. When no state manager is
     * attached, a non-null id makes pcIsDetached report TRUE.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;
    @Persistent
    @Column(name = "SESSION_ID")
    private UUID sessionId;
    @Column(name = "QUERY_KEY")
    private Integer queryKey;
    @Column(name = "ENTITY_ID")
    @Persistent
    private UUID entityId;
    /**
     * Never assigned in this class, so it stays 0 and every absolute field index equals its
     * relative index.
     */
    private static int pcInheritedFieldCount;
    /**
     * Alphabetical order fixes each field's index: entityId=0, id=1, queryKey=2, sessionId=3.
     * Every switch and every pcGet/pcSet accessor hard-codes these positions, so reordering this
     * array means renumbering all of them.
     */
    private static String[] pcFieldNames = {"entityId", "id", "queryKey", "sessionId"};
    /**
     * Parallel to pcFieldNames, position by position. Each Class is looked up through class$ on
     * first use and cached in the matching class$... static field.
     */
    private static Class[] pcFieldTypes = {QueryResult.class$Ljava$util$UUID != null ? QueryResult.class$Ljava$util$UUID
            : (QueryResult.class$Ljava$util$UUID = class$("java.util.UUID")),
            QueryResult.class$Ljava$lang$Long != null ? QueryResult.class$Ljava$lang$Long
            : (QueryResult.class$Ljava$lang$Long = class$("java.lang.Long")),
            QueryResult.class$Ljava$lang$Integer != null ? QueryResult.class$Ljava$lang$Integer
            : (QueryResult.class$Ljava$lang$Integer = class$("java.lang.Integer")),
            QueryResult.class$Ljava$util$UUID != null ? QueryResult.class$Ljava$util$UUID
            : (QueryResult.class$Ljava$util$UUID = class$("java.util.UUID"))};
    /**
     * One flag per field, in the same order as the names and types.
     */
    private static byte[] pcFieldFlags = {26, 26, 26, 26};
    /**
     * Never assigned here, so null is what gets registered as the persistent superclass.
     */
    private static Class pcPCSuperclass;
    /**
     * Null means the object is unmanaged. Every pc* method checks for null before delegating, so
     * unmanaged instances act like plain beans.
     */
    protected transient StateManager pcStateManager;
    static Class class$Ljava$util$UUID;
    static Class class$Ljava$lang$Long;
    static Class class$Ljava$lang$Integer;
    static Class class$Lcom$telsaria$cuba$core$entity$QueryResult;
    /**
     * Transient, so default Java serialization skips it.
     */
    private transient Object pcDetachedState;

    // Registers the entity metadata with OpenJPA
    static {
        // Static initializers run in textual order, so the name, type and flag arrays are already
        // filled when this runs. The fresh instance passed last serves as the prototype that
        // pcNewInstance is called on.
        PCRegistry.register(class$Lcom$telsaria$cuba$core$entity$QueryResult != null
                ? class$Lcom$telsaria$cuba$core$entity$QueryResult
                : (class$Lcom$telsaria$cuba$core$entity$QueryResult = class$("com.telsaria.cuba.core.entity.QueryResult")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "sys$QueryResult", new QueryResult());
    }

    /**
     * Goes through pcGetid so an attached state manager is told about the read before the value is
     * returned.
     */
    public Long getId() {
        return pcGetid(this);
    }

    /**
     * When managed, pcSetid does not assign the field itself. The state manager receives the old
     * and new value and writes back through pcReplaceField.
     */
    public void setId(Long id) {
        pcSetid(this, id);
    }

    public UUID getSessionId() {
        return pcGetsessionId(this);
    }

    public void setSessionId(UUID sessionId) {
        pcSetsessionId(this, sessionId);
    }

    public Integer getQueryKey() {
        return pcGetqueryKey(this);
    }

    public void setQueryKey(Integer queryKey) {
        pcSetqueryKey(this, queryKey);
    }

    public UUID getEntityId() {
        return pcGetentityId(this);
    }

    public void setEntityId(UUID entityId) {
        pcSetentityId(this, entityId);
    }

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the static field
     * initializers can call it.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets all four fields to null. pcNewInstance uses it when asked to clear the new object.
     */
    protected void pcClearFields() {
        entityId = null;
        id = null;
        queryKey = null;
        sessionId = null;
    }

    /**
     * The oid must be a LongId; any other type fails with ClassCastException in
     * pcCopyKeyFieldsFromObjectId. The key is copied after the state manager is set, but it is
     * written directly to the field.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        QueryResult result = new QueryResult();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        QueryResult result = new QueryResult();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags.
     */
    protected static int pcGetManagedFieldCount() {
        return 4;
    }

    public void pcReplaceField(int index) {
        // Example: index 2 with no inherited fields gives relativeIndex 2, so queryKey is
        // replaced. A negative index or one above 3 throws IllegalArgumentException.
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                // The state manager supplies the new value; the cast assumes it matches the
                // field's declared type.
                entityId = (UUID) pcStateManager.replaceObjectField(this, index);
                return;
            case 1:
                id = (Long) pcStateManager.replaceObjectField(this, index);
                return;
            case 2:
                queryKey = (Integer) pcStateManager.replaceObjectField(this, index);
                return;
            case 3:
                sessionId = (UUID) pcStateManager.replaceObjectField(this, index);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Indices are handled in order. An invalid one throws midway, and fields already replaced keep
     * their new values.
     */
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    /**
     * The reverse of pcReplaceField: the current field value is handed to the state manager under
     * the same index.
     */
    public void pcProvideField(int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                pcStateManager.providedObjectField(this, index, entityId);
                return;
            case 1:
                pcStateManager.providedObjectField(this, index, id);
                return;
            case 2:
                pcStateManager.providedObjectField(this, index, queryKey);
                return;
            case 3:
                pcStateManager.providedObjectField(this, index, sessionId);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    /**
     * Copies the raw field straight from the other instance without notifying any state manager.
     */
    protected void pcCopyField(QueryResult other, int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                entityId = other.entityId;
                return;
            case 1:
                id = other.id;
                return;
            case 2:
                queryKey = other.queryKey;
                return;
            case 3:
                sessionId = other.sessionId;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object source, int[] indices) {
        QueryResult other = (QueryResult) source;
        // Both objects must share the same state manager. If both are null, this check passes but
        // the next one throws IllegalStateException.
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++) {
            pcCopyField(other, indices[i]);
        }
    }

    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isDeleted();
    }

    /**
     * RedefinitionHelper.dirtyCheck runs before isDirty is read, so the dirty flag reflects the
     * check.
     */
    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        }
        StateManager sm = this.pcStateManager;
        RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.serializing();
    }

    public void pcDirty(String fieldName) {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty(fieldName);
    }

    @Override
    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getVersion();
    }

    /**
     * If a manager is already attached, it decides the replacement: whatever its
     * replaceStateManager returns is stored. Only an unmanaged object takes sm directly.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
            return;
        }
        this.pcStateManager = sm;
    }

    /**
     * Both overloads always throw. LongId instances are built from id by pcNewObjectIdInstance
     * instead.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fip, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm, Object oid) {
        LongId longId = (LongId) oid;
        // 1 + pcInheritedFieldCount is the index of id. Example: a LongId holding 42 stores Long
        // 42 into field 1 of the consumer.
        fm.storeObjectField(1 + pcInheritedFieldCount, new Long(longId.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        LongId longId = (LongId) oid;
        // Writes the field directly without any state manager notification.
        this.id = new Long(longId.getId());
    }

    /**
     * Parses the id from its string form; passing anything other than a String throws
     * ClassCastException.
     */
    public Object pcNewObjectIdInstance(Object oid) {
        return new LongId(class$Lcom$telsaria$cuba$core$entity$QueryResult != null
                ? class$Lcom$telsaria$cuba$core$entity$QueryResult
                : (class$Lcom$telsaria$cuba$core$entity$QueryResult = class$("com.telsaria.cuba.core.entity.QueryResult")),
                (String) oid);
    }

    /**
     * Built from the current id, which is null until the database has assigned one.
     */
    public Object pcNewObjectIdInstance() {
        return new LongId(class$Lcom$telsaria$cuba$core$entity$QueryResult != null
                ? class$Lcom$telsaria$cuba$core$entity$QueryResult
                : (class$Lcom$telsaria$cuba$core$entity$QueryResult = class$("com.telsaria.cuba.core.entity.QueryResult")),
                id);
    }

    private static final UUID pcGetentityId(QueryResult o) {
        if (o.pcStateManager == null) {
            return o.entityId;
        }
        // Index 0 is entityId; accessingField gives the state manager a chance to load the field
        // before it is read.
        int field = pcInheritedFieldCount + 0;
        o.pcStateManager.accessingField(field);
        return o.entityId;
    }

    private static final void pcSetentityId(QueryResult o, UUID value) {
        if (o.pcStateManager == null) {
            o.entityId = value;
            return;
        }
        // The final 0 is passed unchanged in every setter of this class; the field itself is
        // updated only if the state manager writes it back.
        o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 0, o.entityId, value, 0);
    }

    private static final Long pcGetid(QueryResult o) {
        if (o.pcStateManager == null) {
            return o.id;
        }
        int field = pcInheritedFieldCount + 1;
        o.pcStateManager.accessingField(field);
        return o.id;
    }

    private static final void pcSetid(QueryResult o, Long value) {
        if (o.pcStateManager == null) {
            o.id = value;
            return;
        }
        o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 1, o.id, value, 0);
    }

    private static final Integer pcGetqueryKey(QueryResult o) {
        if (o.pcStateManager == null) {
            return o.queryKey;
        }
        int field = pcInheritedFieldCount + 2;
        o.pcStateManager.accessingField(field);
        return o.queryKey;
    }

    private static final void pcSetqueryKey(QueryResult o, Integer value) {
        if (o.pcStateManager == null) {
            o.queryKey = value;
            return;
        }
        o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 2, o.queryKey, value, 0);
    }

    private static final UUID pcGetsessionId(QueryResult o) {
        if (o.pcStateManager == null) {
            return o.sessionId;
        }
        int field = pcInheritedFieldCount + 3;
        o.pcStateManager.accessingField(field);
        return o.sessionId;
    }

    private static final void pcSetsessionId(QueryResult o, UUID value) {
        if (o.pcStateManager == null) {
            o.sessionId = value;
            return;
        }
        o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 3, o.sessionId, value, 0);
    }

    /**
     * Returns TRUE/FALSE when the detached state is known, null when it cannot be determined.
     */
    public Boolean pcIsDetached() {
        // An attached state manager always gives a definite answer, so the fallbacks below apply
        // only to unmanaged objects.
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        // DESERIALIZED is a marker value, not real detached state, so it does not count as proof
        // of detachment.
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        // A non-null id means the row was persisted at some point. Example: an unmanaged copy with
        // id 42 and no detached state reports TRUE.
        if (id != null) {
            return Boolean.TRUE;
        }
        // pcisDetachedStateDefinitive always returns false, so an unmanaged object with no
        // detached state and a null id yields null.
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        return Boolean.FALSE;
    }

    /**
     * Constant false, which makes pcIsDetached answer "unknown" rather than FALSE when it has no
     * other evidence.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    /**
     * Stores whatever object the caller supplies, including null or the DESERIALIZED marker that
     * pcIsDetached checks for.
     */
    public void pcSetDetachedState(Object pcDetachedState) {
        this.pcDetachedState = pcDetachedState;
    }
}
