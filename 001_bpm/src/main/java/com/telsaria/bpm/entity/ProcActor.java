/*
 * Persists a link between a process instance, a process role and, optionally, a user, together
 * with an integer order, in table BPM_PROC_ACTOR. Public getters and setters go through protected
 * _persistence_ accessors, which run fetch-group checks and report changes to the persistence
 * change tracker. The public setters also fire propertyChanged for entity listeners, but only when
 * the value really differs. Each reference is kept both in its field and in an EclipseLink value
 * holder created on first access, and every accessor keeps the two pointing at the same object.
 * Clone handling and name-based get/set serve the persistence layer's copying and reflective
 * access.
 */
package com.telsaria.bpm.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.sys.CubaEnhanced;
import com.telsaria.cuba.security.entity.User;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedLazy;

/**
 * The instance name formats user and role as "%s (%s)", so user admin with role Approver displays
 * as "admin (Approver)".
 */
@NamePattern("%s (%s)|user,procRole")
@Table(name = "BPM_PROC_ACTOR")
@Entity(name = "bpm$ProcActor")
public class ProcActor extends StandardEntity
        implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups, PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {

    private static final long serialVersionUID = -3771748975924652289L;

    /**
     * New instances start at 0 rather than null.
     */
    @Column(name = "ORDER_")
    protected Integer order = 0;

    /**
     * Required and lazily fetched, so the field itself may stay null until read through the
     * getter, which resolves it via the value holder.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "PROC_ROLE_ID")
    protected ProcRole procRole;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "PROC_INSTANCE_ID")
    protected ProcInstance procInstance;

    /**
     * Unlike role and instance, the user is optional, so an actor may exist with no user assigned.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "USER_ID")
    protected User user;

    /**
     * Reads the previous value through the getter so the fetch check and holder sync run first,
     * then notifies only if InstanceUtils.propertyValueEquals reports a difference; setting 0 over
     * an existing 0 fires nothing.
     */
    public void setOrder(Integer order) {
        Integer __prev = this.getOrder();
        _persistence_set_order(order);
        Object __new = order;
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("order", __prev, __new);
        }
    }

    public Integer getOrder() {
        return _persistence_get_order();
    }

    /**
     * Same read-set-compare-notify sequence as setOrder, applied to the process instance
     * reference.
     */
    public void setProcInstance(ProcInstance procInstance) {
        ProcInstance __prev = this.getProcInstance();
        _persistence_set_procInstance(procInstance);
        Object __new = procInstance;
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("procInstance", __prev, __new);
        }
    }

    public ProcInstance getProcInstance() {
        return _persistence_get_procInstance();
    }

    public void setUser(User user) {
        User __prev = this.getUser();
        _persistence_set_user(user);
        Object __new = user;
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("user", __prev, __new);
        }
    }

    public User getUser() {
        return _persistence_get_user();
    }

    public void setProcRole(ProcRole procRole) {
        ProcRole __prev = this.getProcRole();
        _persistence_set_procRole(procRole);
        Object __new = procRole;
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("procRole", __prev, __new);
        }
    }

    public ProcRole getProcRole() {
        return _persistence_get_procRole();
    }

    /**
     * Lazy-loading holders for the three references; transient so they are neither persisted nor
     * written to XML, and null until first initialized.
     */
    @XmlTransient
    @Transient
    protected WeavedAttributeValueHolderInterface _persistence_procRole_vh;

    @XmlTransient
    @Transient
    protected WeavedAttributeValueHolderInterface _persistence_procInstance_vh;

    @XmlTransient
    @Transient
    protected WeavedAttributeValueHolderInterface _persistence_user_vh;

    /**
     * Gives the clone its own copies of any existing holders so resolving one side does not change
     * the other.
     */
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        if (_persistence_procRole_vh != null) {
            _persistence_procRole_vh = ((WeavedAttributeValueHolderInterface) _persistence_procRole_vh.clone());
        }
        if (_persistence_procInstance_vh != null) {
            _persistence_procInstance_vh = ((WeavedAttributeValueHolderInterface) _persistence_procInstance_vh.clone());
        }
        if (_persistence_user_vh != null) {
            _persistence_user_vh = ((WeavedAttributeValueHolderInterface) _persistence_user_vh.clone());
        }
        // Clearing listener, fetch group, session and cached primary key leaves the copy with none
        // of the source's tracking state.
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    /**
     * Factory for a blank instance; the argument is not used.
     */
    public Object _persistence_new(PersistenceObject persistenceObject) {
        return new ProcActor();
    }

    /**
     * Returns the raw field without fetch checks or holder resolution, so an unloaded reference
     * can come back null; names not listed here go to StandardEntity.
     */
    public Object _persistence_get(String __name) {
        if (__name == "procRole") {
            return procRole;
        }
        if (__name == "procInstance") {
            return procInstance;
        }
        if (__name == "user") {
            return user;
        }
        if (__name == "order") {
            return order;
        }
        return super._persistence_get(__name);
    }

    /**
     * Assigns the raw field with no change events and no holder update; a value of the wrong type
     * fails on the cast, and names not listed here go to StandardEntity.
     */
    public void _persistence_set(String __name, Object __value) {
        if (__name == "procRole") {
            procRole = (ProcRole) __value;
            return;
        }
        if (__name == "procInstance") {
            procInstance = (ProcInstance) __value;
            return;
        }
        if (__name == "user") {
            user = (User) __value;
            return;
        }
        if (__name == "order") {
            order = (Integer) __value;
            return;
        }
        super._persistence_set(__name, __value);
    }

    /**
     * Creates the holder on demand around the current field value and marks it newly created,
     * which makes the next holder read resynchronize it.
     */
    protected void _persistence_initialize_procRole_vh() {
        if (_persistence_procRole_vh == null) {
            _persistence_procRole_vh = new ValueHolder(procRole);
            _persistence_procRole_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    protected WeavedAttributeValueHolderInterface _persistence_get_procRole_vh() {
        _persistence_initialize_procRole_vh();
        // For a coordinated or newly created holder, the value read through the getter is pushed
        // back if it differs, so holder and field end up referring to the same object.
        if ((_persistence_procRole_vh.isCoordinatedWithProperty()) || (_persistence_procRole_vh.isNewlyWeavedValueHolder())) {
            ProcRole __objectValue = _persistence_get_procRole();
            if (__objectValue != _persistence_procRole_vh.getValue()) {
                _persistence_set_procRole(__objectValue);
            }
        }
        return _persistence_procRole_vh;
    }

    /**
     * Installs a holder supplied by the persistence layer.
     */
    protected void _persistence_set_procRole_vh(WeavedAttributeValueHolderInterface procRole_vh) {
        _persistence_procRole_vh = procRole_vh;
        // A loaded holder has its value copied into the field through the setter, which also
        // reports the change; an unloaded one clears the field so the next read goes through the
        // holder.
        if (procRole_vh.isInstantiated()) {
            ProcRole __objectValue = _persistence_get_procRole();
            Object __hvalue = procRole_vh.getValue();
            if (__objectValue != __hvalue) {
                _persistence_set_procRole(((ProcRole) __hvalue));
            }
        } else {
            procRole = null;
        }
    }

    protected ProcRole _persistence_get_procRole() {
        _persistence_checkFetched("procRole");
        _persistence_initialize_procRole_vh();
        // The holder is the source of truth: reading its value may trigger the lazy load, and the
        // result is cached back into the field.
        procRole = ((ProcRole) _persistence_procRole_vh.getValue());
        return procRole;
    }

    protected void _persistence_set_procRole(ProcRole procRole) {
        _persistence_checkFetchedForSet("procRole");
        _persistence_initialize_procRole_vh();
        // Refreshing the field from the holder before reporting makes the change event carry the
        // real old value rather than an unloaded null.
        this.procRole = ((ProcRole) _persistence_procRole_vh.getValue());
        _persistence_propertyChange("procRole", this.procRole, procRole);
        this.procRole = procRole;
        // Field and holder are both updated last so they agree after every set.
        _persistence_procRole_vh.setValue(procRole);
    }

    /**
     * procInstance follows the same holder lifecycle as procRole: created on demand, synchronized
     * on access, replaced wholesale by the persistence layer.
     */
    protected void _persistence_initialize_procInstance_vh() {
        if (_persistence_procInstance_vh == null) {
            _persistence_procInstance_vh = new ValueHolder(procInstance);
            _persistence_procInstance_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    protected WeavedAttributeValueHolderInterface _persistence_get_procInstance_vh() {
        _persistence_initialize_procInstance_vh();
        if ((_persistence_procInstance_vh.isCoordinatedWithProperty()) || (_persistence_procInstance_vh.isNewlyWeavedValueHolder())) {
            ProcInstance __objectValue = _persistence_get_procInstance();
            if (__objectValue != _persistence_procInstance_vh.getValue()) {
                _persistence_set_procInstance(__objectValue);
            }
        }
        return _persistence_procInstance_vh;
    }

    /**
     * An unloaded holder leaves procInstance null until the getter resolves it.
     */
    protected void _persistence_set_procInstance_vh(WeavedAttributeValueHolderInterface procInstance_vh) {
        _persistence_procInstance_vh = procInstance_vh;
        if (procInstance_vh.isInstantiated()) {
            ProcInstance __objectValue = _persistence_get_procInstance();
            Object __hvalue = procInstance_vh.getValue();
            if (__objectValue != __hvalue) {
                _persistence_set_procInstance(((ProcInstance) __hvalue));
            }
        } else {
            procInstance = null;
        }
    }

    protected ProcInstance _persistence_get_procInstance() {
        _persistence_checkFetched("procInstance");
        _persistence_initialize_procInstance_vh();
        // Reading through the holder may load the instance; the result is cached in the field.
        procInstance = ((ProcInstance) _persistence_procInstance_vh.getValue());
        return procInstance;
    }

    protected void _persistence_set_procInstance(ProcInstance procInstance) {
        _persistence_checkFetchedForSet("procInstance");
        _persistence_initialize_procInstance_vh();
        // As with procRole, the old value comes from the holder before the change is reported.
        this.procInstance = ((ProcInstance) _persistence_procInstance_vh.getValue());
        _persistence_propertyChange("procInstance", this.procInstance, procInstance);
        this.procInstance = procInstance;
        _persistence_procInstance_vh.setValue(procInstance);
    }

    /**
     * The user holder may legitimately resolve to null, since the reference is optional.
     */
    protected void _persistence_initialize_user_vh() {
        if (_persistence_user_vh == null) {
            _persistence_user_vh = new ValueHolder(user);
            _persistence_user_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    protected WeavedAttributeValueHolderInterface _persistence_get_user_vh() {
        _persistence_initialize_user_vh();
        if ((_persistence_user_vh.isCoordinatedWithProperty()) || (_persistence_user_vh.isNewlyWeavedValueHolder())) {
            User __objectValue = _persistence_get_user();
            if (__objectValue != _persistence_user_vh.getValue()) {
                _persistence_set_user(__objectValue);
            }
        }
        return _persistence_user_vh;
    }

    /**
     * Same install logic as for procRole; a loaded holder's value, possibly null, is copied into
     * the field through the setter.
     */
    protected void _persistence_set_user_vh(WeavedAttributeValueHolderInterface user_vh) {
        _persistence_user_vh = user_vh;
        if (user_vh.isInstantiated()) {
            User __objectValue = _persistence_get_user();
            Object __hvalue = user_vh.getValue();
            if (__objectValue != __hvalue) {
                _persistence_set_user(((User) __hvalue));
            }
        } else {
            user = null;
        }
    }

    protected User _persistence_get_user() {
        _persistence_checkFetched("user");
        _persistence_initialize_user_vh();
        user = ((User) _persistence_user_vh.getValue());
        return user;
    }

    protected void _persistence_set_user(User user) {
        _persistence_checkFetchedForSet("user");
        _persistence_initialize_user_vh();
        // Old value is taken from the holder so the change event reflects the loaded user rather
        // than the raw field.
        this.user = ((User) _persistence_user_vh.getValue());
        _persistence_propertyChange("user", this.user, user);
        this.user = user;
        _persistence_user_vh.setValue(user);
    }

    /**
     * order has no holder, so reading only runs the fetch check and returns the field directly.
     */
    protected Integer _persistence_get_order() {
        _persistence_checkFetched("order");
        return order;
    }

    /**
     * Reports the change with the current field as old value before assigning; no holder refresh
     * is needed first, unlike the references.
     */
    protected void _persistence_set_order(Integer order) {
        _persistence_checkFetchedForSet("order");
        _persistence_propertyChange("order", this.order, order);
        this.order = order;
    }

}
