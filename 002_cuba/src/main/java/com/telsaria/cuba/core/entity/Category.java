/*
 * Maps the sys$Category entity, a named category bound to an entity type string, with a default
 * flag, a special string and an ordered list of CategoryAttribute rows. Each setter sends
 * propertyChanging, reads the old value through its getter and writes through a static pcSet
 * helper. It then sends propertyChanged only when the value really changed. Those helpers and
 * pcGet helpers either touch the field directly when no StateManager is attached or route through
 * the manager using absolute field numbers. The five own fields are numbered 0 to 4 in
 * alphabetical order after StandardEntity's fields. Serialization writes the superclass state
 * first, then these five fields in that same order.
 */
package com.telsaria.cuba.core.entity;

import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.entity.annotation.SystemLevel;
import com.telsaria.cuba.core.global.DeletePolicy;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.apache.commons.lang.ObjectUtils;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

/**
 * Joined inheritance with an integer DISCRIMINATOR column; plain Category rows carry the value 0.
 */
@NamePattern("%s|name")
@javax.persistence.Entity(name = "sys$Category")
@Table(name="SYS_CATEGORY")
@Inheritance(strategy=InheritanceType.JOINED)
@DiscriminatorColumn(name="DISCRIMINATOR", discriminatorType = DiscriminatorType.INTEGER)
@DiscriminatorValue("0")
@SystemLevel
public class Category extends StandardEntity implements PersistenceCapable, Externalizable, CubaEnhanced
{
  private static final long serialVersionUID = 7160259865207148541L;

  @Column(name = "NAME")
  protected String name;

  @Column(name = "ENTITY_TYPE")
  protected String entityType;

  @Column(name = "IS_DEFAULT")
  protected Boolean isDefault;

  /**
   * The inverse side of CategoryAttribute.category, ordered by orderNo and marked with the CASCADE
   * delete policy and as a composition.
   */
  @OneToMany(mappedBy = "category", targetEntity = CategoryAttribute.class)
  @OnDelete(DeletePolicy.CASCADE)
  @OrderBy("orderNo")
  @Composition
  protected List<CategoryAttribute> categoryAttrs;

  @Column(name = "SPECIAL")
  protected String special;

  public String getName()
  {
    return ((String)(pcGetname(this)));
  }

  public List<CategoryAttribute> getCategoryAttrs()
  {
    return ((List<CategoryAttribute>)(pcGetcategoryAttrs(this)));
  }

  public void setName(String name)
  {
    // The number here is written as 3 + pcInheritedFieldCount, which is the same slot that
    // pcFieldNames and pcReplaceField give to name.
    propertyChanging("name", 3 + pcInheritedFieldCount, ((Object) (name)));
    java.lang.String oldName = getName();
    pcSetname(this, ((String) (name)));
    if(!ObjectUtils.equals(((Object) (oldName)), ((Object) (name))))
        propertyChanged("name", ((Object) (oldName)), ((Object) (name)));
  }

  public void setCategoryAttrs(List<CategoryAttribute> categoryAttrs)
  {
    // Replacing the list compares references and contents through ObjectUtils.equals. Swapping in
    // an equal list with the same elements therefore sends only propertyChanging, and no
    // propertyChanged follows.
    propertyChanging("categoryAttrs", pcInheritedFieldCount + 0, ((Object) (categoryAttrs)));
    java.util.List oldCategoryAttrs = getCategoryAttrs();
    pcSetcategoryAttrs(this, ((List) (categoryAttrs)));
    if(!ObjectUtils.equals(((Object) (oldCategoryAttrs)), ((Object) (categoryAttrs))))
        propertyChanged("categoryAttrs", ((Object) (oldCategoryAttrs)), ((Object) (categoryAttrs)));
  }

  public String getEntityType()
  {
    return ((String)(pcGetentityType(this)));
  }

  public void setEntityType(String entityType)
  {
    propertyChanging("entityType", pcInheritedFieldCount + 1, ((Object) (entityType)));
    java.lang.String oldEntityType = getEntityType();
    pcSetentityType(this, ((String) (entityType)));
    if(!ObjectUtils.equals(((Object) (oldEntityType)), ((Object) (entityType))))
        propertyChanged("entityType", ((Object) (oldEntityType)), ((Object) (entityType)));
  }

  public Boolean getIsDefault()
  {
    return ((Boolean)(pcGetisDefault(this)));
  }

  public void setIsDefault(Boolean isDefault)
  {
    // The Boolean may be null, which is distinct from FALSE; null to null gives no
    // propertyChanged.
    propertyChanging("isDefault", pcInheritedFieldCount + 2, ((Object) (isDefault)));
    java.lang.Boolean oldIsDefault = getIsDefault();
    pcSetisDefault(this, ((Boolean) (isDefault)));
    if(!ObjectUtils.equals(((Object) (oldIsDefault)), ((Object) (isDefault))))
        propertyChanged("isDefault", ((Object) (oldIsDefault)), ((Object) (isDefault)));
  }

  public String getSpecial()
  {
    return ((String)(pcGetspecial(this)));
  }

  public void setSpecial(String special)
  {
    propertyChanging("special", 4 + pcInheritedFieldCount, ((Object) (special)));
    java.lang.String oldSpecial = getSpecial();
    pcSetspecial(this, ((String) (special)));
    if(!ObjectUtils.equals(((Object) (oldSpecial)), ((Object) (special))))
        propertyChanged("special", ((Object) (oldSpecial)), ((Object) (special)));
  }


  public int pcGetEnhancementContractVersion()
  {
    return 1504673;
  }

  static Class loadClass(String className)
  {
      try {
          return Class.forName(className);
      }
      catch(ClassNotFoundException classnotfoundexception) {
          throw new NoClassDefFoundError(classnotfoundexception.getMessage());
      }
  }

  /**
   * Clears the superclass fields first, then all five own fields, leaving a blank instance for the
   * state manager to fill.
   */
  protected void pcClearFields()
  {
    super.pcClearFields();
    categoryAttrs = null;
    entityType = null;
    isDefault = null;
    name = null;
    special = null;
  }

  /**
   * Builds a fresh Category, optionally cleared, bound to the given manager, with its key fields
   * taken from oid. The other overload does the same except for the key copy.
   */
  public PersistenceCapable pcNewInstance(StateManager statemanager, Object oid, boolean clearFields)
  {
    com.telsaria.cuba.core.entity.Category category = new com.telsaria.cuba.core.entity.Category();
    if(clearFields)
        category.pcClearFields();
    category.pcStateManager = statemanager;
    category.pcCopyKeyFieldsFromObjectId(oid);
    return category;
  }

  public PersistenceCapable pcNewInstance(StateManager statemanager, boolean clearFields)
  {
    com.telsaria.cuba.core.entity.Category category = new com.telsaria.cuba.core.entity.Category();
    if(clearFields)
        category.pcClearFields();
    category.pcStateManager = statemanager;
    return category;
  }

  /**
   * Five own fields plus StandardEntity's count; a subclass would start its own numbering at this
   * total.
   */
  protected static int pcGetManagedFieldCount()
  {
    return 5 + StandardEntity.pcGetManagedFieldCount();
  }

  /**
   * Relative index 0 to 4 follows the alphabetical order of pcFieldNames. For example, if
   * pcInheritedFieldCount were 7, i = 10 gives index 3, and name is reloaded with
   * replaceStringField. String fields use the string variant, while the list and the Boolean use
   * replaceObjectField with a cast.
   */
  public void pcReplaceField(int i)
  {
    int index = i - pcInheritedFieldCount;
    if(index < 0)
    {
        super.pcReplaceField(i);
        return;
    }
    switch(index)
    {
    case 0:
        categoryAttrs = (List)pcStateManager.replaceObjectField(this, i);
        return;

    case 1:
        entityType = pcStateManager.replaceStringField(this, i);
        return;

    case 2:
        isDefault = (Boolean)pcStateManager.replaceObjectField(this, i);
        return;

    case 3:
        name = pcStateManager.replaceStringField(this, i);
        return;

    case 4:
        special = pcStateManager.replaceStringField(this, i);
        return;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Applies pcReplaceField to each number in turn. An invalid number throws partway through, so
   * earlier fields in the array stay replaced.
   */
  public void pcReplaceFields(int indices[])
  {
      for(int i = 0; i < indices.length; i++)
          pcReplaceField(indices[i]);

  }

  /**
   * Same numbering as pcReplaceField; each case hands the current value to the manager through the
   * typed provided method.
   */
  public void pcProvideField(int i)
  {
    int index = i - pcInheritedFieldCount;
    if(index < 0)
    {
        super.pcProvideField(i);
        return;
    }
    switch(index)
    {
    case 0:
        pcStateManager.providedObjectField(this, i, categoryAttrs);
        return;

    case 1:
        pcStateManager.providedStringField(this, i, entityType);
        return;

    case 2:
        pcStateManager.providedObjectField(this, i, isDefault);
        return;

    case 3:
        pcStateManager.providedStringField(this, i, name);
        return;

    case 4:
        pcStateManager.providedStringField(this, i, special);
        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcProvideFields(int indices[])
  {
      for(int i = 0; i < indices.length; i++)
          pcProvideField(indices[i]);

  }

  /**
   * Copies by plain assignment, so both instances share the same categoryAttrs list object.
   */
  protected void pcCopyField(com.telsaria.cuba.core.entity.Category category, int i)
  {
    int index = i - pcInheritedFieldCount;
    if(index < 0)
    {
        super.pcCopyField(category, i);
        return;
    }
    switch(index)
    {
    case 0:
        categoryAttrs = category.categoryAttrs;
        return;

    case 1:
        entityType = category.entityType;
        return;

    case 2:
        isDefault = category.isDefault;
        return;

    case 3:
        name = category.name;
        return;

    case 4:
        special = category.special;
        return;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Both instances must share one non-null state manager, or it throws before any field is copied.
   */
  public void pcCopyFields(Object other, int indices[])
  {
    com.telsaria.cuba.core.entity.Category category = (com.telsaria.cuba.core.entity.Category)other;
    if(category.pcStateManager != pcStateManager)
        throw new IllegalArgumentException();
    if(pcStateManager == null)
        throw new IllegalStateException();
    for(int i = 0; i < indices.length; i++)
        pcCopyField(category, indices[i]);

  }

  public Class pcGetIDOwningClass()
  {
    return com.telsaria.cuba.core.entity.Category.categoryClass != null ? com.telsaria.cuba.core.entity.Category.categoryClass : (com.telsaria.cuba.core.entity.Category.categoryClass = loadClass("com.telsaria.cuba.core.entity.Category"));
  }

  /**
   * A managed instance reports the access to its manager before the list is returned. Without a
   * manager the raw field comes back, which may be null.
   */
  protected static final List pcGetcategoryAttrs(Category category)
  {
      if(category.pcStateManager == null)
          return category.categoryAttrs;
      int i = pcInheritedFieldCount + 0;
      category.pcStateManager.accessingField(i);
      return category.categoryAttrs;
  }

  /**
   * With a manager the field is not assigned here. The manager gets the old and new lists and may
   * write back through pcReplaceField.
   */
  protected static final void pcSetcategoryAttrs(Category category, List categoryAttrs)
  {
      if(category.pcStateManager == null) {
          category.categoryAttrs = categoryAttrs;
          return;
      } else {
          category.pcStateManager.settingObjectField(category, pcInheritedFieldCount + 0, category.categoryAttrs, categoryAttrs, 0);
          return;
      }
  }

  /**
   * Same pattern as pcGetcategoryAttrs, at relative slot 1.
   */
  protected static final String pcGetentityType(Category category)
  {
      if(category.pcStateManager == null)
          return category.entityType;
      int i = pcInheritedFieldCount + 1;
      category.pcStateManager.accessingField(i);
      return category.entityType;
  }

  /**
   * String fields go through settingStringField rather than settingObjectField, at the same
   * absolute number used by pcReplaceField.
   */
  protected static final void pcSetentityType(Category category, String entityType)
  {
      if(category.pcStateManager == null) {
          category.entityType = entityType;
          return;
      } else {
          category.pcStateManager.settingStringField(category, pcInheritedFieldCount + 1, category.entityType, entityType, 0);
          return;
      }
  }

  /**
   * Slot 2; the returned value is read after the manager is told of the access.
   */
  protected static final Boolean pcGetisDefault(Category category)
  {
      if(category.pcStateManager == null)
          return category.isDefault;
      int i = pcInheritedFieldCount + 2;
      category.pcStateManager.accessingField(i);
      return category.isDefault;
  }

  protected static final void pcSetisDefault(Category category, Boolean isDefault)
  {
      if(category.pcStateManager == null) {
          category.isDefault = isDefault;
          return;
      } else {
          category.pcStateManager.settingObjectField(category, pcInheritedFieldCount + 2, category.isDefault, isDefault, 0);
          return;
      }
  }

  /**
   * Slot 3, the field used by getName and the name pattern.
   */
  protected static final String pcGetname(Category category)
  {
      if(category.pcStateManager == null)
          return category.name;
      int i = pcInheritedFieldCount + 3;
      category.pcStateManager.accessingField(i);
      return category.name;
  }

  protected static final void pcSetname(Category category, String name)
  {
      if(category.pcStateManager == null) {
          category.name = name;
          return;
      } else {
          category.pcStateManager.settingStringField(category, pcInheritedFieldCount + 3, category.name, name, 0);
          return;
      }
  }

  /**
   * Slot 4, the last of this class's fields.
   */
  protected static final String pcGetspecial(Category category)
  {
      if(category.pcStateManager == null)
          return category.special;
      int i = pcInheritedFieldCount + 4;
      category.pcStateManager.accessingField(i);
      return category.special;
  }

  protected static final void pcSetspecial(Category category, String special)
  {
      if(category.pcStateManager == null) {
          category.special = special;
          return;
      } else {
          category.pcStateManager.settingStringField(category, pcInheritedFieldCount + 4, category.special, special, 0);
          return;
      }
  }

  /**
   * The read order must match writeExternal: unmanaged data, detached state, state manager, then
   * fields.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    pcReadUnmanaged(in);
    pcSetDetachedState(in.readObject());
    pcReplaceStateManager((StateManager)in.readObject());
    readExternalFields(in);
  }

  /**
   * After the list is read, an attached manager is told about the detached deserialization before
   * the scalar fields are read. The remaining reads must keep the same order as
   * writeExternalFields.
   */
  protected void readExternalFields(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternalFields(in);
    categoryAttrs = (List)in.readObject();
    if(pcStateManager != null)
        pcStateManager.proxyDetachedDeserialized(8);
    entityType = (String)in.readObject();
    isDefault = (Boolean)in.readObject();
    name = (String)in.readObject();
    special = (String)in.readObject();
  }

  protected void pcReadUnmanaged(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.pcReadUnmanaged(in);
  }

  /**
   * When a manager's writeDetached returns true it has written everything and the method stops.
   * With no manager, the detached state and a null manager are written for readExternal.
   */
  public void writeExternal(ObjectOutput out) throws IOException
  {
    pcWriteUnmanaged(out);
    if(pcStateManager != null)
    {
        if(pcStateManager.writeDetached(out))
            return;
    }
    else
    {
        out.writeObject(pcGetDetachedState());
        out.writeObject(null);
    }
    writeExternalFields(out);
  }

  /**
   * Superclass fields first, then the five own fields in slot order 0 to 4.
   */
  protected void writeExternalFields(ObjectOutput out) throws IOException
  {
    super.writeExternalFields(out);
    out.writeObject(((Object) (categoryAttrs)));
    out.writeObject(((Object) (entityType)));
    out.writeObject(((Object) (isDefault)));
    out.writeObject(((Object) (name)));
    out.writeObject(((Object) (special)));
  }

  protected void pcWriteUnmanaged(ObjectOutput out) throws IOException
  {
    super.pcWriteUnmanaged(out);
  }

  // OpenJPA enhancement metadata
  static java.lang.Class standardEntityClass;
  static java.lang.Class listClass;
  static java.lang.Class stringClass;
  static java.lang.Class booleanClass;
  static java.lang.Class categoryClass;
  /**
   * Base of this class's field numbers, filled from StandardEntity in the static initializer
   * below.
   */
  private static int pcInheritedFieldCount;
  /**
   * pcFieldNames, pcFieldTypes and pcFieldFlags are parallel, indexed by relative slot; their
   * order must match every switch and the serialization order.
   */
  private static String pcFieldNames[] = {
      "categoryAttrs", "entityType", "isDefault", "name", "special"
  };
  private static Class pcFieldTypes[];
  private static byte pcFieldFlags[] = {
      5, 26, 26, 26, 26
  };
  private static Class pcPCSuperclass;
  protected transient boolean pcVersionInit;

static
{
    // Runs before the registration block, so pcInheritedFieldCount and pcPCSuperclass are set when
    // PCRegistry.register reads them.
    pcInheritedFieldCount = StandardEntity.pcGetManagedFieldCount();
    pcPCSuperclass = (com.telsaria.cuba.core.entity.Category.standardEntityClass != null ? com.telsaria.cuba.core.entity.Category.standardEntityClass : (com.telsaria.cuba.core.entity.Category.standardEntityClass = loadClass("com.telsaria.cuba.core.entity.StandardEntity")));
}

  static 
  {
      // Types in slot order: List, String, Boolean, String, String. The cached String class is
      // loaded once and reused for three slots.
      pcFieldTypes = (new Class[] {
          
          (listClass != null ? listClass : (listClass = loadClass("java.util.List"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (booleanClass != null ? booleanClass : (booleanClass = loadClass("java.lang.Boolean"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
      });
      // Registers the metadata under the entity name sys$Category with a prototype instance, which
      // can serve the pcNewInstance methods.
      PCRegistry.register((categoryClass != null ? categoryClass : (categoryClass = loadClass("com.telsaria.cuba.core.entity.Category"))), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "sys$Category", new Category());
  }
}
