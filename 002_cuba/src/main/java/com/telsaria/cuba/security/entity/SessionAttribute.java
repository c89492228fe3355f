/*
 * Persists a named, typed attribute value that belongs to a user group, and implements OpenJPA's
 * PersistenceCapable and Externalizable contracts directly. The public getters and setters send
 * every read and write through static pc helpers. These helpers touch the field directly when no
 * StateManager is attached and otherwise notify the manager. Each managed field has a fixed index
 * equal to pcInheritedFieldCount plus its position in pcFieldNames, and the setters, helpers and
 * replace, provide and copy switches must all agree on it. The static block registers the field
 * tables with PCRegistry when the class loads.
 */
package com.telsaria.cuba.security.entity;

import com.telsaria.chile.core.annotations.MetaProperty;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.SystemLevel;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.ObjectUtils;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

/**
 * Session attribute defined for a user group.
 */
@Entity(name = "sec$SessionAttribute")
@Table(name = "SEC_SESSION_ATTR")
@SystemLevel
public class SessionAttribute
        extends
            StandardEntity
        implements
            PersistenceCapable,
            Externalizable,
            CubaEnhanced
{
    private static final long serialVersionUID = 4886168889020578592L;

    /**
     * Attribute key, stored in a 50-character column.
     */
    @Column(name = "NAME", length = 50)
    private String name;

    /**
     * The attribute value kept as text, up to 1000 characters; datatype tells how to read it.
     */
    @Column(name = "STR_VALUE", length = 1000)
    private String stringValue;

    /**
     * Name of the value's type, up to 20 characters; getDatatypeCaption also uses it to build a
     * message key.
     */
    @Column(name = "DATATYPE", length = 20)
    private String datatype;

    /**
     * Owning group, fetched lazily through GROUP_ID, so on an attached instance pcGetgroup reports
     * each read to the StateManager.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "GROUP_ID")
    private Group group;

    /**
     * Fires propertyChanging with name's absolute index (inherited count + 2) before the write. It
     * then fires propertyChanged only if the value really differs; ObjectUtils.equals treats two
     * nulls as equal, so setting null over null raises no change event.
     */
    public void setName(String name) {
        propertyChanging("name", pcInheritedFieldCount + 2, name);
        String __prev = getName();
        pcSetname(this, name);
        if (!ObjectUtils.equals(__prev, name))
            propertyChanged("name", __prev, name);
    }

    public String getName() {
        return pcGetname(this);
    }

    /**
     * Same pattern with index 3: setting "a" over "a" still calls propertyChanging but not
     * propertyChanged.
     */
    public void setStringValue(String stringValue) {
        propertyChanging("stringValue", pcInheritedFieldCount + 3, stringValue);
        String __prev = getStringValue();
        pcSetstringValue(this, stringValue);
        if (!ObjectUtils.equals(__prev, stringValue))
            propertyChanged("stringValue", __prev, stringValue);
    }

    public String getStringValue() {
        return pcGetstringValue(this);
    }

    /**
     * datatype is index 0 because pcFieldNames is in alphabetical order; the offset passed here
     * must match that slot.
     */
    public void setDatatype(String datatype) {
        propertyChanging("datatype", pcInheritedFieldCount + 0, datatype);
        String __prev = getDatatype();
        pcSetdatatype(this, datatype);
        if (!ObjectUtils.equals(__prev, datatype))
            propertyChanged("datatype", __prev, datatype);
    }

    public String getDatatype() {
        return pcGetdatatype(this);
    }

    /**
     * Index 1; whether a change event fires depends on Group's equals through ObjectUtils.equals.
     */
    public void setGroup(Group group) {
        propertyChanging("group", pcInheritedFieldCount + 1, group);
        Group __prev = getGroup();
        pcSetgroup(this, group);
        if (!ObjectUtils.equals(__prev, group))
            propertyChanged("group", __prev, group);
    }

    public Group getGroup() {
        return pcGetgroup(this);
    }

    /**
     * Derived, not stored: looks up the main message "Datatype." plus the raw datatype through the
     * cuba_Messages bean. When datatype is null, Java string concatenation gives the key
     * "Datatype.null".
     */
    @MetaProperty
    public String getDatatypeCaption() {
        Messages messages = (Messages) AppBeans.get("cuba_Messages");
        // Reads through pcGetdatatype rather than the field, so an attached instance first reports
        // the access to its StateManager.
        return messages.getMainMessage("Datatype." + pcGetdatatype(this));
    }

    // Enhancement metadata: managed fields of this class are numbered after those of the superclass
    private static int pcInheritedFieldCount = StandardEntity.pcGetManagedFieldCount();

    /**
     * Class caches that start empty. The first initializer that needs one fills it through
     * classForName, and later ones reuse it.
     */
    static Class standardEntityClass;

    static Class stringClass;

    static Class groupClass;

    static Class sessionAttributeClass;

    /**
     * Relative field order used throughout the class. Position 0..3 plus pcInheritedFieldCount
     * gives the absolute index, and pcFieldTypes and pcFieldFlags must list their entries in this
     * same order.
     */
    private static String[] pcFieldNames = {"datatype","group","name","stringValue", };

    /**
     * Types matching pcFieldNames slot by slot; String is resolved once and reused for the three
     * String slots.
     */
    private static Class[] pcFieldTypes = {(stringClass!=null) ? stringClass
                                                                  : (stringClass = classForName("java.lang.String")),(groupClass!=null) ? groupClass
                                                                                                                                           : (groupClass = classForName("com.telsaria.cuba.security.entity.Group")),(stringClass!=null) ? stringClass
                                                                                                                                                                                                                                       : (stringClass = classForName("java.lang.String")),(stringClass!=null) ? stringClass
                                                                                                                                                                                                                                                                                                                  : (stringClass = classForName("java.lang.String")), };

    private static byte[] pcFieldFlags = {26,21,26,26, };

    /**
     * Superclass given to PCRegistry, so that StandardEntity's own managed fields are accounted to
     * it.
     */
    private static Class pcPCSuperclass = standardEntityClass != null ? standardEntityClass
                                                                      : (standardEntityClass =
                                                                                 classForName("com.telsaria.cuba.core.entity.StandardEntity"));

    protected transient boolean pcVersionInit;

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    static {
        // Static initializers run in textual order, so the name, type and flag arrays above are
        // already set when this block runs. Moving it above them would register nulls. A fresh
        // instance is passed to the registry with the entity name.
        PCRegistry.register((sessionAttributeClass != null) ? sessionAttributeClass
                                                            : (sessionAttributeClass =
                                                                       classForName("com.telsaria.cuba.security.entity.SessionAttribute")),pcFieldNames,pcFieldTypes,pcFieldFlags,pcPCSuperclass,"sec$SessionAttribute",new com.telsaria.cuba.security.entity.SessionAttribute());
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so
     * the static field initializers can call this.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Resets the inherited fields first, then nulls each of the four fields this class manages.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        datatype = null;
        group = null;
        name = null;
        stringValue = null;
    }

    /**
     * Builds an instance bound to sm and fills its key fields from oid; clear wipes the field
     * values first.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        SessionAttribute result = new SessionAttribute();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as the other overload, but with no object id, so no key fields are copied.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        SessionAttribute result = new SessionAttribute();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Four own fields on top of the superclass count; a subclass would use this total as its
     * inherited offset.
     */
    protected static int pcGetManagedFieldCount() {
        return 4 + StandardEntity.pcGetManagedFieldCount();
    }

    /**
     * Pulls a new value for one absolute field index from the StateManager. Example: if
     * StandardEntity manages 5 fields, index 7 gives relative index 2 and replaces name.
     */
    public void pcReplaceField(int field) {
        // A negative relative index means the field belongs to a superclass, so the call is handed
        // up.
        int __pcrd = field - pcInheritedFieldCount;
        if (__pcrd < 0) {
            super.pcReplaceField(field);
            return;
        }
        switch ( __pcrd ) {
            case 0: 
                this.datatype = (String)this.pcStateManager.replaceStringField(this,field);
                return;
            case 1: 
                this.group = (Group)this.pcStateManager.replaceObjectField(this,field);
                return;
            case 2: 
                this.name = (String)this.pcStateManager.replaceStringField(this,field);
                return;
            case 3: 
                this.stringValue = (String)this.pcStateManager.replaceStringField(this,field);
                return;
        }
        // Reached only for indexes past this class's four fields.
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * Reverse of pcReplaceField: hands the current value of one field to the StateManager, with
     * the same index mapping.
     */
    public void pcProvideField(int field) {
        int __pcrd = field - pcInheritedFieldCount;
        if (__pcrd < 0) {
            super.pcProvideField(field);
            return;
        }
        switch ( __pcrd ) {
            case 0: 
                this.pcStateManager.providedStringField(this,field,this.datatype);
                return;
            case 1: 
                this.pcStateManager.providedObjectField(this,field,this.group);
                return;
            case 2: 
                this.pcStateManager.providedStringField(this,field,this.name);
                return;
            case 3: 
                this.pcStateManager.providedStringField(this,field,this.stringValue);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Copies one field straight from another instance, sends inherited indexes to the superclass,
     * and throws for indexes past the four own fields.
     */
    protected void pcCopyField(SessionAttribute that, int field) {
        int __pcrd = field - pcInheritedFieldCount;
        if (__pcrd < 0) {
            super.pcCopyField(that,field);
            return;
        }
        switch ( __pcrd ) {
            case 0: 
                this.datatype = that.datatype;
                return;
            case 1: 
                this.group = that.group;
                return;
            case 2: 
                this.name = that.name;
                return;
            case 3: 
                this.stringValue = that.stringValue;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * The cast throws ClassCastException for any other type. Both objects must share the same
     * StateManager, and that manager must be non-null; otherwise nothing is copied.
     */
    public void pcCopyFields(Object fromObject, int[] fields) {
        SessionAttribute that = (SessionAttribute)fromObject;
        if (that.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < fields.length; i++) {
            pcCopyField(that,fields[i]);
        }
    }

    /**
     * Reports this class as the owner of the identity, using the cached class.
     */
    public Class pcGetIDOwningClass() {
        return (sessionAttributeClass != null) ? sessionAttributeClass
                                               : (sessionAttributeClass =
                                                          classForName("com.telsaria.cuba.security.entity.SessionAttribute"));
    }

    /**
     * With no StateManager the field is returned as is. Otherwise accessingField is called first
     * so the manager can load a value not yet fetched. The other three getters follow the same
     * pattern with their own index.
     */
    private final static String pcGetdatatype(SessionAttribute that) {
        if (that.pcStateManager == null)
            return (String)that.datatype;
        int field = pcInheritedFieldCount + 0;
        that.pcStateManager.accessingField(field);
        return (String)that.datatype;
    }

    /**
     * The detached path writes the field directly. The attached path does not assign the field
     * here: it passes the old and new values to settingStringField with datatype's index.
     */
    private final static void pcSetdatatype(SessionAttribute that,String val) {
        if (that.pcStateManager == null) {
            that.datatype = (String)val;
            return;
        }
        that.pcStateManager.settingStringField(that,pcInheritedFieldCount + 0,(String)that.datatype,(String)val,0);
    }

    private final static Group pcGetgroup(SessionAttribute that) {
        if (that.pcStateManager == null)
            return (Group)that.group;
        int field = pcInheritedFieldCount + 1;
        that.pcStateManager.accessingField(field);
        return (Group)that.group;
    }

    /**
     * Uses settingObjectField because group is a reference, not a String.
     */
    private final static void pcSetgroup(SessionAttribute that,Group val) {
        if (that.pcStateManager == null) {
            that.group = (Group)val;
            return;
        }
        that.pcStateManager.settingObjectField(that,pcInheritedFieldCount + 1,that.group,val,0);
    }

    private final static String pcGetname(SessionAttribute that) {
        if (that.pcStateManager == null)
            return (String)that.name;
        int field = pcInheritedFieldCount + 2;
        that.pcStateManager.accessingField(field);
        return (String)that.name;
    }

    private final static void pcSetname(SessionAttribute that,String val) {
        if (that.pcStateManager == null) {
            that.name = (String)val;
            return;
        }
        that.pcStateManager.settingStringField(that,pcInheritedFieldCount + 2,(String)that.name,(String)val,0);
    }

    private final static String pcGetstringValue(SessionAttribute that) {
        if (that.pcStateManager == null)
            return (String)that.stringValue;
        int field = pcInheritedFieldCount + 3;
        that.pcStateManager.accessingField(field);
        return (String)that.stringValue;
    }

    private final static void pcSetstringValue(SessionAttribute that,String val) {
        if (that.pcStateManager == null) {
            that.stringValue = (String)val;
            return;
        }
        that.pcStateManager.settingStringField(that,pcInheritedFieldCount + 3,(String)that.stringValue,(String)val,0);
    }

    /**
     * Reads in the exact order writeExternal writes: unmanaged data, detached state, StateManager,
     * then the fields. Changing one side without the other breaks deserialization.
     */
    public void readExternal(ObjectInput objIn) throws IOException, ClassNotFoundException {
        pcReadUnmanaged(objIn);
        pcSetDetachedState(objIn.readObject());
        pcReplaceStateManager((StateManager)objIn.readObject());
        readExternalFields(objIn);
    }

    /**
     * Superclass fields come first, then datatype, group, name and stringValue, matching
     * writeExternalFields.
     */
    protected void readExternalFields(ObjectInput objIn) throws IOException, ClassNotFoundException {
        super.readExternalFields(objIn);
        this.datatype = (String)objIn.readObject();
        this.group = (Group)objIn.readObject();
        this.name = (String)objIn.readObject();
        this.stringValue = (String)objIn.readObject();
    }

    /**
     * Reads no unmanaged state of its own; only the superclass part is read.
     */
    protected void pcReadUnmanaged(ObjectInput objIn) throws IOException, ClassNotFoundException {
        super.pcReadUnmanaged(objIn);
    }

    /**
     * When attached, if writeDetached reports that it wrote the object, nothing more is written.
     * With no manager, the detached state and a null placeholder for the StateManager are written,
     * so readExternal finds both slots before the fields.
     */
    public void writeExternal(ObjectOutput objOut) throws IOException {
        pcWriteUnmanaged(objOut);
        if (pcStateManager != null) {
            if (pcStateManager.writeDetached(objOut))
                return;
        } else {
            objOut.writeObject(pcGetDetachedState());
            objOut.writeObject(null);
        }
        writeExternalFields(objOut);
    }

    /**
     * The order here must mirror readExternalFields exactly, superclass first.
     */
    protected void writeExternalFields(ObjectOutput objOut) throws IOException {
        super.writeExternalFields(objOut);
        objOut.writeObject(this.datatype);
        objOut.writeObject(this.group);
        objOut.writeObject(this.name);
        objOut.writeObject(this.stringValue);
    }

    /**
     * No unmanaged state of its own; only the superclass part is written.
     */
    protected void pcWriteUnmanaged(ObjectOutput objOut) throws IOException {
        super.pcWriteUnmanaged(objOut);
    }
}
