/*
 * Persistent superclass that gives an entity an optional link to a Category and carries the
 * OpenJPA field plumbing for that one link. Reads and writes of the field go through the static
 * pcGetcategory and pcSetcategory helpers. When no StateManager is attached they touch the field
 * directly; otherwise the manager is told of each access and change. Field numbers are absolute:
 * the category field sits at pcInheritedFieldCount + 0, and any lower number is passed up to
 * BaseUuidEntity. Externalization writes and reads the superclass state first, then the category,
 * in that order.
 */
package com.telsaria.cuba.core.entity;

import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import org.apache.commons.lang.ObjectUtils;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;

@MappedSuperclass
public abstract class CategorizedEntity extends BaseUuidEntity implements Categorized, PersistenceCapable,
        Externalizable, CubaEnhanced
{
  private static final long        serialVersionUID = -4359158051274491070L;
  /**
   * Lazily fetched many-to-one stored in CATEGORY_ID; null means the entity has no category. DENY
   * is the delete policy set for the referenced side.
   */
  @ManyToOne(fetch=FetchType.LAZY) @JoinColumn(name="CATEGORY_ID") @OnDeleteInverse(DeletePolicy.DENY) protected Category category;
  
  public Category getCategory()
  {
    return ((Category)(pcGetcategory(this)));
  }

  /**
   * The change notice goes out before the write. The old value is read through getCategory, so a
   * managed entity reports the access first. propertyChanged fires only when ObjectUtils.equals,
   * which is null-safe, finds old and new values different; setting the same category twice, or
   * null over null, gives just the propertyChanging call.
   */
  public void setCategory(Category category)
  {
    propertyChanging("category", pcInheritedFieldCount + 0, ((Object) (category)));
    com.telsaria.cuba.core.entity.Category category1 = getCategory();
    pcSetcategory(this, ((Category) (category)));
    if(!ObjectUtils.equals(((Object) (category1)), ((Object) (category))))
        propertyChanged("category", ((Object) (category1)), ((Object) (category)));
  }

  /**
   * Returns this entity's own metaclass, so each subclass reports its own type rather than
   * CategorizedEntity.
   */
  public MetaClass getCategorizedMetaClass()
  {
    return (MetaClass)getMetaClass();
  }

  public int pcGetEnhancementContractVersion()
  {
    return 1504673;
  }

  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError with the same message, so the
   * static initializers can call it without declaring a checked exception.
   */
  static Class loadClass(String className)
  {
      try {
          return Class.forName(className);
      }
      catch(ClassNotFoundException classnotfoundexception) {
          throw new NoClassDefFoundError(classnotfoundexception.getMessage());
      }
  }

  protected void pcClearFields()
  {
    super.pcClearFields();
    category = null;
  }

  /**
   * Both pcNewInstance overloads always throw UserException; instances come only from concrete
   * subclasses, which supply their own versions.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields)
  {
    throw new UserException();
  }

  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields)
  {
    throw new UserException();
  }

  /**
   * One field of this class plus every field managed by BaseUuidEntity; subclasses add their own
   * fields on top of this total.
   */
  protected static int pcGetManagedFieldCount()
  {
    return 1 + BaseUuidEntity.pcGetManagedFieldCount();
  }

  /**
   * The absolute number is made relative to this class. For example, if BaseUuidEntity managed 3
   * fields, i = 3 gives index 0 and the category is reloaded from the manager, while i = 2 goes to
   * the superclass. Any index above 0 is rejected.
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
        category = (Category)pcStateManager.replaceObjectField(this, i);
        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcReplaceFields(int indices[])
  {
      for(int i = 0; i < indices.length; i++)
          pcReplaceField(indices[i]);

  }

  /**
   * Mirrors pcReplaceField: it hands the current category value to the state manager for the same
   * absolute numbering.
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
        pcStateManager.providedObjectField(this, i, category);
        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcProvideFields(int indices[])
  {
      for(int i = 0; i < indices.length; i++)
          pcProvideField(indices[i]);

  }

  protected void pcCopyField(CategorizedEntity entity, int i)
  {
    int index = i - pcInheritedFieldCount;
    if(index < 0)
    {
        super.pcCopyField(entity, i);
        return;
    }
    switch(index)
    {
    case 0:
        category = entity.category;
        return;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Copying is allowed only between instances that share one non-null state manager. A different
   * manager gives IllegalArgumentException, and none at all gives IllegalStateException.
   */
  public void pcCopyFields(Object other, int indices[])
  {
    CategorizedEntity entity = (CategorizedEntity)other;
    if(entity.pcStateManager != pcStateManager)
        throw new IllegalArgumentException();
    if(pcStateManager == null)
        throw new IllegalStateException();
    for(int i = 0; i < indices.length; i++)
        pcCopyField(entity, indices[i]);

  }

  /**
   * Loads the class once on first call, then returns the cached Class.
   */
  public Class pcGetIDOwningClass()
  {
    return com.telsaria.cuba.core.entity.CategorizedEntity.categorizedEntityClass != null ? com.telsaria.cuba.core.entity.CategorizedEntity.categorizedEntityClass : (com.telsaria.cuba.core.entity.CategorizedEntity.categorizedEntityClass = loadClass("com.telsaria.cuba.core.entity.CategorizedEntity"));
  }

  /**
   * With a manager, accessingField is called before the field is returned. A detached or new
   * instance skips that call and just returns whatever the field holds.
   */
  protected static final Category pcGetcategory(CategorizedEntity entity)
  {
      if(entity.pcStateManager == null)
          return entity.category;
      int i = pcInheritedFieldCount + 0;
      entity.pcStateManager.accessingField(i);
      return entity.category;
  }

  /**
   * With a manager the field is not assigned here. The manager gets the old and new values and may
   * write the field back through pcReplaceField.
   */
  protected static final void pcSetcategory(CategorizedEntity entity, Category category)
  {
      if(entity.pcStateManager == null) {
          entity.category = category;
          return;
      } else {
          entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 0, entity.category, category, 0);
          return;
      }
  }

  /**
   * Reads in exactly the order writeExternal writes: unmanaged data, detached state, state
   * manager, then the field values.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    pcReadUnmanaged(in);
    pcSetDetachedState(in.readObject());
    pcReplaceStateManager((StateManager)in.readObject());
    readExternalFields(in);
  }

  protected void readExternalFields(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternalFields(in);
    category = (Category)in.readObject();
  }

  protected void pcReadUnmanaged(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.pcReadUnmanaged(in);
  }

  /**
   * A manager that handles the detached write itself ends the method early. With no manager, the
   * detached state and a null manager are written so that readExternal finds both slots.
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
   * Superclass fields come first, then the category; readExternalFields depends on this order.
   */
  protected void writeExternalFields(ObjectOutput out) throws IOException
  {
    super.writeExternalFields(out);
    out.writeObject(((Object) (category)));
  }

  protected void pcWriteUnmanaged(ObjectOutput out) throws IOException
  {
    super.pcWriteUnmanaged(out);
  }

  // OpenJPA enhancement metadata
  static java.lang.Class categoryClass;
  static java.lang.Class categorizedEntityClass;
  /**
   * Base of this class's field numbers, set by the static initializer before any numbered access
   * can happen.
   */
  private static int pcInheritedFieldCount;
  /**
   * pcFieldNames, pcFieldTypes and pcFieldFlags are parallel arrays indexed by the relative field
   * number.
   */
  private static String pcFieldNames[] = {
      "category"
  };
  private static Class pcFieldTypes[];
  private static byte pcFieldFlags[] = {
      21
  };
  private static Class pcPCSuperclass;

static
{
    // This must run before PCRegistry.register below, because the inherited count and superclass
    // feed the field numbering.
    pcInheritedFieldCount = BaseUuidEntity.pcGetManagedFieldCount();
    pcPCSuperclass = (com.telsaria.cuba.core.entity.CategorizedEntity.baseUuidEntityClass != null ? com.telsaria.cuba.core.entity.CategorizedEntity.baseUuidEntityClass : (com.telsaria.cuba.core.entity.CategorizedEntity.baseUuidEntityClass = loadClass("com.telsaria.cuba.core.entity.BaseUuidEntity")));
}

  static 
  {
      pcFieldTypes = (new Class[] {
          
          (categoryClass != null ? categoryClass : (categoryClass = loadClass("com.telsaria.cuba.core.entity.Category")))
      });
      // Registers the metadata under the alias CategorizedEntity with no prototype instance, which
      // matches the pcNewInstance methods that throw.
      PCRegistry.register((categorizedEntityClass != null ? categorizedEntityClass : (categorizedEntityClass = loadClass("com.telsaria.cuba.core.entity.CategorizedEntity"))), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "CategorizedEntity", null);
  }
  
  static Class baseUuidEntityClass;
}
