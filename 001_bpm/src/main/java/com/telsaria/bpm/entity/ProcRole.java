/*
 * Persistent entity for a role inside a process definition, stored in BPM_PROC_ROLE, with a name,
 * a code, a display order and a required, lazily loaded ProcDefinition. getLocName makes the
 * display name: it looks up a message keyed by the definition's actId and the role's code, and
 * falls back to the stored name. Setters follow the same read-old, store, notify-if-different
 * order as the other entities. The procDefinition link is kept in step with a value holder.
 */
package com.telsaria.bpm.entity;

import com.google.common.base.Strings;
import com.telsaria.bpm.service.ProcessMessagesService;
import com.telsaria.chile.core.annotations.MetaProperty;
import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.PersistenceHelper;
import com.telsaria.cuba.core.sys.CubaEnhanced;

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
 * The instance name comes from getLocName, and the listed properties are the ones it reads.
 */
@NamePattern("#getLocName|procDefinition,code,name")
@Table(name = "BPM_PROC_ROLE")
@Entity(name = "bpm$ProcRole")
public class ProcRole extends StandardEntity implements PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {


    @Column(name = "NAME", nullable = false)
    protected String name;

    @Column(name = "CODE", nullable = false)
    protected String code;

    /**
     * A role must have a definition. This column is the owning side of ProcDefinition.procRoles.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "PROC_DEFINITION_ID")
    protected ProcDefinition procDefinition;

    private static final long serialVersionUID = 1729895116848728087L;

    /**
     * ProcDefinition sorts its procRoles list by this attribute.
     */
    @Column(name = "ORDER_")
    protected Integer order;

    /**
     * The old value is read first so that both notifications get it. An equal order value stores
     * but raises no propertyChanged event.
     */
    public void setOrder(Integer order) {
        Integer oldValue = getOrder();
        _persistence_set_order(order);
        Object newValue = null;
    
        if (!InstanceUtils.propertyValueEquals(oldValue, order)) {
            propertyChanged("order", oldValue, order); }
    
    }

    public Integer getOrder() {
        return this._persistence_get_order();
    }

    public void setName(String name) {
        String oldValue = getName();
        _persistence_set_name(name);
        Object newValue = null;
    
        if (!InstanceUtils.propertyValueEquals(oldValue, name)) {
            propertyChanged("name", oldValue, name); }
    
    }

    public String getName() {
        return this._persistence_get_name();
    }

    public void setCode(String code) {
        String oldValue = getCode();
        _persistence_set_code(code);
        Object newValue = null;
    
        if (!InstanceUtils.propertyValueEquals(oldValue, code)) {
            propertyChanged("code", oldValue, code); }
    
    }

    public String getCode() {
        return this._persistence_get_code();
    }

    /**
     * The getter runs first and may load the current definition through its value holder before
     * the new one is stored.
     */
    public void setProcDefinition(ProcDefinition procDefinition) {
        ProcDefinition oldValue = getProcDefinition();
        _persistence_set_procDefinition(procDefinition);
        Object newValue = null;
    
        if (!InstanceUtils.propertyValueEquals(oldValue, procDefinition)) {
            propertyChanged("procDefinition", oldValue, procDefinition); }
    
    }

    public ProcDefinition getProcDefinition() {
        return this._persistence_get_procDefinition();
    }

    /**
     * Returns the localized role name from the process messages, falling back to the stored name.
     */
    @MetaProperty
    public String getLocName() {
        // The lookup runs only when the definition reference and its actId are both loaded and the
        // definition is not null. Otherwise it falls back without reading attributes that were not
        // fetched.
        if (PersistenceHelper.isLoaded(this, "procDefinition") && _persistence_get_procDefinition() != null
                && (PersistenceHelper.isLoaded(_persistence_get_procDefinition(), "actId"))) {
            // A null or empty actId skips the lookup.
            if (!Strings.isNullOrEmpty(_persistence_get_procDefinition().getActId())) {
                // The service is fetched from the application context on every call, so this path
                // needs a running context.
                ProcessMessagesService processMessagesService = AppBeans.get(ProcessMessagesService.class);
                // For a definition with actId "p1" and a role coded "approver", this asks for the
                // message under those two keys. A null result falls through to the stored name.
                String locName = processMessagesService.findMessage(_persistence_get_procDefinition().getActId(),
                        _persistence_get_code());
                if (locName != null) {
                    return locName;
                }
            }
        }
        // The name is read through the protected getter, so the fetch check still applies.
        return _persistence_get_name(); }

    /**
     * Copies the definition value holder so the clone does not share it. It then clears the
     * listener, fetch group, session and primary key so the copy is apart from the source's
     * tracking state.
     */
    public Object _persistence_post_clone()
    {
    super._persistence_post_clone();
    if (_persistence_procDefinition_vh != null) {
        _persistence_procDefinition_vh = (org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface) _persistence_procDefinition_vh.clone();
    }
    this._persistence_listener = null;
    this._persistence_fetchGroup = null;
    this._persistence_session = null;
    this._persistence_primaryKey = null;
    return this;

    }

    /**
     * The factory argument is ignored; the method always returns a new, empty role.
     */
    public Object _persistence_new(org.eclipse.persistence.internal.descriptors.PersistenceObject factory) {
    return new ProcRole();
    }

    /**
     * Returns raw fields by name without fetch checks. "procDefinition" may be null while its
     * holder is not yet loaded.
     */
    public Object _persistence_get(String attributeName) {
    if (attributeName == "code"){
            return this.code;
        }
    if (attributeName == "name"){
            return this.name;
        }
    if (attributeName == "procDefinition"){
            return this.procDefinition;
        }
    if (attributeName == "order"){
            return this.order;
        }
    return super._persistence_get(attributeName);
    }

    /**
     * Writes raw fields with no events. Setting "procDefinition" here leaves
     * _persistence_procDefinition_vh unchanged.
     */
    public void _persistence_set(String attributeName, Object value) {
    if (attributeName == "code"){
            this.code = (String) value;
        } else
    if (attributeName == "name"){
            this.name = (String) value;
        } else
    if (attributeName == "procDefinition"){
            this.procDefinition = (com.telsaria.bpm.entity.ProcDefinition) value;
        } else
    if (attributeName == "order"){
            this.order = (Integer) value;
        } else
    super._persistence_set(attributeName, value);
    }

    protected String _persistence_get_code() {
    this._persistence_checkFetched("code");
    return this.code;
    }

    protected void _persistence_set_code(String newValue) {
    this._persistence_checkFetchedForSet("code");
    this._persistence_propertyChange("code", this.code, newValue);
    this.code = newValue;
    }

    protected String _persistence_get_name() {
    this._persistence_checkFetched("name");
    return this.name;
    }

    protected void _persistence_set_name(String newValue) {
    this._persistence_checkFetchedForSet("name");
    this._persistence_propertyChange("name", this.name, newValue);
    this.name = newValue;
    }

    /**
     * Not a column and left out of XML binding. It holds the deferred definition reference.
     */
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_procDefinition_vh;

    /**
     * Built from the current field once and flagged as newly created, so the holder getter knows
     * to sync it.
     */
    protected void _persistence_initialize_procDefinition_vh() {
    if (this._persistence_procDefinition_vh == null) {
        this._persistence_procDefinition_vh = new ValueHolder(this.procDefinition);
        this._persistence_procDefinition_vh.setIsNewlyWeavedValueHolder(true);
    }
    }

    /**
     * If the holder is coordinated or newly created, the definition is read through the getter and
     * written back when it is not the same object as the holder's value.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_procDefinition_vh() {
    this._persistence_initialize_procDefinition_vh();
    if (this._persistence_procDefinition_vh.isCoordinatedWithProperty() || this._persistence_procDefinition_vh.isNewlyWeavedValueHolder()) {
        com.telsaria.bpm.entity.ProcDefinition returnValue = this._persistence_get_procDefinition();
        if (returnValue != this._persistence_procDefinition_vh.getValue()) {
            this._persistence_set_procDefinition(returnValue);
        }
    }
    return this._persistence_procDefinition_vh;

    }

    /**
     * An instantiated holder has its value copied into the field through the setter when the
     * objects differ by identity. Otherwise the field is cleared so reads go through the holder.
     */
    protected void _persistence_set_procDefinition_vh(WeavedAttributeValueHolderInterface valueHolder) {
    this._persistence_procDefinition_vh = valueHolder;
    if (this._persistence_procDefinition_vh.isInstantiated()) {
        com.telsaria.bpm.entity.ProcDefinition returnValue = this._persistence_get_procDefinition();
        Object newValue = this._persistence_procDefinition_vh.getValue();

        if (returnValue != newValue) {
            this._persistence_set_procDefinition((com.telsaria.bpm.entity.ProcDefinition) newValue);
        }
    } else {
        this.procDefinition = null;
    }

    }

    /**
     * getValue may load the definition on first access, and the field is overwritten on each read.
     */
    protected com.telsaria.bpm.entity.ProcDefinition _persistence_get_procDefinition() {
    this._persistence_checkFetched("procDefinition");
    this._persistence_initialize_procDefinition_vh();
    this.procDefinition = (com.telsaria.bpm.entity.ProcDefinition) this._persistence_procDefinition_vh.getValue();
    return this.procDefinition;
    }

    /**
     * The field is refreshed from the holder before reporting, so the listener gets the loaded old
     * definition. The field and the holder then both take the new value.
     */
    protected void _persistence_set_procDefinition(com.telsaria.bpm.entity.ProcDefinition newValue) {
    this._persistence_checkFetchedForSet("procDefinition");
    this._persistence_initialize_procDefinition_vh();
    this.procDefinition = (com.telsaria.bpm.entity.ProcDefinition) this._persistence_procDefinition_vh.getValue();
    this._persistence_propertyChange("procDefinition", this.procDefinition, newValue);
    this.procDefinition = newValue;
    this._persistence_procDefinition_vh.setValue(newValue);
    }

    protected Integer _persistence_get_order() {
    this._persistence_checkFetched("order");
    return this.order;
    }

    protected void _persistence_set_order(Integer newValue) {
    this._persistence_checkFetchedForSet("order");
    // The old order is passed before assignment so the change is reported with its real previous
    // value.
    this._persistence_propertyChange("order", this.order, newValue);
    this.order = newValue;
    }

}
