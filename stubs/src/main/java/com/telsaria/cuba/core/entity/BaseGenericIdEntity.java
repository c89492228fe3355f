/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

import com.telsaria.chile.core.model.impl.AbstractInstance;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Field;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;
import org.eclipse.persistence.descriptors.changetracking.ChangeTracker;
import org.eclipse.persistence.internal.descriptors.PersistenceEntity;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.identitymaps.CacheKey;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.queries.FetchGroup;
import org.eclipse.persistence.queries.FetchGroupTracker;
import org.eclipse.persistence.sessions.Session;

/**
 * Root of the persistent entities. It carries the root members of both kinds of enhancement code that
 * the entity classes hold: the persistence-capable members of the classes enhanced by field index and
 * the attribute-name members of the woven classes. It has no persistent field of its own.
 */
public abstract class BaseGenericIdEntity<T> extends AbstractInstance implements Entity<T>, PersistenceCapable,
        Externalizable, PersistenceEntity, PersistenceObject, FetchGroupTracker, ChangeTracker, Cloneable {
    private static final long serialVersionUID = 1L;

    public abstract void setId(T id);

    public abstract java.util.UUID getUuid();

    /** Whether the instance is neither stored nor loaded yet; kept by the persistence stand-in. */
    protected transient boolean __new = true;

    /**
     * Only the new flag is kept here, cleared by markLoaded. The platform's entity also tracks
     * whether it is managed, detached or removed.
     */
    public boolean isNew() {
        return __new;
    }

    public void markLoaded() {
        __new = false;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return getId() != null && getId().equals(((BaseGenericIdEntity<?>) other).getId());
    }

    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : super.hashCode();
    }

    // ---- members of the classes enhanced by field index ----

    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    protected static int pcGetManagedFieldCount() {
        return 0;
    }

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    protected void pcClearFields() {
    }

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        throw new UserException();
    }

    public void pcReplaceField(int index) {
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] indices) {
        for (int index : indices) {
            pcReplaceField(index);
        }
    }

    public void pcProvideField(int index) {
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] indices) {
        for (int index : indices) {
            pcProvideField(index);
        }
    }

    protected void pcCopyField(BaseGenericIdEntity from, int index) {
        throw new IllegalArgumentException();
    }

    public void pcCopyFields(Object from, int[] indices) {
        if (((BaseGenericIdEntity) from).pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int index : indices) {
            pcCopyField((BaseGenericIdEntity) from, index);
        }
    }

    /** Reads or writes a field of the given class by name, for the base classes' indexed members. */
    protected Object pcFieldValue(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void pcFieldValue(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(this, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object pcGetGenericContext() {
        return pcStateManager == null ? null : pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        return pcStateManager == null ? null : pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        return pcStateManager != null && pcStateManager.isDeleted();
    }

    public boolean pcIsDirty() {
        return pcStateManager != null && pcStateManager.isDirty();
    }

    public boolean pcIsNew() {
        return pcStateManager != null && pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        return pcStateManager != null && pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        return pcStateManager != null && pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        return pcStateManager != null && pcStateManager.serializing();
    }

    public void pcDirty(String fieldName) {
        if (pcStateManager != null) {
            pcStateManager.dirty(fieldName);
        }
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        return pcStateManager == null ? null : pcStateManager.getVersion();
    }

    public void pcReplaceStateManager(StateManager sm) {
        pcStateManager = pcStateManager != null ? pcStateManager.replaceStateManager(sm) : sm;
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
    }

    public Class pcGetIDOwningClass() {
        return getClass();
    }

    public Object pcNewObjectIdInstance() {
        return null;
    }

    public Object pcNewObjectIdInstance(Object oid) {
        return null;
    }

    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            return pcStateManager.isDetached();
        }
        return pcDetachedState != null && pcDetachedState != PersistenceCapable.DESERIALIZED ? Boolean.TRUE : null;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        pcReadUnmanaged(in);
        pcSetDetachedState(in.readObject());
        pcReplaceStateManager((StateManager) in.readObject());
        readExternalFields(in);
    }

    protected void readExternalFields(ObjectInput in) throws IOException, ClassNotFoundException {
    }

    protected void pcReadUnmanaged(ObjectInput in) throws IOException, ClassNotFoundException {
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        pcWriteUnmanaged(out);
        if (pcStateManager != null) {
            if (pcStateManager.writeDetached(out)) {
                return;
            }
        } else {
            out.writeObject(pcGetDetachedState());
            out.writeObject(null);
        }
        writeExternalFields(out);
    }

    protected void writeExternalFields(ObjectOutput out) throws IOException {
    }

    protected void pcWriteUnmanaged(ObjectOutput out) throws IOException {
    }

    // ---- members of the woven classes ----

    protected transient Object _persistence_primaryKey;
    protected transient CacheKey _persistence_cacheKey;
    protected transient PropertyChangeListener _persistence_listener;
    protected transient FetchGroup _persistence_fetchGroup;
    protected transient boolean _persistence_shouldRefreshFetchGroup;
    protected transient Session _persistence_session;

    public Object _persistence_post_clone() {
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    public Object _persistence_shallow_clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object _persistence_new(PersistenceObject factory) {
        try {
            return getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object _persistence_get(String attribute) {
        return null;
    }

    public void _persistence_set(String attribute, Object value) {
    }

    public Object _persistence_getId() {
        return _persistence_primaryKey;
    }

    public void _persistence_setId(Object id) {
        _persistence_primaryKey = id;
    }

    public CacheKey _persistence_getCacheKey() {
        return _persistence_cacheKey;
    }

    public void _persistence_setCacheKey(CacheKey cacheKey) {
        _persistence_cacheKey = cacheKey;
    }

    public PropertyChangeListener _persistence_getPropertyChangeListener() {
        return _persistence_listener;
    }

    public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
        _persistence_listener = listener;
    }

    public void _persistence_propertyChange(String property, Object oldValue, Object newValue) {
        if (_persistence_listener != null && oldValue != newValue) {
            _persistence_listener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    public Session _persistence_getSession() {
        return _persistence_session;
    }

    public void _persistence_setSession(Session session) {
        _persistence_session = session;
    }

    public FetchGroup _persistence_getFetchGroup() {
        return _persistence_fetchGroup;
    }

    public void _persistence_setFetchGroup(FetchGroup fetchGroup) {
        _persistence_fetchGroup = fetchGroup;
    }

    public boolean _persistence_shouldRefreshFetchGroup() {
        return _persistence_shouldRefreshFetchGroup;
    }

    public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefresh) {
        _persistence_shouldRefreshFetchGroup = shouldRefresh;
    }

    public void _persistence_resetFetchGroup() {
    }

    public boolean _persistence_isAttributeFetched(String attribute) {
        return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attribute);
    }

    public void _persistence_checkFetched(String attribute) {
        if (!_persistence_isAttributeFetched(attribute)) {
            EntityManagerImpl.processUnfetchedAttribute(this, attribute);
        }
    }

    public void _persistence_checkFetchedForSet(String attribute) {
        if (!_persistence_isAttributeFetched(attribute)) {
            EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
        }
    }
}
