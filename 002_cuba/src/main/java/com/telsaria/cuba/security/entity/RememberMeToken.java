/*
 * Stores a remember-me token string tied to a user, with its fields managed by OpenJPA. Public
 * getters and setters go through static accessors that touch the field directly when no
 * StateManager is attached, and otherwise report the access to it. Each field has an absolute
 * index: the superclass's managed field count plus a local offset, 0 for token and 1 for user. The
 * replace, provide and copy methods dispatch on that offset and hand lower indexes to the
 * superclass. Externalization writes the superclass data, then the detached state, then the
 * fields, and reading follows the same order.
 */
package com.telsaria.cuba.security.entity;

import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.entity.annotation.SystemLevel;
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
 * Entity that stores token value for remember me authentication
 */
@SystemLevel
@Entity(name = "sec$RememberMeToken")
@Table(name = "SEC_REMEMBER_ME")
public class RememberMeToken extends BaseUuidEntity implements PersistenceCapable, Externalizable, CubaEnhanced {
    private static final long serialVersionUID = -3757776319150532739L;

    /**
     * Sets the TOKEN column length, so a stored token holds at most 32 characters.
     */
    public static final int TOKEN_LENGTH = 32;

    /**
     * The user is required by the join column and is fetched lazily, so reading it on a managed
     * instance goes through the state manager.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "USER_ID", nullable = false)
    protected User user;

    @Column(name = "TOKEN", nullable = false, length = TOKEN_LENGTH)
    protected String token;

    public User getUser() {
        return pcGetuser(this);
    }

    public void setUser(User user) {
        // Fires before the old value is read, using absolute index pcInheritedFieldCount + 1 for
        // user.
        propertyChanging("user", pcInheritedFieldCount + 1, user);
        User oldUser = getUser();
        pcSetuser(this, user);
        // ObjectUtils.equals treats two nulls as equal, so setting the same user again fires no
        // propertyChanged.
        if (!ObjectUtils.equals(oldUser, user)) {
            propertyChanged("user", oldUser, user);
        }
    }

    public String getToken() {
        return pcGettoken(this);
    }

    public void setToken(String token) {
        // Offset 0 must match token's position in pcFieldNames and in the switch cases below.
        propertyChanging("token", pcInheritedFieldCount + 0, token);
        String oldToken = getToken();
        pcSettoken(this, token);
        if (!ObjectUtils.equals(oldToken, token)) {
            propertyChanged("token", oldToken, token);
        }
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        token = null;
        user = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        RememberMeToken instance = new RememberMeToken();
        // With clear set, the new instance starts with token and user null.
        if (clear)
            instance.pcClearFields();
        instance.pcStateManager = sm;
        instance.pcCopyKeyFieldsFromObjectId(oid);
        return instance;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        RememberMeToken instance = new RememberMeToken();
        if (clear)
            instance.pcClearFields();
        instance.pcStateManager = sm;
        return instance;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        pcReadUnmanaged(in);
        // Reads in exactly the order writeExternal wrote: unmanaged data, detached state, state
        // manager, then fields.
        pcSetDetachedState(in.readObject());
        pcReplaceStateManager((StateManager) in.readObject());
        readExternalFields(in);
    }

    @Override
    protected void readExternalFields(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternalFields(in);
        token = (String) in.readObject();
        user = (User) in.readObject();
    }

    @Override
    protected void pcReadUnmanaged(ObjectInput in) throws IOException, ClassNotFoundException {
        super.pcReadUnmanaged(in);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        pcWriteUnmanaged(out);
        if (pcStateManager != null) {
            // If the attached state manager reports that it wrote the object itself, the fields
            // are not written again.
            if (pcStateManager.writeDetached(out))
                return;
        } else {
            out.writeObject(pcGetDetachedState());
            // This null fills the state manager slot that readExternal reads and casts.
            out.writeObject(null);
        }
        writeExternalFields(out);
    }

    @Override
    protected void writeExternalFields(ObjectOutput out) throws IOException {
        super.writeExternalFields(out);
        // Token comes before user, matching readExternalFields, so any change to the order must be
        // made in both methods.
        out.writeObject(token);
        out.writeObject(user);
    }

    @Override
    protected void pcWriteUnmanaged(ObjectOutput out) throws IOException {
        super.pcWriteUnmanaged(out);
    }

    /**
     * Base for this class's field indexes. If the superclass manages 3 fields, token is 3 and user
     * is 4.
     */
    private static int pcInheritedFieldCount = BaseUuidEntity.pcGetManagedFieldCount();

    protected static int pcGetManagedFieldCount() {
        // The 2 counts token and user and must stay equal to the length of pcFieldNames.
        return 2 + BaseUuidEntity.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int field) {
        if (field < pcInheritedFieldCount) {
            super.pcReplaceField(field);
            return;
        }
        // Converts to a local offset. With a base of 3, field 4 gives offset 1 and replaces user.
        switch (field - pcInheritedFieldCount) {
            case 0:
                token = pcStateManager.replaceStringField(this, field);
                return;
            case 1:
                user = (User) pcStateManager.replaceObjectField(this, field);
                return;
        }
        // Any index past the two local fields is rejected.
        throw new IllegalArgumentException();
    }

    @Override
    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++)
            pcReplaceField(fields[i]);
    }

    @Override
    public void pcProvideField(int field) {
        if (field < pcInheritedFieldCount) {
            super.pcProvideField(field);
            return;
        }
        switch (field - pcInheritedFieldCount) {
            case 0:
                pcStateManager.providedStringField(this, field, token);
                return;
            case 1:
                pcStateManager.providedObjectField(this, field, user);
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++)
            pcProvideField(fields[i]);
    }

    protected void pcCopyField(RememberMeToken e, int field) {
        if (field < pcInheritedFieldCount) {
            super.pcCopyField(e, field);
            return;
        }
        switch (field - pcInheritedFieldCount) {
            case 0:
                token = e.token;
                return;
            case 1:
                user = e.user;
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(Object fromObject, int[] fields) {
        RememberMeToken other = (RememberMeToken) fromObject;
        // Both objects must share one state manager, and it must not be null. Two unmanaged
        // instances pass the first check but fail the second.
        if (other.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        StateManager sm = pcStateManager;
        if (sm == null)
            throw new IllegalStateException();
        for (int i = 0; i < fields.length; i++)
            pcCopyField(other, fields[i]);
    }

    @Override
    public Class pcGetIDOwningClass() {
        return RememberMeToken.class;
    }

    private static Class pcPCSuperclass = BaseUuidEntity.class;

    private static String[] pcFieldNames;

    private static Class[] pcFieldTypes;

    private static byte[] pcFieldFlags;

    static {
        // The array positions define the offsets used in every switch: token is 0 and user is 1.
        pcFieldNames = new String[]{"token", "user"};
        pcFieldTypes = new Class[]{String.class, User.class};
        pcFieldFlags = new byte[]{26, 21};
        // Registers the field metadata, the superclass, the entity name and a prototype instance
        // when the class loads.
        PCRegistry.register(RememberMeToken.class,
                pcFieldNames,
                pcFieldTypes,
                pcFieldFlags,
                pcPCSuperclass,
                "sec$RememberMeToken",
                new RememberMeToken());
    }

    protected static final String pcGettoken(RememberMeToken instance) {
        // With no state manager, the field is read as is. Otherwise accessingField lets the
        // manager load it first, which matters for the lazy user.
        if (instance.pcStateManager == null)
            return instance.token;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.token;
    }

    protected static final void pcSettoken(RememberMeToken instance, String val) {
        if (instance.pcStateManager == null) {
            instance.token = val;
            return;
        }
        // The field is not assigned here. The state manager receives both the old and the new
        // value.
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 0, instance.token, val, 0);
    }

    protected static final User pcGetuser(RememberMeToken instance) {
        if (instance.pcStateManager == null)
            return instance.user;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.user;
    }

    protected static final void pcSetuser(RememberMeToken instance, User val) {
        if (instance.pcStateManager == null) {
            instance.user = val;
            return;
        }
        // Same path as pcSettoken, using offset 1 and the object-field call.
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 1, instance.user, val, 0);
    }
}
