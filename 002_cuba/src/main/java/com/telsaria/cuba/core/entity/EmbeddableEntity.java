/*
 * Gives embeddable entities a UUID identity created at construction, and holds the StateManager
 * and detached state that subclasses use. It declares no managed fields, so every field-index
 * method rejects every index and the object-id methods do nothing; subclasses number their fields
 * from an inherited count of zero. State queries delegate to the state manager when one is
 * attached and otherwise return false or null. Serialization writes the id first, then the
 * detached state and a state-manager slot, then subclass fields.
 */
package com.telsaria.cuba.core.entity;

import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.chile.core.model.impl.AbstractInstance;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.UuidProvider;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.UUID;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;

/**
 * Base class for {@link javax.persistence.Embeddable} entities.
 */
@MappedSuperclass
public abstract class EmbeddableEntity extends AbstractInstance implements Entity<UUID>, PersistenceCapable,
		Externalizable, CubaEnhanced
{
	private static final long serialVersionUID = 266201862280559076L;

	/**
	 * Returns the same UUID as getUuid.
	 */
	public UUID getId() {
		return id;
	}

	/**
	 * Gets UUID of this entity.
	 *
	 * @return the primary key of this entity
	 */
	public UUID getUuid() {
		return id;
	}

	/** Entity instance ID, used as unique key */
	@Transient
	private UUID id = UuidProvider.createUuid();

	@Override
	public MetaClass getMetaClass() {
		// Looks up the Metadata bean on every call and resolves the MetaClass by runtime class, so
		// each subclass gets its own.
		Metadata metadata = (Metadata) AppBeans.get("cuba_Metadata");
		return metadata.getSession().getClass(getClass());
	}

	/**
	 * This is the root of the managed hierarchy, so subclass field indexes start at 0.
	 */
	private static int pcInheritedFieldCount = 0;

	private static String[] pcFieldNames = new String[]{};

	private static Class[] pcFieldTypes = new Class[]{};

	private static byte[] pcFieldFlags = new byte[]{};

	private static Class pcPCSuperclass = null;

	/**
	 * Shared with subclasses through protected access; their pcGet and pcSet helpers test it for
	 * null to choose between direct and managed access.
	 */
	protected transient StateManager pcStateManager;

	static Class embeddableEntityClass;

	/**
	 * Transient, so it survives serialization only because writeExternal writes it explicitly.
	 */
	private transient Object pcDetachedState;

	static {
		// Passes a null instance because the class is abstract and cannot serve as a template.
		PCRegistry.register((embeddableEntityClass != null) ? embeddableEntityClass : (embeddableEntityClass = loadClass("com.telsaria.cuba.core.entity.EmbeddableEntity")),
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "EmbeddableEntity", null);
	}

	public int pcGetEnhancementContractVersion() {
		return 1504673;
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	protected void pcClearFields() {
	}

	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		// An abstract class cannot be instantiated, so both factory variants refuse with
		// UserException.
		throw new UserException();
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		throw new UserException();
	}

	/**
	 * Subclasses add their own field count to this zero.
	 */
	protected static int pcGetManagedFieldCount() {
		return 0;
	}

	public void pcReplaceField(int index) {
		int i = index - pcInheritedFieldCount;
		// Every index is rejected: negative ones here, and all others by the default branch.
		if (i < 0) throw new IllegalArgumentException();
		switch (i) {
			default:
				throw new IllegalArgumentException();
		}
	}

	public void pcReplaceFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; i++) {
			pcReplaceField(fieldIndices[i]);
		}
	}

	public void pcProvideField(int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) throw new IllegalArgumentException();
		switch (i) {
			default:
				throw new IllegalArgumentException();
		}
	}

	public void pcProvideFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; i++) {
			pcProvideField(fieldIndices[i]);
		}
	}

	protected void pcCopyField(EmbeddableEntity from, int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) throw new IllegalArgumentException();
		switch (i) {
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Same-state-manager rule as in subclasses; a non-EmbeddableEntity argument fails the cast
	 * first.
	 */
	public void pcCopyFields(Object fromObject, int[] fieldIndices) {
		EmbeddableEntity sm = (EmbeddableEntity) fromObject;
		if (sm.pcStateManager != this.pcStateManager) {
			throw new IllegalArgumentException();
		}
		if (this.pcStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < fieldIndices.length; i++) {
			pcCopyField(sm, fieldIndices[i]);
		}
	}

	public Object pcGetGenericContext() {
		if (this.pcStateManager == null) return null;
		return this.pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		if (this.pcStateManager == null) return null;
		return this.pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		if (this.pcStateManager == null) return false;
		return this.pcStateManager.isDeleted();
	}

	public boolean pcIsDirty() {
		if (this.pcStateManager == null) return false;
		StateManager sm = this.pcStateManager;
		// Lets OpenJPA detect changes made without setter notification before the dirty flag is
		// read.
		RedefinitionHelper.dirtyCheck(sm);
		return sm.isDirty();
	}

	public boolean pcIsNew() {
		if (this.pcStateManager == null) return false;
		return this.pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		if (this.pcStateManager == null) return false;
		return this.pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		if (this.pcStateManager == null) return false;
		return this.pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		if (this.pcStateManager == null) return false;
		return this.pcStateManager.serializing();
	}

	public void pcDirty(String fieldName) {
		if (this.pcStateManager == null) return;
		this.pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return this.pcStateManager;
	}

	public Object pcGetVersion() {
		return (this.pcStateManager == null) ? null : this.pcStateManager.getVersion();
	}

	public void pcReplaceStateManager(StateManager sm)
			throws SecurityException {
		// An existing state manager decides what replaces it; only a null one is overwritten
		// directly.
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
			return;
		}
		this.pcStateManager = sm;
	}

	/**
	 * No key fields exist here, so these object-id copies do nothing and both
	 * pcNewObjectIdInstance methods return null.
	 */
	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
	}

	public void pcCopyKeyFieldsToObjectId(Object oid) {
	}

	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
	}

	public void pcCopyKeyFieldsFromObjectId(Object oid) {
	}

	public Object pcNewObjectIdInstance() {
		return null;
	}

	public Object pcNewObjectIdInstance(Object oid) {
		return null;
	}

	public Boolean pcIsDetached() {
		if (pcStateManager != null) {
			return (pcStateManager.isDetached()) ? Boolean.TRUE : Boolean.FALSE;
		}
		// A stored detached state marks the object as detached, unless it is only the DESERIALIZED
		// marker.
		if ((pcGetDetachedState() != null) && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED)) {
			return Boolean.TRUE;
		}
		// pcisDetachedStateDefinitive always returns false, so this branch yields null, meaning
		// unknown.
		return (pcisDetachedStateDefinitive()) ? Boolean.FALSE : null;
	}

	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	public Object pcGetDetachedState() {
		return this.pcDetachedState;
	}

	public void pcSetDetachedState(Object state) {
		this.pcDetachedState = state;
	}

	/**
	 * The field order must mirror writeExternal exactly: id, detached state, state manager, then
	 * subclass fields.
	 */
	public void readExternal(ObjectInput oin)
			throws IOException, ClassNotFoundException {
		pcReadUnmanaged(oin);
		pcSetDetachedState(oin.readObject());
		pcReplaceStateManager((StateManager) oin.readObject());
		readExternalFields(oin);
	}

	protected void readExternalFields(ObjectInput oin)
			throws IOException, ClassNotFoundException {
	}

	protected void pcReadUnmanaged(ObjectInput oin)
			throws IOException, ClassNotFoundException {
		// The id is @Transient and not persistent, but it is kept across serialization through
		// this unmanaged slot.
		this.id = ((UUID) oin.readObject());
	}

	public void writeExternal(ObjectOutput oout)
			throws IOException {
		pcWriteUnmanaged(oout);
		if (this.pcStateManager != null) {
			if (this.pcStateManager.writeDetached(oout)) return;
		} else {
			// The null stands in the slot readExternal casts to StateManager, so a copy written
			// without one also reads back without one.
			oout.writeObject(pcGetDetachedState());
			oout.writeObject(null);
		}
		writeExternalFields(oout);
	}

	protected void writeExternalFields(ObjectOutput oout)
			throws IOException {
	}

	protected void pcWriteUnmanaged(ObjectOutput oout)
			throws IOException {
		oout.writeObject(this.id);
	}
}
