/*
 * Persists one typed value of a category attribute in SYS_ATTR_VALUE. The value sits in one of six
 * typed columns (string, integer, double, boolean, date, referenced-entity UUID), next to the
 * owning attribute, a code and an entity id. setValue picks the column from the runtime type of
 * its argument. getValue returns the first non-null column in a fixed order, and loads the
 * referenced entity through DataManager when only the UUID column is set. Each public accessor
 * goes through a static pc accessor keyed by the field's absolute index, which lets an attached
 * OpenJPA StateManager replace, provide, copy and serialize the nine fields in one shared order.
 */
package com.telsaria.cuba.core.entity;

import com.google.common.base.Preconditions;
import com.telsaria.cuba.core.entity.annotation.SystemLevel;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.Persistent;

/**
 * Implements OpenJPA's PersistenceCapable and Java's Externalizable itself, so persistence
 * callbacks and serialization both go through the pc methods and the readExternal/writeExternal
 * pair in this class.
 */
@javax.persistence.Entity(name = "sys$CategoryAttributeValue")
@Table(name = "SYS_ATTR_VALUE")
@SystemLevel
public class CategoryAttributeValue extends StandardEntity implements PersistenceCapable, Externalizable, CubaEnhanced {
    private static final long serialVersionUID = -2861790889151226985L;

    /**
     * Owning attribute. getValue needs it loaded, with a non-blank getEntityClass, before it can
     * turn an entityValue UUID back into an entity.
     */
    @ManyToOne
    @JoinColumn(name = "CATEGORY_ATTR_ID")
    private CategoryAttribute categoryAttribute;

    /**
     * Only setCode changes it; setValue and getValue neither read nor write it.
     */
    @Column(name = "CODE")
    private String code;

    /**
     * stringValue through dateValue, plus entityValue, are the slots that setValue fills. getValue
     * checks them in the order string, integer, double, date, boolean, entity.
     */
    @Column(name = "STRING_VALUE")
    private String stringValue;

    @Column(name = "INTEGER_VALUE")
    private Integer intValue;

    @Column(name = "DOUBLE_VALUE")
    private Double doubleValue;

    @Column(name = "BOOLEAN_VALUE")
    private Boolean booleanValue;

    /**
     * Only setEntityId writes it. Unlike entityValue, it is never touched by setValue or getValue.
     */
    @Column(name = "ENTITY_ID")
    @Persistent
    private UUID entityId;

    /**
     * UUID of a referenced entity. setValue stores it from either a UUID or an Entity, and
     * getValue turns it back into a loaded entity.
     */
    @Column(name = "ENTITY_VALUE")
    @Persistent
    private UUID entityValue;

    @Column(name = "DATE_VALUE")
    private Date dateValue;

    /**
     * Each setter follows the same pattern. It announces the change with the field's absolute
     * index, captures the old value through the getter, and stores through the pc setter. It fires
     * propertyChanged only when the null-safe ObjectUtils.equals sees a difference, so setting an
     * equal value raises propertyChanging alone. The offset 1 is categoryAttribute's position in
     * pcFieldNames.
     */
    public void setCategoryAttribute(CategoryAttribute categoryAttribute) {
        propertyChanging("categoryAttribute", pcInheritedFieldCount + 1, categoryAttribute);
        CategoryAttribute oldValue = getCategoryAttribute();
        pcSetcategoryAttribute(this, categoryAttribute);
        if (!ObjectUtils.equals(oldValue, categoryAttribute)) {
            propertyChanged("categoryAttribute", oldValue, categoryAttribute);
        }
    }

    public CategoryAttribute getCategoryAttribute() {
        return pcGetcategoryAttribute(this);
    }

    public void setStringValue(String stringValue) {
        // Offset 8 is stringValue's slot in the alphabetical pcFieldNames array. These offsets
        // must match that array, or listeners are told about a different field.
        propertyChanging("stringValue", pcInheritedFieldCount + 8, stringValue);
        String oldValue = getStringValue();
        pcSetstringValue(this, stringValue);
        if (!ObjectUtils.equals(oldValue, stringValue)) {
            propertyChanged("stringValue", oldValue, stringValue);
        }
    }

    public String getStringValue() {
        return pcGetstringValue(this);
    }

    public void setIntValue(Integer intValue) {
        // intValue sits at position 7 of pcFieldNames.
        propertyChanging("intValue", pcInheritedFieldCount + 7, intValue);
        Integer oldValue = getIntValue();
        pcSetintValue(this, intValue);
        if (!ObjectUtils.equals(oldValue, intValue)) {
            propertyChanged("intValue", oldValue, intValue);
        }
    }

    public Integer getIntValue() {
        return pcGetintValue(this);
    }

    public void setDoubleValue(Double doubleValue) {
        propertyChanging("doubleValue", pcInheritedFieldCount + 4, doubleValue);
        Double oldValue = getDoubleValue();
        pcSetdoubleValue(this, doubleValue);
        if (!ObjectUtils.equals(oldValue, doubleValue)) {
            propertyChanged("doubleValue", oldValue, doubleValue);
        }
    }

    public Double getDoubleValue() {
        return pcGetdoubleValue(this);
    }

    public void setBooleanValue(Boolean booleanValue) {
        // booleanValue comes first alphabetically, hence offset 0.
        propertyChanging("booleanValue", pcInheritedFieldCount + 0, booleanValue);
        Boolean oldValue = getBooleanValue();
        pcSetbooleanValue(this, booleanValue);
        if (!ObjectUtils.equals(oldValue, booleanValue)) {
            propertyChanged("booleanValue", oldValue, booleanValue);
        }
    }

    public Boolean getBooleanValue() {
        return pcGetbooleanValue(this);
    }

    public void setDateValue(Date dateValue) {
        // dateValue is at position 3, between code and doubleValue.
        propertyChanging("dateValue", pcInheritedFieldCount + 3, dateValue);
        Date oldValue = getDateValue();
        pcSetdateValue(this, dateValue);
        if (!ObjectUtils.equals(oldValue, dateValue)) {
            propertyChanged("dateValue", oldValue, dateValue);
        }
    }

    public Date getDateValue() {
        return pcGetdateValue(this);
    }

    public void setCode(String code) {
        propertyChanging("code", pcInheritedFieldCount + 2, code);
        String oldValue = getCode();
        pcSetcode(this, code);
        if (!ObjectUtils.equals(oldValue, code)) {
            propertyChanged("code", oldValue, code);
        }
    }

    public String getCode() {
        return pcGetcode(this);
    }

    public UUID getEntityId() {
        return pcGetentityId(this);
    }

    public void setEntityId(UUID entityId) {
        // entityId is at position 5 and entityValue at 6, in the same sorted order.
        propertyChanging("entityId", pcInheritedFieldCount + 5, entityId);
        UUID oldValue = getEntityId();
        pcSetentityId(this, entityId);
        if (!ObjectUtils.equals(oldValue, entityId)) {
            propertyChanged("entityId", oldValue, entityId);
        }
    }

    public UUID getEntityValue() {
        return pcGetentityValue(this);
    }

    public void setEntityValue(UUID entityValue) {
        propertyChanging("entityValue", pcInheritedFieldCount + 6, entityValue);
        UUID oldValue = getEntityValue();
        pcSetentityValue(this, entityValue);
        if (!ObjectUtils.equals(oldValue, entityValue)) {
            propertyChanged("entityValue", oldValue, entityValue);
        }
    }

    /**
     * Routes a value to the single typed slot that matches its runtime class. Because of the
     * per-type setters, the non-null branches fire change events; the null branch does not.
     */
    public void setValue(Object value) {
        // Clears all six value slots through the raw pc setters, so no propertyChanging or
        // propertyChanged event is raised. categoryAttribute, code and entityId keep their values.
        if (value == null) {
            pcSetstringValue(this, null);
            pcSetintValue(this, null);
            pcSetdoubleValue(this, null);
            pcSetbooleanValue(this, null);
            pcSetentityValue(this, null);
            pcSetdateValue(this, null);
        } else if (value instanceof Date) {
            setDateValue((Date) value);
        } else if (value instanceof Integer) {
            setIntValue((Integer) value);
        } else if (value instanceof Double) {
            setDoubleValue((Double) value);
        } else if (value instanceof Boolean) {
            setBooleanValue((Boolean) value);
        } else if (value instanceof UUID) {
            setEntityValue((UUID) value);
        } else if (value instanceof Entity) {
            setEntityValue(((Entity) value).getUuid());
        } else if (value instanceof String) {
            setStringValue((String) value);
        } else {
            throw new IllegalArgumentException("Unsupported value type " + value.getClass());
        }
    }

    /**
     * Returns the first non-null slot in the order string, integer, double, date, boolean, entity,
     * or null when all six are empty. The entity branch returns a loaded entity rather than the
     * stored UUID, so getValue does not simply invert setValue for UUID input.
     */
    public Object getValue() {
        if (pcGetstringValue(this) != null) {
            return pcGetstringValue(this);
        } else if (pcGetintValue(this) != null) {
            return pcGetintValue(this);
        } else if (pcGetdoubleValue(this) != null) {
            return pcGetdoubleValue(this);
        } else if (pcGetdateValue(this) != null) {
            return pcGetdateValue(this);
        } else if (pcGetbooleanValue(this) != null) {
            return pcGetbooleanValue(this);
        } else if (pcGetentityValue(this) != null) {
            // Guava's checkState throws IllegalStateException with the message given. The first
            // check fails when the attribute is not loaded; the second fails when it names no
            // entity class. Both messages include this value's id.
            Preconditions.checkState(pcGetcategoryAttribute(this) != null, "Could not resolve entity value, because categoryAttribute is not loaded for attribute value " + BaseUuidEntity.pcGetid(this));
            Preconditions.checkState(StringUtils.isNotBlank(pcGetcategoryAttribute(this).getEntityClass()),
                    "Could not resolve class by empty dataType. Attribute value " + BaseUuidEntity.pcGetid(this));
            // DataManager is fetched from AppBeans on every call that reaches this branch, so
            // getValue does a data load each time for entity values.
            final DataManager dm = AppBeans.get(DataManager.class);
            // The class to load comes from the attribute and the id from entityValue. Soft
            // deletion is turned off on this context before it is passed to DataManager.
            final LoadContext loadContext = new LoadContext(pcGetcategoryAttribute(this).getJavaClassForEntity())
                    .setSoftDeletion(false)
                    .setId(pcGetentityValue(this));
            return dm.load(loadContext);
        } else {
            return null;
        }
    }

// enhanced by CUBA

protected transient boolean pcVersionInit;

/**
 * Superclass handed to PCRegistry. It is resolved once through loadClass and cached in
 * standardEntityClass.
 */
private static Class pcPCSuperclass = (com.telsaria.cuba.core.entity.CategoryAttributeValue.standardEntityClass != null
        ? com.telsaria.cuba.core.entity.CategoryAttributeValue.standardEntityClass : (com.telsaria.cuba.core.entity.CategoryAttributeValue.standardEntityClass = loadClass("com.telsaria.cuba.core.entity.StandardEntity")));
/**
 * Number of managed fields owned by StandardEntity and its ancestors. Indexes below it belong to
 * the superclass; this class's fields start at this offset.
 */
private static int pcInheritedFieldCount = StandardEntity.pcGetManagedFieldCount();
/**
 * Sorted names of the nine managed fields. Each position is the local index used by the setters,
 * the switch statements and the read/write order.
 */
private static String[] pcFieldNames = new String[] {
    "booleanValue", "categoryAttribute", "code", "dateValue", "doubleValue", 
    "entityId", "entityValue", "intValue", "stringValue",
};
/**
 * Types in the same order as pcFieldNames. entityId and entityValue both map to UUID, and code and
 * stringValue both map to String, through the shared cached Class fields.
 */
private static Class[] pcFieldTypes = new Class[] {
    (com.telsaria.cuba.core.entity.CategoryAttributeValue.booleanClass != null ? com.telsaria.cuba.core.entity.CategoryAttributeValue.booleanClass : (com.telsaria.cuba.core.entity.CategoryAttributeValue.booleanClass = loadClass("java.lang.Boolean"))),
    (com.telsaria.cuba.core.entity.CategoryAttributeValue.categoryAttributeClass != null ? com.telsaria.cuba.core.entity.CategoryAttributeValue.categoryAttributeClass : (com.telsaria.cuba.core.entity.CategoryAttributeValue.categoryAttributeClass = loadClass("com.telsaria.cuba.core.entity.CategoryAttribute"))),
    (com.telsaria.cuba.core.entity.CategoryAttributeValue.stringClass != null ? com.telsaria.cuba.core.entity.CategoryAttributeValue.stringClass : (com.telsaria.cuba.core.entity.CategoryAttributeValue.stringClass = loadClass("java.lang.String"))),
    (com.telsaria.cuba.core.entity.CategoryAttributeValue.dateClass != null ? com.telsaria.cuba.core.entity.CategoryAttributeValue.dateClass : (com.telsaria.cuba.core.entity.CategoryAttributeValue.dateClass = loadClass("java.util.Date"))),
    (com.telsaria.cuba.core.entity.CategoryAttributeValue.doubleClass != null ? com.telsaria.cuba.core.entity.CategoryAttributeValue.doubleClass : (com.telsaria.cuba.core.entity.CategoryAttributeValue.doubleClass = loadClass("java.lang.Double"))),
    (com.telsaria.cuba.core.entity.CategoryAttributeValue.uuidClass != null ? com.telsaria.cuba.core.entity.CategoryAttributeValue.uuidClass : (com.telsaria.cuba.core.entity.CategoryAttributeValue.uuidClass = loadClass("java.util.UUID"))),
    (com.telsaria.cuba.core.entity.CategoryAttributeValue.uuidClass != null ? com.telsaria.cuba.core.entity.CategoryAttributeValue.uuidClass : (com.telsaria.cuba.core.entity.CategoryAttributeValue.uuidClass = loadClass("java.util.UUID"))),
    (com.telsaria.cuba.core.entity.CategoryAttributeValue.integerClass != null ? com.telsaria.cuba.core.entity.CategoryAttributeValue.integerClass : (com.telsaria.cuba.core.entity.CategoryAttributeValue.integerClass = loadClass("java.lang.Integer"))),
    (com.telsaria.cuba.core.entity.CategoryAttributeValue.stringClass != null ? com.telsaria.cuba.core.entity.CategoryAttributeValue.stringClass : (com.telsaria.cuba.core.entity.CategoryAttributeValue.stringClass = loadClass("java.lang.String"))),
};
/**
 * One flag byte per field, in the same order as the names.
 */
private static byte[] pcFieldFlags = new byte[] {
    26, 26, 26, 26, 26, 
    26, 26, 26, 26,
};
/**
 * Getter pattern: with no state manager attached, the field is read directly. Otherwise
 * accessingField is called first with the absolute index, which gives OpenJPA the chance to load
 * the field before it is returned.
 */
private static final com.telsaria.cuba.core.entity.CategoryAttribute pcGetcategoryAttribute(com.telsaria.cuba.core.entity.CategoryAttributeValue instance) {
    if (instance.pcStateManager == null) {
        return instance.categoryAttribute;
    }
    instance.pcStateManager.accessingField(pcInheritedFieldCount+1);
    return instance.categoryAttribute;
}
/**
 * Setter pattern: with no state manager, the field is assigned directly. Otherwise the old and new
 * values go to the manager, which performs the assignment, so this method never writes the field
 * itself in that case.
 */
private static final void pcSetcategoryAttribute(com.telsaria.cuba.core.entity.CategoryAttributeValue instance, com.telsaria.cuba.core.entity.CategoryAttribute val) {
    if (instance.pcStateManager == null) {
        instance.categoryAttribute = val;
        return;
    }
    instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount+1, instance.categoryAttribute, val, 0);
}
private static final java.lang.String pcGetstringValue(com.telsaria.cuba.core.entity.CategoryAttributeValue instance) {
    if (instance.pcStateManager == null) {
        return instance.stringValue;
    }
    instance.pcStateManager.accessingField(pcInheritedFieldCount+8);
    return instance.stringValue;
}
/**
 * String fields use settingStringField; every other type uses settingObjectField.
 */
private static final void pcSetstringValue(com.telsaria.cuba.core.entity.CategoryAttributeValue instance, java.lang.String val) {
    if (instance.pcStateManager == null) {
        instance.stringValue = val;
        return;
    }
    instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount+8, instance.stringValue, val, 0);
}
private static final java.lang.Integer pcGetintValue(com.telsaria.cuba.core.entity.CategoryAttributeValue instance) {
    if (instance.pcStateManager == null) {
        return instance.intValue;
    }
    instance.pcStateManager.accessingField(pcInheritedFieldCount+7);
    return instance.intValue;
}
private static final void pcSetintValue(com.telsaria.cuba.core.entity.CategoryAttributeValue instance, java.lang.Integer val) {
    if (instance.pcStateManager == null) {
        instance.intValue = val;
        return;
    }
    instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount+7, instance.intValue, val, 0);
}
private static final java.lang.Double pcGetdoubleValue(com.telsaria.cuba.core.entity.CategoryAttributeValue instance) {
    if (instance.pcStateManager == null) {
        return instance.doubleValue;
    }
    instance.pcStateManager.accessingField(pcInheritedFieldCount+4);
    return instance.doubleValue;
}
private static final void pcSetdoubleValue(com.telsaria.cuba.core.entity.CategoryAttributeValue instance, java.lang.Double val) {
    if (instance.pcStateManager == null) {
        instance.doubleValue = val;
        return;
    }
    instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount+4, instance.doubleValue, val, 0);
}
private static final java.lang.Boolean pcGetbooleanValue(com.telsaria.cuba.core.entity.CategoryAttributeValue instance) {
    if (instance.pcStateManager == null) {
        return instance.booleanValue;
    }
    instance.pcStateManager.accessingField(pcInheritedFieldCount+0);
    return instance.booleanValue;
}
private static final void pcSetbooleanValue(com.telsaria.cuba.core.entity.CategoryAttributeValue instance, java.lang.Boolean val) {
    if (instance.pcStateManager == null) {
        instance.booleanValue = val;
        return;
    }
    instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount+0, instance.booleanValue, val, 0);
}
private static final java.lang.String pcGetcode(com.telsaria.cuba.core.entity.CategoryAttributeValue instance) {
    if (instance.pcStateManager == null) {
        return instance.code;
    }
    instance.pcStateManager.accessingField(pcInheritedFieldCount+2);
    return instance.code;
}
private static final void pcSetcode(com.telsaria.cuba.core.entity.CategoryAttributeValue instance, java.lang.String val) {
    if (instance.pcStateManager == null) {
        instance.code = val;
        return;
    }
    instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount+2, instance.code, val, 0);
}
private static final java.util.UUID pcGetentityId(com.telsaria.cuba.core.entity.CategoryAttributeValue instance) {
    if (instance.pcStateManager == null) {
        return instance.entityId;
    }
    instance.pcStateManager.accessingField(pcInheritedFieldCount+5);
    return instance.entityId;
}
private static final void pcSetentityId(com.telsaria.cuba.core.entity.CategoryAttributeValue instance, java.util.UUID val) {
    if (instance.pcStateManager == null) {
        instance.entityId = val;
        return;
    }
    instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount+5, instance.entityId, val, 0);
}
private static final java.util.UUID pcGetentityValue(com.telsaria.cuba.core.entity.CategoryAttributeValue instance) {
    if (instance.pcStateManager == null) {
        return instance.entityValue;
    }
    instance.pcStateManager.accessingField(pcInheritedFieldCount+6);
    return instance.entityValue;
}
private static final void pcSetentityValue(com.telsaria.cuba.core.entity.CategoryAttributeValue instance, java.util.UUID val) {
    if (instance.pcStateManager == null) {
        instance.entityValue = val;
        return;
    }
    instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount+6, instance.entityValue, val, 0);
}
private static final java.util.Date pcGetdateValue(com.telsaria.cuba.core.entity.CategoryAttributeValue instance) {
    if (instance.pcStateManager == null) {
        return instance.dateValue;
    }
    instance.pcStateManager.accessingField(pcInheritedFieldCount+3);
    return instance.dateValue;
}
private static final void pcSetdateValue(com.telsaria.cuba.core.entity.CategoryAttributeValue instance, java.util.Date val) {
    if (instance.pcStateManager == null) {
        instance.dateValue = val;
        return;
    }
    instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount+3, instance.dateValue, val, 0);
}
public int pcGetEnhancementContractVersion() {
    return 1504673;
}
/**
 * Adds this class's nine fields to the superclass count. A subclass would use the total as its own
 * inherited offset.
 */
protected static int pcGetManagedFieldCount() {
    return 9 + StandardEntity.pcGetManagedFieldCount();
}

  /**
   * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError, so the
   * static initializers that call it never need a checked exception.
   */
  static Class loadClass(String name) {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
        // shouldn't happen
        throw new NoClassDefFoundError(cnfe.getMessage());
    }
}
  /**
   * Resets the superclass fields first, then nulls all nine fields of this class directly,
   * bypassing the state manager.
   */
  protected void pcClearFields() {
  super.pcClearFields();
    booleanValue = null;
    categoryAttribute = null;
    code = null;
    dateValue = null;
    doubleValue = null;
    entityId = null;
    entityValue = null;
    intValue = null;
    stringValue = null;
}
/**
 * Creates an instance bound to the given manager, optionally cleared, and fills its key fields
 * from the object id. PCRegistry can reach this through the template instance registered at class
 * load.
 */
public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
    com.telsaria.cuba.core.entity.CategoryAttributeValue result = new com.telsaria.cuba.core.entity.CategoryAttributeValue();
    if (clear)
        result.pcClearFields();
    result.pcStateManager = sm;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
}
/**
 * Same as above but without an object id, so the key fields keep whatever the constructor or
 * pcClearFields left.
 */
public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
    com.telsaria.cuba.core.entity.CategoryAttributeValue result = new com.telsaria.cuba.core.entity.CategoryAttributeValue();
    if (clear)
        result.pcClearFields();
    result.pcStateManager = sm;
    return result;
}

  @SuppressWarnings("cast")
public void pcReplaceField(int index) {
    index -= pcInheritedFieldCount;
    if (index < 0) {
        super.pcReplaceField(index +pcInheritedFieldCount);
        return;
    }
    switch (index) {
        case 0:
    booleanValue = (java.lang.Boolean) pcStateManager.replaceObjectField(this, index+pcInheritedFieldCount);
            break;
        case 1:
    categoryAttribute = (com.telsaria.cuba.core.entity.CategoryAttribute)
        pcStateManager.replaceObjectField(this, index+pcInheritedFieldCount);
            break;
        case 2:
    code = pcStateManager.replaceStringField(this, index+pcInheritedFieldCount);
            break;
        case 3:
    dateValue = (java.util.Date)
        pcStateManager.replaceObjectField(this, index+pcInheritedFieldCount);
            break;
        case 4:
    doubleValue = (java.lang.Double) pcStateManager.replaceObjectField(this, index+pcInheritedFieldCount);
            break;
        case 5:
    entityId = (java.util.UUID) pcStateManager.replaceObjectField(this, index+pcInheritedFieldCount);
            break;
        case 6:
    entityValue = (java.util.UUID) pcStateManager.replaceObjectField(this, index+pcInheritedFieldCount);
            break;
        case 7:
    intValue = (java.lang.Integer) pcStateManager.replaceObjectField(this, index+pcInheritedFieldCount);
            break;
        case 8:
    stringValue = pcStateManager.replaceStringField(this, index+pcInheritedFieldCount);
            break;
        default:
            throw new IllegalArgumentException();
    }
}
  /**
   * Applies pcReplaceField to each index in array order; a bad index stops the loop partway
   * through with an exception.
   */
  public void pcReplaceFields(int[] indices) {
    for (int i = 0; i < indices.length; i++)
        pcReplaceField(indices[i]);
}

  /**
   * Reverse of pcReplaceField: hands the current raw value of the indexed field to the state
   * manager. Index handling is the same, including the superclass delegation and the exception for
   * unknown indexes.
   */
  public void pcProvideField(int index) {
    index -= pcInheritedFieldCount;
    if (index < 0) {
        super.pcProvideField(index + pcInheritedFieldCount);
        return;
    }
    switch (index) {
        case 0:
    pcStateManager.providedObjectField(this, index+pcInheritedFieldCount, booleanValue);
            break;
        case 1:
    pcStateManager.providedObjectField(this, index+pcInheritedFieldCount, categoryAttribute);
            break;
        case 2:
    pcStateManager.providedStringField(this, index+pcInheritedFieldCount, code);
            break;
        case 3:
    pcStateManager.providedObjectField(this, index+pcInheritedFieldCount, dateValue);
            break;
        case 4:
    pcStateManager.providedObjectField(this, index+pcInheritedFieldCount, doubleValue);
            break;
        case 5:
    pcStateManager.providedObjectField(this, index+pcInheritedFieldCount, entityId);
            break;
        case 6:
    pcStateManager.providedObjectField(this, index+pcInheritedFieldCount, entityValue);
            break;
        case 7:
    pcStateManager.providedObjectField(this, index+pcInheritedFieldCount, intValue);
            break;
        case 8:
    pcStateManager.providedStringField(this, index+pcInheritedFieldCount, stringValue);
            break;
        default:
            throw new IllegalArgumentException();
    }
}
  /**
   * Provides each listed field in turn, with the same partial-failure behaviour as
   * pcReplaceFields.
   */
  public void pcProvideFields(int[] indices) {
    for (int i = 0; i < indices.length; i++)
        pcProvideField(indices[i]);
}

  /**
   * Copies one raw field from obj without calling the state manager. Reference values such as
   * categoryAttribute and dateValue end up shared by both instances.
   */
  protected void pcCopyField(com.telsaria.cuba.core.entity.CategoryAttributeValue obj, int index) {
    index -= pcInheritedFieldCount;
    if (index < 0) {
        super.pcCopyField(obj, index + pcInheritedFieldCount);
        return;
    }
    switch (index) {
        case 0:
    this.booleanValue = obj.booleanValue;
            break;
        case 1:
    this.categoryAttribute = obj.categoryAttribute;
            break;
        case 2:
    this.code = obj.code;
            break;
        case 3:
    this.dateValue = obj.dateValue;
            break;
        case 4:
    this.doubleValue = obj.doubleValue;
            break;
        case 5:
    this.entityId = obj.entityId;
            break;
        case 6:
    this.entityValue = obj.entityValue;
            break;
        case 7:
    this.intValue = obj.intValue;
            break;
        case 8:
    this.stringValue = obj.stringValue;
            break;
        default:
            throw new IllegalArgumentException();
    }
}
  /**
   * Copies the listed fields from another instance of this class. Both instances must share the
   * same state manager, which must be non-null; otherwise IllegalArgumentException or
   * IllegalStateException is thrown before anything is copied. A source of another class fails the
   * cast with ClassCastException.
   */
  public void pcCopyFields(Object fromObject, int[] indices) {
    com.telsaria.cuba.core.entity.CategoryAttributeValue other = (com.telsaria.cuba.core.entity.CategoryAttributeValue) fromObject;
    if (other.pcStateManager != this.pcStateManager)
        throw new IllegalArgumentException();
    if (this.pcStateManager == null)
        throw new IllegalStateException();
    for (int i = 0; i < indices.length; i++)
        pcCopyField(other, indices[i]);
}

  /**
   * Reports this class as the owner of the identity, resolving and caching it through
   * categoryAttributeValueClass.
   */
  public Class pcGetIDOwningClass() {
    return (com.telsaria.cuba.core.entity.CategoryAttributeValue.categoryAttributeValueClass != null
                ? com.telsaria.cuba.core.entity.CategoryAttributeValue.categoryAttributeValueClass : (com.telsaria.cuba.core.entity.CategoryAttributeValue.categoryAttributeValueClass = loadClass("com.telsaria.cuba.core.entity.CategoryAttributeValue")));
}
  /**
   * Lazily filled Class caches. They have no initializers, so values stored in them by the earlier
   * static initializers are not reset when these declarations are reached.
   */
  static Class standardEntityClass;
static Class booleanClass;
static Class categoryAttributeClass;
static Class stringClass;
static Class dateClass;
static Class doubleClass;
static Class uuidClass;
static Class integerClass;
static Class categoryAttributeValueClass;



    /**
     * Reads in the exact order that writeExternal writes: unmanaged superclass state, detached
     * state, state manager, then the managed fields.
     */
    public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException {
    pcReadUnmanaged(in);
    pcSetDetachedState(in.readObject());
    pcReplaceStateManager((StateManager)in.readObject());
    readExternalFields(in);
}
    /**
     * Reads the superclass fields first, then the nine fields in pcFieldNames order. This must
     * stay in step with writeExternalFields, or values land in the wrong fields or casts fail.
     */
    protected void readExternalFields(ObjectInput in)
    throws IOException, ClassNotFoundException {
    super.readExternalFields(in);
    booleanValue = (java.lang.Boolean) in.readObject();
    categoryAttribute = (com.telsaria.cuba.core.entity.CategoryAttribute) in.readObject();
    code = (java.lang.String) in.readObject();
    dateValue = (java.util.Date) in.readObject();
    // absolute field indexes of dateValue, entityId and entityValue
    if (this.pcStateManager != null) {
        // These literal indexes equal the local positions 3, 5 and 6 plus 8. They match
        // pcInheritedFieldCount only while the superclass manages exactly eight fields.
        this.pcStateManager.proxyDetachedDeserialized(11);
    }
    doubleValue = (java.lang.Double) in.readObject();
    entityId = (java.util.UUID) in.readObject();
    if (this.pcStateManager != null) {
        this.pcStateManager.proxyDetachedDeserialized(13);
    }
    entityValue = (java.util.UUID) in.readObject();
    if (this.pcStateManager != null) {
        this.pcStateManager.proxyDetachedDeserialized(14);
    }
    intValue = (java.lang.Integer) in.readObject();
    stringValue = (java.lang.String) in.readObject();
}
    /**
     * Only delegates to the superclass, so whatever unmanaged data the superclass writes is read
     * back here first.
     */
    protected void pcReadUnmanaged(ObjectInput in)
    throws IOException, ClassNotFoundException {
    super.pcReadUnmanaged(in);
}
    /**
     * Writes the unmanaged state, then the detached state and state manager, then the fields. When
     * an attached manager's writeDetached returns true, the method stops there and skips
     * writeExternalFields.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
    pcWriteUnmanaged(out);
    if (this.pcStateManager != null) {
        if (this.pcStateManager.writeDetached(out)) {
            return;
        }
    } else {
        // Without a manager, the detached state and a null manager are written so that the two
        // readObject calls in readExternal stay aligned.
        out.writeObject(pcGetDetachedState());
        out.writeObject(null);
    }
    writeExternalFields(out);
}
    /**
     * Writes the superclass fields, then this class's nine fields in pcFieldNames order, which is
     * the order readExternalFields reads them.
     */
    protected void writeExternalFields(ObjectOutput out) throws IOException {
    super.writeExternalFields(out);
    out.writeObject(booleanValue);
    out.writeObject(categoryAttribute);
    out.writeObject(code);
    out.writeObject(dateValue);
    out.writeObject(doubleValue);
    out.writeObject(entityId);
    out.writeObject(entityValue);
    out.writeObject(intValue);
    out.writeObject(stringValue);
}
    /**
     * Mirrors pcReadUnmanaged; it adds nothing of this class's own.
     */
    protected void pcWriteUnmanaged(ObjectOutput out) throws IOException {
    super.pcWriteUnmanaged(out);
}

    static {
        // Registers the class with OpenJPA: its field names, types and flags, its superclass, the
        // entity name and a template instance. This sits after all the static field initializers,
        // so the arrays are already filled when it runs.
        PCRegistry.register(
            (com.telsaria.cuba.core.entity.CategoryAttributeValue.categoryAttributeValueClass != null
                ? com.telsaria.cuba.core.entity.CategoryAttributeValue.categoryAttributeValueClass : (com.telsaria.cuba.core.entity.CategoryAttributeValue.categoryAttributeValueClass = loadClass("com.telsaria.cuba.core.entity.CategoryAttributeValue"))),
                    pcFieldNames,
                    pcFieldTypes,
                    pcFieldFlags,
                    pcPCSuperclass,
                    "sys$CategoryAttributeValue",
                    new com.telsaria.cuba.core.entity.CategoryAttributeValue()
                );
    }


}
