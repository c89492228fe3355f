/*
 * Maps one row of SYS_CONFIG as a persistent name/value pair, with an optimistic-lock version and
 * a last-update stamp, and implements OpenJPA's persistence-capable contract for it. Each public
 * setter calls propertyChanging, writes through a private static pcSet helper, and calls
 * propertyChanged only when the value really differs; each getter reads through a pcGet helper.
 * When a StateManager is attached, those helpers route reads and writes to it by absolute field
 * index, which is the superclass's managed field count plus the local position in pcFieldNames.
 * With no state manager they touch the fields directly.
 */
package com.telsaria.cuba.core.entity;

import com.telsaria.cuba.core.entity.annotation.SystemLevel;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;
import javax.persistence.Version;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

/**
 * The entity name sys$Config is also the alias passed to PCRegistry.register in the static block
 * below.
 */
@javax.persistence.Entity(name = "sys$Config")
@Table(name = "SYS_CONFIG")
@SystemLevel
public class Config extends BaseUuidEntity implements Versioned, Updatable, PersistenceCapable, Externalizable,
		CubaEnhanced
{
	private static final long serialVersionUID = -2103060811330948816L;

	@Version
	@Column(name = "VERSION")
	private Integer version;

	@Column(name = "UPDATE_TS")
	private Date updateTs;

	@Column(name = "UPDATED_BY", length = 50)
	private String updatedBy;

	@Column(name = "NAME")
	private String name;

	@Column(name = "VALUE")
	private String value;

	public Integer getVersion() {
		return pcGetversion(this);
	}

	/**
	 * Every setter in this class follows the same order: announce the change, read the old value
	 * through the getter, write the new one, then notify only if it changed. The index given to
	 * propertyChanging must equal the one the matching pcSet helper uses.
	 */
	public void setVersion(Integer version) {
		propertyChanging("version", pcInheritedFieldCount + 4, version);
		Integer localoldVersion = getVersion();
		pcSetversion(this, version);
		// Reference equality covers null to null and the same object; equals covers distinct but
		// equal values. For example, old 3 and new 3 return early, while old null and new 5 go on
		// to propertyChanged.
		if ((localoldVersion == version) || ((localoldVersion != null) && (localoldVersion.equals(version)))) return;
		this.propertyChanged("version", localoldVersion, version);
	}

	public Date getUpdateTs() {
		return pcGetupdateTs(this);
	}

	public void setUpdateTs(Date updateTs) {
		propertyChanging("updateTs", pcInheritedFieldCount + 1, updateTs);
		Date localoldUpdateTs = getUpdateTs();
		pcSetupdateTs(this, updateTs);
		if ((localoldUpdateTs == updateTs) || ((localoldUpdateTs != null) && (localoldUpdateTs.equals(updateTs)))) return;
		this.propertyChanged("updateTs", localoldUpdateTs, updateTs);
	}

	public String getUpdatedBy() {
		return pcGetupdatedBy(this);
	}

	public void setUpdatedBy(String updatedBy) {
		propertyChanging("updatedBy", pcInheritedFieldCount + 2, updatedBy);
		String localoldUpdatedBy = getUpdatedBy();
		pcSetupdatedBy(this, updatedBy);
		if ((localoldUpdatedBy == updatedBy) || ((localoldUpdatedBy != null) && (localoldUpdatedBy.equals(updatedBy)))) return;
		this.propertyChanged("updatedBy", localoldUpdatedBy, updatedBy);
	}

	public String getName() {
		return pcGetname(this);
	}

	public void setName(String name) {
		propertyChanging("name", pcInheritedFieldCount + 0, name);
		String localoldName = getName();
		pcSetname(this, name);
		if ((localoldName == name) || ((localoldName != null) && (localoldName.equals(name)))) return;
		this.propertyChanged("name", localoldName, name);
	}

	public String getValue() {
		return pcGetvalue(this);
	}

	public void setValue(String value) {
		propertyChanging("value", pcInheritedFieldCount + 3, value);
		String localoldValue = getValue();
		pcSetvalue(this, value);
		if ((localoldValue == value) || ((localoldValue != null) && (localoldValue.equals(value)))) return;
		this.propertyChanged("value", localoldValue, value);
	}

	/**
	 * number of managed fields inherited from the superclass
	 */
	private static int pcInheritedFieldCount = BaseUuidEntity.pcGetManagedFieldCount();

	/**
	 * The order here fixes the local indexes: name 0, updateTs 1, updatedBy 2, value 3, version 4.
	 * These match the switch cases, the setter offsets and pcFieldTypes, so reordering one means
	 * reordering all.
	 */
	private static String[] pcFieldNames = new String[]{"name", "updateTs", "updatedBy", "value", "version"};

	/**
	 * Each class is loaded once through loadClass and cached in a static field, so the three
	 * String entries share one lookup.
	 */
	private static Class[] pcFieldTypes = new Class[]{((Config.stringClass != null) ? Config.stringClass : (Config.stringClass = loadClass("java.lang.String"))), ((Config.dateClass != null) ? Config.dateClass : (Config.dateClass = loadClass("java.util.Date"))), ((Config.stringClass != null) ? Config.stringClass : (Config.stringClass = loadClass("java.lang.String"))), ((Config.stringClass != null) ? Config.stringClass : (Config.stringClass = loadClass("java.lang.String"))), ((Config.integerClass != null) ? Config.integerClass : (Config.integerClass = loadClass("java.lang.Integer")))};

	/**
	 * Holds one flag byte per entry of pcFieldNames, in the same order.
	 */
	private static byte[] pcFieldFlags = new byte[]{26, 26, 26, 26, 21};

	private static Class pcPCSuperclass = (Config.baseUuidEntityClass != null) ? Config.baseUuidEntityClass : (Config.baseUuidEntityClass = loadClass("com.telsaria.cuba.core.entity.BaseUuidEntity"));

	/**
	 * Set to true whenever version is assigned, either directly with no state manager or when the
	 * state manager replaces it.
	 */
	protected transient boolean pcVersionInit;

	/**
	 * Has no initializer, so the class cached here while pcPCSuperclass was being initialized is
	 * not reset afterwards.
	 */
	static Class baseUuidEntityClass;

	static Class stringClass;

	static Class dateClass;

	static Class integerClass;

	static Class configClass;

	static {
		// Registers field metadata and a template instance with OpenJPA when the class loads. It
		// runs after the static arrays above because static initializers execute in textual order.
		PCRegistry.register((configClass != null) ? configClass : (configClass = loadClass("com.telsaria.cuba.core.entity.Config")),
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "sys$Config", new Config());
	}

	public int pcGetEnhancementContractVersion() {
		return 1504673;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, so it can be thrown from static
	 * initializers without a checked exception.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Clears superclass fields first, then all five local fields, leaving every managed value
	 * null.
	 */
	protected void pcClearFields() {
		super.pcClearFields();
		this.name = null;
		this.updateTs = null;
		this.updatedBy = null;
		this.value = null;
		this.version = null;
	}

	/**
	 * Builds a fresh instance, assigns the state manager directly without pcReplaceStateManager,
	 * and fills key fields from the given object id.
	 */
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		Config result = new Config();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		Config result = new Config();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		return result;
	}

	/**
	 * Must stay equal to the inherited count plus the length of pcFieldNames, because subclasses
	 * and the index arithmetic rely on it.
	 */
	protected static int pcGetManagedFieldCount() {
		return 5 + BaseUuidEntity.pcGetManagedFieldCount();
	}

	public void pcReplaceField(int index) {
		// Converts an absolute index to a local one. If the superclass manages 3 fields, index 7
		// gives i = 4 and selects version, while index 2 gives a negative i and is handled by the
		// superclass.
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			super.pcReplaceField(index);
			return;
		}
		switch (i) {
			case 0:
				this.name = ((String) this.pcStateManager.replaceStringField(this, index));
				return;
			case 1:
				this.updateTs = ((Date) this.pcStateManager.replaceObjectField(this, index));
				return;
			case 2:
				this.updatedBy = ((String) this.pcStateManager.replaceStringField(this, index));
				return;
			case 3:
				this.value = ((String) this.pcStateManager.replaceStringField(this, index));
				return;
			case 4:
				this.version = ((Integer) this.pcStateManager.replaceObjectField(this, index));
				this.pcVersionInit = true;
				return;
		}
		// Any local index of 5 or more matches no case and is rejected.
		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; i++) {
			pcReplaceField(fieldIndices[i]);
		}
	}

	/**
	 * Pushes the current raw field values to the state manager without notifying it of access,
	 * unlike the getters.
	 */
	public void pcProvideField(int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			super.pcProvideField(index);
			return;
		}
		switch (i) {
			case 0:
				this.pcStateManager.providedStringField(this, index, this.name);
				return;
			case 1:
				this.pcStateManager.providedObjectField(this, index, this.updateTs);
				return;
			case 2:
				this.pcStateManager.providedStringField(this, index, this.updatedBy);
				return;
			case 3:
				this.pcStateManager.providedStringField(this, index, this.value);
				return;
			case 4:
				this.pcStateManager.providedObjectField(this, index, this.version);
				return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; i++) {
			pcProvideField(fieldIndices[i]);
		}
	}

	/**
	 * Copies raw references from another Config with no state manager notification; the Date is
	 * shared, not cloned.
	 */
	protected void pcCopyField(Config from, int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			super.pcCopyField(from, index);
			return;
		}
		switch (i) {
			case 0:
				this.name = from.name;
				return;
			case 1:
				this.updateTs = from.updateTs;
				return;
			case 2:
				this.updatedBy = from.updatedBy;
				return;
			case 3:
				this.value = from.value;
				return;
			case 4:
				this.version = from.version;
				return;
		}
		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object fromObject, int[] fieldIndices) {
		Config sm = (Config) fromObject;
		// Both instances must share one state manager. Because the null check comes second, two
		// detached instances pass the first test and then fail with IllegalStateException.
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

	/**
	 * Config itself owns the identity, so object ids for it are resolved against this class.
	 */
	public Class pcGetIDOwningClass() {
		return (configClass != null) ? configClass : (configClass = loadClass("com.telsaria.cuba.core.entity.Config"));
	}

	/**
	 * With a state manager attached, the access is reported before the field is read, so the
	 * manager can act on that field first.
	 */
	private static final String pcGetname(Config o) {
		if (o.pcStateManager == null) return o.name;
		int midx = pcInheritedFieldCount + 0;
		o.pcStateManager.accessingField(midx);
		return o.name;
	}

	/**
	 * With a state manager attached, the field is not assigned here; the manager receives both the
	 * current and the new value.
	 */
	private static final void pcSetname(Config o, String val) {
		if (o.pcStateManager == null) {
			o.name = val;
			return;
		}
		o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 0, o.name, val, 0);
	}

	private static final Date pcGetupdateTs(Config o) {
		if (o.pcStateManager == null) return o.updateTs;
		int midx = pcInheritedFieldCount + 1;
		o.pcStateManager.accessingField(midx);
		return o.updateTs;
	}

	private static final void pcSetupdateTs(Config o, Date val) {
		if (o.pcStateManager == null) {
			o.updateTs = val;
			return;
		}
		o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 1, o.updateTs, val, 0);
	}

	private static final String pcGetupdatedBy(Config o) {
		if (o.pcStateManager == null) return o.updatedBy;
		int midx = pcInheritedFieldCount + 2;
		o.pcStateManager.accessingField(midx);
		return o.updatedBy;
	}

	private static final void pcSetupdatedBy(Config o, String val) {
		if (o.pcStateManager == null) {
			o.updatedBy = val;
			return;
		}
		o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 2, o.updatedBy, val, 0);
	}

	private static final String pcGetvalue(Config o) {
		if (o.pcStateManager == null) return o.value;
		int midx = pcInheritedFieldCount + 3;
		o.pcStateManager.accessingField(midx);
		return o.value;
	}

	private static final void pcSetvalue(Config o, String val) {
		if (o.pcStateManager == null) {
			o.value = val;
			return;
		}
		o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 3, o.value, val, 0);
	}

	private static final Integer pcGetversion(Config o) {
		if (o.pcStateManager == null) return o.version;
		int midx = pcInheritedFieldCount + 4;
		o.pcStateManager.accessingField(midx);
		return o.version;
	}

	private static final void pcSetversion(Config o, Integer val) {
		if (o.pcStateManager == null) {
			o.version = val;
			// Only this branch sets pcVersionInit; the attached path records it in pcReplaceField
			// case 4.
			o.pcVersionInit = true;
			return;
		}
		o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 4, o.version, val, 0);
	}

	/**
	 * Reads in the same sequence writeExternal writes: unmanaged data, detached state, state
	 * manager slot, then fields.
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
		super.readExternalFields(oin);
		this.name = ((String) oin.readObject());
		this.updateTs = ((Date) oin.readObject());
		// Called right after updateTs is read, and only when a state manager was restored from the
		// stream.
		if (this.pcStateManager != null) {
			this.pcStateManager.proxyDetachedDeserialized(4);
		}
		this.updatedBy = ((String) oin.readObject());
		this.value = ((String) oin.readObject());
		this.version = ((Integer) oin.readObject());
	}

	protected void pcReadUnmanaged(ObjectInput oin)
			throws IOException, ClassNotFoundException {
		super.pcReadUnmanaged(oin);
	}

	/**
	 * When the attached state manager's writeDetached returns true, the method stops there and no
	 * fields are written here.
	 */
	public void writeExternal(ObjectOutput oout)
			throws IOException {
		pcWriteUnmanaged(oout);
		if (this.pcStateManager != null) {
			if (this.pcStateManager.writeDetached(oout)) {
				return;
			}
		} else {
			// With no state manager, the detached state and a null are written, so readExternal
			// later restores no state manager.
			oout.writeObject(pcGetDetachedState());
			oout.writeObject(null);
		}
		writeExternalFields(oout);
	}

	protected void writeExternalFields(ObjectOutput oout)
			throws IOException {
		super.writeExternalFields(oout);
		oout.writeObject(this.name);

		oout.writeObject(this.updateTs);

		oout.writeObject(this.updatedBy);

		oout.writeObject(this.value);

		oout.writeObject(this.version);
	}

	/**
	 * Config has no unmanaged data of its own, so only the superclass's part is written.
	 */
	protected void pcWriteUnmanaged(ObjectOutput oout)
			throws IOException {
		super.pcWriteUnmanaged(oout);
	}
}
