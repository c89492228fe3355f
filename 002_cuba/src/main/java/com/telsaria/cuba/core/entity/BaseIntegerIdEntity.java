/*
 * Abstract mapped superclass for persistent entities keyed by an Integer id that also carry a
 * non-null UUID column, which each new instance fills at construction. It implements OpenJPA's
 * PersistenceCapable contract: the static initializer registers the two managed fields with
 * PCRegistry, and the replace, provide and copy methods and the guarded accessors address them by
 * an absolute index made of the parent's managed-field count plus 0 for id or 1 for uuid. While a
 * StateManager is attached, reads and writes go through it; without one the fields are used
 * directly. The public setters also fire property-change notifications, and Externalizable
 * serialization writes the parent's state, then id, then uuid, and reads them back in that same
 * order.
 */
package com.telsaria.cuba.core.entity;

import com.telsaria.cuba.core.global.UuidProvider;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.apache.commons.lang.ObjectUtils;
import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.Persistent;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.UserException;

/**
 * Persistent entity with java.lang.Integer identifier.
 *
 */
@MappedSuperclass
public abstract class BaseIntegerIdEntity extends BaseGenericIdEntity implements PersistenceCapable, Externalizable,
        CubaEnhanced {

    private static final long serialVersionUID = 1748237513475338490L;

    @Id
    @Column(name = "ID")
    protected Integer id;

    /**
     * Set at construction, so a new entity has a UUID before it is persisted; pcClearFields sets
     * it back to null.
     */
    @Column(name = "UUID", nullable = false)
    @Persistent
    protected UUID uuid = UuidProvider.createUuid();

    /**
     * Offset of this class's first managed field. If the parent reports, say, 3 managed fields, id
     * is index 3 and uuid index 4.
     */
    private static int pcInheritedFieldCount = BaseGenericIdEntity.pcGetManagedFieldCount();
    private static String pcFieldNames[];
    private static Class pcFieldTypes[];
    private static byte pcFieldFlags[];
    // Qualified access avoids an illegal forward reference to the cache field declared below
    private static Class pcPCSuperclass = BaseIntegerIdEntity.class$Lcom$telsaria$cuba$core$entity$BaseGenericIdEntity
            != null ? BaseIntegerIdEntity.class$Lcom$telsaria$cuba$core$entity$BaseGenericIdEntity
            : (BaseIntegerIdEntity.class$Lcom$telsaria$cuba$core$entity$BaseGenericIdEntity = class$("com.telsaria.cuba.core.entity.BaseGenericIdEntity"));
    /**
     * Lazily filled caches for Class lookups made through class$, so each Class.forName call
     * happens only once per name.
     */
    static Class class$Lcom$telsaria$cuba$core$entity$BaseGenericIdEntity;
    static Class class$Ljava$lang$Integer;
    static Class class$Ljava$util$UUID;
    static Class class$Lcom$telsaria$cuba$core$entity$BaseIntegerIdEntity;

    /**
     * The names and types arrays must stay in the same order as the relative indices used below:
     * position 0 is id and 1 is uuid.
     */
    static
    {
        pcFieldNames = new String[] {
            "id", "uuid"
        };
        pcFieldTypes = new Class[] {
            class$Ljava$lang$Integer != null ? class$Ljava$lang$Integer
                    : (class$Ljava$lang$Integer = class$("java.lang.Integer")),
            class$Ljava$util$UUID != null ? class$Ljava$util$UUID
                    : (class$Ljava$util$UUID = class$("java.util.UUID"))
        };
        pcFieldFlags = new byte[] {
            26, 26
        };
        PCRegistry.register(class$Lcom$telsaria$cuba$core$entity$BaseIntegerIdEntity != null
                ? class$Lcom$telsaria$cuba$core$entity$BaseIntegerIdEntity
                : (class$Lcom$telsaria$cuba$core$entity$BaseIntegerIdEntity = class$("com.telsaria.cuba.core.entity.BaseIntegerIdEntity")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "BaseIntegerIdEntity", null);
    }

    @Override
    public Integer getId() {
        // Goes through pcGetid, not the field, so an attached state manager is told about the
        // read.
        return pcGetid(this);
    }

    public void setId(Integer id) {
        // Runs before the assignment with the new value, even when it equals the current one.
        propertyChanging("id", pcInheritedFieldCount + 0, id);
        Integer __prevValue__ = getId();
        pcSetid(this, id);
        // ObjectUtils.equals treats two nulls as equal, so propertyChanged fires only on a real
        // change, including to or from null.
        if (!ObjectUtils.equals(__prevValue__, id))
            propertyChanged("id", __prevValue__, id);
    }

    @Override
    public UUID getUuid() {
        return pcGetuuid(this);
    }

    public void setUuid(UUID uuid) {
        propertyChanging("uuid", pcInheritedFieldCount + 1, uuid);
        UUID __prevValue__ = getUuid();
        pcSetuuid(this, uuid);
        if (!ObjectUtils.equals(__prevValue__, uuid))
            propertyChanged("uuid", __prevValue__, uuid);
    }

    @Override
    public void setId(Object id) {
        this.getId();
        // A non-Integer argument fails here with ClassCastException.
        setId((Integer) id);
    }


    public BaseIntegerIdEntity()
    {
    }

    public int pcGetEnhancementContractVersion()
    {
        return 1504673;
    }

    /**
     * Converts a missing class into NoClassDefFoundError, an unchecked error, so static
     * initializers and the cached lookups need no try block.
     */
    static Class class$(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The parent's fields are cleared first, then both fields here, including the UUID given at
     * construction.
     */
    protected void pcClearFields()
    {
        super.pcClearFields();
        id = null;
        uuid = null;
    }

    /**
     * The class is abstract, so neither overload can create an instance; both throw UserException.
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
     * Two fields here on top of the parent's count; subclasses build their own offset from this
     * sum.
     */
    protected static int pcGetManagedFieldCount()
    {
        return 2 + BaseGenericIdEntity.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int i)
    {
        // Converts the absolute index to a relative one: a negative value belongs to a parent
        // field, 0 is id, 1 is uuid, and anything higher throws IllegalArgumentException.
        int j = i - pcInheritedFieldCount;
        if(j < 0)
        {
            super.pcReplaceField(i);
            return;
        }
        switch(j)
        {
        case 0:
            // Takes the value the state manager supplies for this index and stores it straight
            // into the field.
            id = (Integer)pcStateManager.replaceObjectField(this, i);
            return;

        case 1:
            uuid = (UUID)pcStateManager.replaceObjectField(this, i);
            return;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int indices[])
    {
        for(int i = 0; i < indices.length; i++)
            pcReplaceField(indices[i]);

    }

    /**
     * The counterpart of pcReplaceField: hands the current field value to the state manager
     * instead of taking one from it.
     */
    public void pcProvideField(int i)
    {
        int j = i - pcInheritedFieldCount;
        if(j < 0)
        {
            super.pcProvideField(i);
            return;
        }
        switch(j)
        {
        case 0:
            pcStateManager.providedObjectField(this, i, id);
            return;

        case 1:
            pcStateManager.providedObjectField(this, i, uuid);
            return;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int indices[])
    {
        for(int i = 0; i < indices.length; i++)
            pcProvideField(indices[i]);

    }

    protected void pcCopyField(BaseIntegerIdEntity entity, int i)
    {
        int j = i - pcInheritedFieldCount;
        if(j < 0)
        {
            super.pcCopyField(entity, i);
            return;
        }
        switch(j)
        {
        case 0:
            id = entity.id;
            return;

        case 1:
            uuid = entity.uuid;
            return;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object other, int indices[])
    {
        BaseIntegerIdEntity entity = (BaseIntegerIdEntity)other;
        // Copying is allowed only between instances managed by the same state manager; a mismatch
        // throws IllegalArgumentException, and if both share null, IllegalStateException follows.
        if(entity.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if(pcStateManager == null)
            throw new IllegalStateException();
        for(int i = 0; i < indices.length; i++)
            pcCopyField(entity, indices[i]);

    }

    /**
     * Both overloads that copy key fields into an object id throw InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object oid)
    {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid)
    {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object oid)
    {
        super.pcCopyKeyFieldsFromObjectId(fieldConsumer, oid);
        IntId id = (IntId)oid;
        // After the parent's keys, boxes the int from the IntId and passes it to the consumer at
        // id's absolute index; any other id type throws ClassCastException.
        fieldConsumer.storeObjectField(0 + pcInheritedFieldCount, new Integer(id.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid)
    {
        super.pcCopyKeyFieldsFromObjectId(oid);
        IntId id = (IntId)oid;
        // Writes the field directly, bypassing the state manager and change notifications.
        this.id = new Integer(id.getId());
    }

    public Class pcGetIDOwningClass()
    {
        // Returns this class, not the runtime subclass, so IntId instances built below name this
        // class as the owner.
        return class$Lcom$telsaria$cuba$core$entity$BaseIntegerIdEntity != null
                ? class$Lcom$telsaria$cuba$core$entity$BaseIntegerIdEntity
                : (class$Lcom$telsaria$cuba$core$entity$BaseIntegerIdEntity = class$("com.telsaria.cuba.core.entity.BaseIntegerIdEntity"));
    }

    public Object pcNewObjectIdInstance(Object key)
    {
        // The key is cast to String, so any other key type throws ClassCastException.
        return new IntId(pcGetIDOwningClass(), (String)key);
    }

    public Object pcNewObjectIdInstance()
    {
        return new IntId(pcGetIDOwningClass(), id);
    }

    protected static final Integer pcGetid(BaseIntegerIdEntity entity)
    {
        // Without a state manager the field is read directly; otherwise the manager is notified of
        // the access at id's absolute index before the read.
        if(entity.pcStateManager == null)
            return entity.id;
        int i = pcInheritedFieldCount + 0;
        entity.pcStateManager.accessingField(i);
        return entity.id;
    }

    protected static final void pcSetid(BaseIntegerIdEntity entity, Integer id)
    {
        // Without a state manager the field is assigned directly.
        if(entity.pcStateManager == null)
        {
            entity.id = id;
            return;
        } else
        {
            // With one, the assignment is left to the state manager, which receives the current
            // and new values; the field is not written here.
            entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 0, entity.id, id, 0);
            return;
        }
    }

    protected static final UUID pcGetuuid(BaseIntegerIdEntity entity)
    {
        if(entity.pcStateManager == null)
            return entity.uuid;
        int i = pcInheritedFieldCount + 1;
        entity.pcStateManager.accessingField(i);
        return entity.uuid;
    }

    protected static final void pcSetuuid(BaseIntegerIdEntity entity, UUID uuid)
    {
        if(entity.pcStateManager == null)
        {
            entity.uuid = uuid;
            return;
        } else
        {
            entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 1, entity.uuid, uuid, 0);
            return;
        }
    }

    /**
     * Reads in the order writeExternal writes: unmanaged parent state, detached state, state
     * manager, then the fields.
     */
    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        pcReadUnmanaged(input);
        pcSetDetachedState(input.readObject());
        pcReplaceStateManager((StateManager)input.readObject());
        readExternalFields(input);
    }

    protected void readExternalFields(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        super.readExternalFields(input);
        id = (Integer)input.readObject();
        uuid = (UUID)input.readObject();
        if(pcStateManager != null)
            pcStateManager.proxyDetachedDeserialized(3);
    }

    protected void pcReadUnmanaged(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        super.pcReadUnmanaged(input);
    }

    /**
     * The unmanaged parent state is always written first. An attached state manager may write the
     * detached form itself and end here; without one, the detached state and a null manager are
     * written so readExternal finds both slots.
     */
    public void writeExternal(ObjectOutput output)
        throws IOException
    {
        pcWriteUnmanaged(output);
        if(pcStateManager != null)
        {
            if(pcStateManager.writeDetached(output))
                return;
        } else
        {
            output.writeObject(pcGetDetachedState());
            output.writeObject(null);
        }
        writeExternalFields(output);
    }

    /**
     * The parent's fields go first, then id and uuid; readExternalFields must read them in this
     * exact order.
     */
    protected void writeExternalFields(ObjectOutput output)
        throws IOException
    {
        super.writeExternalFields(output);
        output.writeObject(id);
        output.writeObject(uuid);
    }

    protected void pcWriteUnmanaged(ObjectOutput output)
        throws IOException
    {
        super.pcWriteUnmanaged(output);
    }
}
