/*
 * Persists one link between a User and a Role, and implements OpenJPA's PersistenceCapable and
 * Externalizable contracts directly. Accessors go through static pc helpers, which use the field
 * directly when detached and go through the StateManager when attached. Field indexes are
 * pcInheritedFieldCount plus the position in pcFieldNames, so role is 0 and user is 1. Every
 * switch, setter and serialization step depends on that order. The static block registers the
 * tables with PCRegistry once they are initialized.
 */
package com.telsaria.cuba.security.entity;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.entity.annotation.SystemLevel;
import com.telsaria.cuba.core.global.DeletePolicy;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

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
 * Many-to-many link between users and roles
 */
@Entity(name = "sec$UserRole")
@Table(name = "SEC_USER_ROLE")
@SystemLevel
public class UserRole
        extends StandardEntity
        implements PersistenceCapable,
                   Externalizable,
                   CubaEnhanced
{
    private static final long serialVersionUID = 8543853035155300992L;

    /**
     * Required link to the user, fetched lazily, so attached reads go through the StateManager.
     * CASCADE is declared as the inverse delete policy for the referenced User.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "USER_ID")
    @OnDeleteInverse(DeletePolicy.CASCADE)
    private User user;

    /**
     * Required link to the role, with the same lazy fetch and CASCADE inverse delete policy as
     * user.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "ROLE_ID")
    @OnDeleteInverse(DeletePolicy.CASCADE)
    private Role role;

    /**
     * user is index 1 because pcFieldNames is alphabetical. propertyChanging always fires;
     * propertyChanged fires only when ObjectUtils.equals, and so User's equals, reports a
     * difference.
     */
    public void setUser(User user) {
        propertyChanging("user", pcInheritedFieldCount + 1, user);
        User __prev = getUser();
        pcSetuser(this, user);
        if (!ObjectUtils.equals(__prev, user))
            propertyChanged("user", __prev, user);
    }

    public User getUser() {
        return pcGetuser(this);
    }

    /**
     * The index order comes from pcFieldNames, not from the order the methods are declared in.
     */
    public Role getRole() {
        return pcGetrole(this);
    }

    /**
     * role is index 0; the pattern matches setUser, with a change event only when the value
     * differs.
     */
    public void setRole(Role role) {
        propertyChanging("role", pcInheritedFieldCount + 0, role);
        Role __prev = getRole();
        pcSetrole(this, role);
        if (!ObjectUtils.equals(__prev, role))
            propertyChanged("role", __prev, role);
    }

    // Enhancement metadata: managed fields of this class are numbered after those of the superclass
    private static int pcInheritedFieldCount = StandardEntity.pcGetManagedFieldCount();

    static Class standardEntityClass;

    static Class roleClass;

    static Class userClass;

    static Class userRoleClass;

    /**
     * Alphabetical order fixes role at 0 and user at 1, and pcFieldTypes and pcFieldFlags follow
     * the same order.
     */
    private static String[] pcFieldNames = {"role","user", };

    private static Class[] pcFieldTypes = {(roleClass!=null) ? roleClass
                                                                : (roleClass = classForName("com.telsaria.cuba.security.entity.Role")),(userClass!=null) ? userClass
                                                                                                                                                        : (userClass = classForName("com.telsaria.cuba.security.entity.User")), };

    private static byte[] pcFieldFlags = {21,21, };

    private static Class pcPCSuperclass = standardEntityClass != null ? standardEntityClass
                                                                      : (standardEntityClass =
                                                                                 classForName("com.telsaria.cuba.core.entity.StandardEntity"));

    protected transient boolean pcVersionInit;

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    static {
        // Runs after the static arrays above, in textual order, so they are non-null. A fresh
        // instance is passed along with the entity name.
        PCRegistry.register((userRoleClass != null) ? userRoleClass
                                                    : (userRoleClass =
                                                               classForName("com.telsaria.cuba.security.entity.UserRole")),pcFieldNames,pcFieldTypes,pcFieldFlags,pcPCSuperclass,"sec$UserRole",new com.telsaria.cuba.security.entity.UserRole());
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError so static initializers
     * can call it.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Clears the inherited fields first, then both links.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        role = null;
        user = null;
    }

    /**
     * Creates an instance bound to sm, optionally clears it, and copies key fields from oid.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        UserRole result = new UserRole();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as the other overload, but no key fields are copied because there is no id.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        UserRole result = new UserRole();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Two own fields above the superclass count.
     */
    protected static int pcGetManagedFieldCount() {
        return 2 + StandardEntity.pcGetManagedFieldCount();
    }

    /**
     * Example: if StandardEntity manages 5 fields, index 6 gives relative index 1 and user is
     * replaced from the StateManager. Negative relative indexes go to the superclass.
     */
    public void pcReplaceField(int field) {
        int __pcrd = field - pcInheritedFieldCount;
        if (__pcrd < 0) {
            super.pcReplaceField(field);
            return;
        }
        switch ( __pcrd ) {
            case 0: 
                this.role = (Role)this.pcStateManager.replaceObjectField(this,field);
                return;
            case 1: 
                this.user = (User)this.pcStateManager.replaceObjectField(this,field);
                return;
        }
        // Only indexes past the two own fields reach this.
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * Hands the current role or user to the StateManager, using the same index mapping as
     * pcReplaceField.
     */
    public void pcProvideField(int field) {
        int __pcrd = field - pcInheritedFieldCount;
        if (__pcrd < 0) {
            super.pcProvideField(field);
            return;
        }
        switch ( __pcrd ) {
            case 0: 
                this.pcStateManager.providedObjectField(this,field,this.role);
                return;
            case 1: 
                this.pcStateManager.providedObjectField(this,field,this.user);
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
     * Copies one link from another instance; inherited indexes go to the superclass.
     */
    protected void pcCopyField(UserRole that, int field) {
        int __pcrd = field - pcInheritedFieldCount;
        if (__pcrd < 0) {
            super.pcCopyField(that,field);
            return;
        }
        switch ( __pcrd ) {
            case 0: 
                this.role = that.role;
                return;
            case 1: 
                this.user = that.user;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Requires a UserRole that shares this object's non-null StateManager; otherwise it throws
     * before copying anything.
     */
    public void pcCopyFields(Object fromObject, int[] fields) {
        UserRole that = (UserRole)fromObject;
        if (that.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < fields.length; i++) {
            pcCopyField(that,fields[i]);
        }
    }

    public Class pcGetIDOwningClass() {
        return (userRoleClass != null) ? userRoleClass
                                       : (userRoleClass =
                                                  classForName("com.telsaria.cuba.security.entity.UserRole"));
    }

    /**
     * Detached instances return the field directly. Attached ones call accessingField first so a
     * lazy link can be loaded; pcGetuser does the same with index 1.
     */
    private final static Role pcGetrole(UserRole that) {
        if (that.pcStateManager == null)
            return (Role)that.role;
        int field = pcInheritedFieldCount + 0;
        that.pcStateManager.accessingField(field);
        return (Role)that.role;
    }

    /**
     * When attached, the new value goes to settingObjectField together with the old one instead of
     * being assigned here.
     */
    private final static void pcSetrole(UserRole that,Role val) {
        if (that.pcStateManager == null) {
            that.role = (Role)val;
            return;
        }
        that.pcStateManager.settingObjectField(that,pcInheritedFieldCount + 0,that.role,val,0);
    }

    private final static User pcGetuser(UserRole that) {
        if (that.pcStateManager == null)
            return (User)that.user;
        int field = pcInheritedFieldCount + 1;
        that.pcStateManager.accessingField(field);
        return (User)that.user;
    }

    private final static void pcSetuser(UserRole that,User val) {
        if (that.pcStateManager == null) {
            that.user = (User)val;
            return;
        }
        that.pcStateManager.settingObjectField(that,pcInheritedFieldCount + 1,that.user,val,0);
    }

    /**
     * Reads unmanaged data, detached state, StateManager and then fields, in the order
     * writeExternal writes them.
     */
    public void readExternal(ObjectInput objIn) throws IOException, ClassNotFoundException {
        pcReadUnmanaged(objIn);
        pcSetDetachedState(objIn.readObject());
        pcReplaceStateManager((StateManager)objIn.readObject());
        readExternalFields(objIn);
    }

    /**
     * The superclass part first, then role before user, matching writeExternalFields.
     */
    protected void readExternalFields(ObjectInput objIn) throws IOException, ClassNotFoundException {
        super.readExternalFields(objIn);
        this.role = (Role)objIn.readObject();
        this.user = (User)objIn.readObject();
    }

    protected void pcReadUnmanaged(ObjectInput objIn) throws IOException, ClassNotFoundException {
        super.pcReadUnmanaged(objIn);
    }

    /**
     * Stops early if an attached manager's writeDetached reports it wrote the object. With no
     * manager, the detached state and a null StateManager slot are written before the fields.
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
     * Order must stay role then user to match readExternalFields.
     */
    protected void writeExternalFields(ObjectOutput objOut) throws IOException {
        super.writeExternalFields(objOut);
        objOut.writeObject(this.role);
        objOut.writeObject(this.user);
    }

    protected void pcWriteUnmanaged(ObjectOutput objOut) throws IOException {
        super.pcWriteUnmanaged(objOut);
    }
}
