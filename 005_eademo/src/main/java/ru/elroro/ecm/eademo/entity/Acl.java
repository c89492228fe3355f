/*
 * Acl links an entity id to a required user and an optional role id, and is stored in EADEMO_ACL
 * with an index on ENTITY_ID. Each public setter reads the old value through its getter and writes
 * through a protected _persistence_set_ method, which checks that the attribute is fetched and
 * reports the change. It then reads the value back and calls propertyChanged only when
 * InstanceUtils finds the old and new values unequal. The user reference is kept both in the user
 * field and in a ValueHolder, and the protected user accessors keep the two in step, with the
 * holder's value winning on reads.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.sys.CubaEnhanced;
import com.telsaria.cuba.security.entity.User;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedLazy;

@Table(name = "EADEMO_ACL", indexes = {
        @Index(name = "IDX_EADEMO_ACL", columnList = "ENTITY_ID")
})
@Entity(name = "eademo_Acl")

@NamePattern("%s %s|entityId,user")
public class Acl extends BaseUuidEntity implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups,
        PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = -3784271725375814646L;

    // Required both by validation and at the column level, and this is the column covered by
    // IDX_EADEMO_ACL.
    @NotNull
    @Column(name = "ENTITY_ID", nullable = false)
    protected UUID entityId;

    // Required, lazily loaded and joined through USER_ID. Read it through getUser so the value
    // comes from _persistence_user_vh rather than from this raw field.
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "USER_ID")
    protected User user;

    // Optional role id, since the column allows null.
    @Column(name = "ROLE_ID")
    protected String roleId;

    // Example: setRoleId("a") when roleId is already "a" still goes through
    // _persistence_set_roleId, which reports the change unconditionally, but propertyChanged is
    // skipped because old and new compare equal.
    public void setRoleId(String roleId) {
        String __prev = getRoleId();
        _persistence_set_roleId(roleId);
        String __new = getRoleId();
        if (!InstanceUtils.propertyValueEquals(__prev, __new))
            propertyChanged("roleId", __prev, __new);
    }

    public String getRoleId() {
        return _persistence_get_roleId();
    }


    public void setUser(User user) {
        User __prev = getUser();
        _persistence_set_user(user);
        User __new = getUser();
        if (!InstanceUtils.propertyValueEquals(__prev, __new))
            propertyChanged("user", __prev, __new);
    }

    public User getUser() {
        return _persistence_get_user();
    }


    public void setEntityId(UUID entityId) {
        UUID __prev = getEntityId();
        _persistence_set_entityId(entityId);
        UUID __new = getEntityId();
        if (!InstanceUtils.propertyValueEquals(__prev, __new))
            propertyChanged("entityId", __prev, __new);
    }

    public UUID getEntityId() {
        return _persistence_get_entityId();
    }

    // Holds the user reference and is neither persisted nor XML-bound.
    // _persistence_initialize_user_vh creates it on first need.
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_user_vh;

    // The holder is cloned so the copy and the source do not share it, because otherwise setting
    // the user on one would change what the other reads. The listener, fetch group, session and
    // primary key are cleared so the copy starts without the source's.
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        if (_persistence_user_vh != null) {
            _persistence_user_vh = (WeavedAttributeValueHolderInterface) _persistence_user_vh.clone();
        }
        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    // source is ignored, and the result is always a blank Acl.
    public Object _persistence_new(final PersistenceObject source) {
        return new Acl();
    }

    // Attribute names are interned, so identity comparison is used
    public Object _persistence_get(final String attributeName) {
        // Returns the field directly, with no fetch check and, for user, without consulting the
        // holder. Unknown names go to the superclass, and so does a name equal in text but not the
        // same String instance.
        if (attributeName == "roleId") {
            return this.roleId;
        }
        if (attributeName == "entityId") {
            return this.entityId;
        }
        if (attributeName == "user") {
            return this.user;
        }
        return super._persistence_get(attributeName);
    }

    // Writes the field directly, with no fetch check or change report, and for user it leaves the
    // holder untouched. A value of the wrong type throws ClassCastException.
    public void _persistence_set(final String attributeName, final Object value) {
        if (attributeName == "roleId") {
            this.roleId = (String) value;
            return;
        }
        if (attributeName == "entityId") {
            this.entityId = (UUID) value;
            return;
        }
        if (attributeName == "user") {
            this.user = (User) value;
            return;
        }
        super._persistence_set(attributeName, value);
    }

    protected String _persistence_get_roleId() {
        this._persistence_checkFetched("roleId");
        return this.roleId;
    }

    protected void _persistence_set_roleId(String roleId) {
        this._persistence_checkFetchedForSet("roleId");
        this._persistence_propertyChange("roleId", this.roleId, roleId);
        this.roleId = roleId;
    }

    protected UUID _persistence_get_entityId() {
        this._persistence_checkFetched("entityId");
        return this.entityId;
    }

    protected void _persistence_set_entityId(UUID entityId) {
        this._persistence_checkFetchedForSet("entityId");
        this._persistence_propertyChange("entityId", this.entityId, entityId);
        this.entityId = entityId;
    }

    // Wraps whatever the user field holds at that moment, and the newly-created flag tells
    // _persistence_get_user_vh to resynchronise it.
    protected void _persistence_initialize_user_vh() {
        if (this._persistence_user_vh == null) {
            this._persistence_user_vh = new ValueHolder(this.user);
            this._persistence_user_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    // When the holder is coordinated with the property or newly created, the current user is read.
    // If it is not the same object as the holder's value, it is written back through
    // _persistence_set_user, so the field and the holder agree before the holder is returned.
    protected WeavedAttributeValueHolderInterface _persistence_get_user_vh() {
        this._persistence_initialize_user_vh();
        if (this._persistence_user_vh.isCoordinatedWithProperty() || this._persistence_user_vh.isNewlyWeavedValueHolder()) {
            final Object current = this._persistence_get_user();
            if (current != this._persistence_user_vh.getValue()) {
                this._persistence_set_user((User) current);
            }
        }
        return this._persistence_user_vh;
    }

    // For an instantiated holder, its value is copied into the field through the setter only when
    // it differs by identity. An uninstantiated holder clears the field, so the user comes from
    // the holder on the next read.
    protected void _persistence_set_user_vh(final WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_user_vh = valueHolder;
        if (valueHolder.isInstantiated()) {
            final Object current = this._persistence_get_user();
            final Object value = valueHolder.getValue();
            if (current != value) {
                this._persistence_set_user((User) value);
            }
        } else {
            this.user = null;
        }
    }

    // The field is overwritten with the holder's value on every read, so the holder, not the
    // field, decides what getUser returns.
    protected User _persistence_get_user() {
        this._persistence_checkFetched("user");
        this._persistence_initialize_user_vh();
        this.user = (User) this._persistence_user_vh.getValue();
        return this.user;
    }

    // The field is first reloaded from the holder, so the change report carries the holder's value
    // as the old value. After that, both the field and the holder receive the new user.
    protected void _persistence_set_user(User user) {
        this._persistence_checkFetchedForSet("user");
        this._persistence_initialize_user_vh();
        this.user = (User) this._persistence_user_vh.getValue();
        this._persistence_propertyChange( "user", this.user, user);
        this.user = user;
        this._persistence_user_vh.setValue(user);
    }
}
