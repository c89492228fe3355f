/*
 * Persistent entity for a process definition, stored in BPM_PROC_DEFINITION, with a name, a code,
 * an engine id, an active flag, a lazily loaded ProcModel and an owned, ordered list of ProcRole
 * rows. Each public setter first reads the current value through its getter. It then stores the
 * new one through a protected _persistence_set_ method, which checks the attribute is fetched and
 * reports the change to the persistence layer. Last, it raises propertyChanged, but only when
 * InstanceUtils.propertyValueEquals finds old and new values different. The model link goes
 * through a value holder, so the getters keep the plain field and the holder in step.
 */
package com.telsaria.bpm.entity;

import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.global.DeletePolicy;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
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
 * The instance name is the value of the name attribute formatted with %s.
 */
@NamePattern("%s|name")
@Table(name = "BPM_PROC_DEFINITION")
@Entity(name = "bpm$ProcDefinition")
public class ProcDefinition extends StandardEntity implements PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {

    private static final long serialVersionUID = 8978443737036741675L;

    @Column(name = "NAME")
    protected String name;

    @Column(name = "CODE")
    protected String code;

    /**
     * ProcRole.getLocName uses this value as the key for looking up localized role names.
     */
    @Column(name = "ACT_ID")
    protected String actId;

    /**
     * Deleting a definition also deletes its roles. The list is read sorted by each role's order
     * attribute. Because the link is mappedBy ProcRole.procDefinition, changing this list alone
     * does not set PROC_DEFINITION_ID on a role.
     */
    @OnDelete(DeletePolicy.CASCADE)
    @OneToMany(mappedBy = "procDefinition")
    @Composition
    @OrderBy("order")
    protected List<ProcRole> procRoles;

    @Column(name = "ACTIVE")
    protected Boolean active;

    /**
     * Lazy, so the model is only read when the getter pulls it through _persistence_model_vh.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "MODEL_ID")
    protected ProcModel model;

    /**
     * The old value is read before the store so that both change notifications get the real
     * previous value. Setting "A" when the code is already "A" still calls
     * _persistence_propertyChange, but it raises no propertyChanged event.
     */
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
     * Same pattern as setCode, but both the read and the store go through the value holder, so
     * calling this may load the current model first.
     */
    public void setModel(ProcModel model) {
        ProcModel oldValue = getModel();
        _persistence_set_model(model);
        Object newValue = null;
    
        if (!InstanceUtils.propertyValueEquals(oldValue, model)) {
            propertyChanged("model", oldValue, model); }
    
    }

    public ProcModel getModel() {
        return this._persistence_get_model();
    }

    public void setActive(Boolean active) {
        Boolean oldValue = getActive();
        _persistence_set_active(active);
        Object newValue = null;
    
        if (!InstanceUtils.propertyValueEquals(oldValue, active)) {
            propertyChanged("active", oldValue, active); }
    
    }

    public Boolean getActive() {
        return this._persistence_get_active();
    }

    /**
     * Replacing the list reference does not update the owning procDefinition field on the roles it
     * holds.
     */
    public void setProcRoles(List<ProcRole> procRoles) {
        List<ProcRole> oldValue = getProcRoles();
        _persistence_set_procRoles(procRoles);
        Object newValue = null;
    
        if (!InstanceUtils.propertyValueEquals(oldValue, procRoles)) {
            propertyChanged("procRoles", oldValue, procRoles); }
    
    }

    public List<ProcRole> getProcRoles() {
        return this._persistence_get_procRoles();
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

    public void setActId(String actId) {
        String oldValue = getActId();
        _persistence_set_actId(actId);
        Object newValue = null;
    
        if (!InstanceUtils.propertyValueEquals(oldValue, actId)) {
            propertyChanged("actId", oldValue, actId); }
    
    }

    public String getActId() {
        return this._persistence_get_actId();
    }

    /**
     * Copies the model value holder so the clone does not share it with the original. It then
     * clears the listener, fetch group, session and primary key so the copy is not tied to the
     * source's tracking state.
     */
    public Object _persistence_post_clone()
    {
    super._persistence_post_clone();
    if (_persistence_model_vh != null) {
        _persistence_model_vh = (org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface) _persistence_model_vh.clone();
    }
    this._persistence_listener = null;
    this._persistence_fetchGroup = null;
    this._persistence_session = null;
    this._persistence_primaryKey = null;
    return this;

    }

    /**
     * Ignores the factory argument and always returns a new, empty instance.
     */
    public Object _persistence_new(org.eclipse.persistence.internal.descriptors.PersistenceObject factory) {
    return new ProcDefinition();
    }

    /**
     * Dispatches by attribute name and falls back to the superclass for inherited attributes.
     * Unlike the getters, it returns the raw field without fetch checks, so "model" may give null
     * while its value holder is not yet loaded.
     */
    public Object _persistence_get(String attributeName) {
    if (attributeName == "code"){
            return this.code;
        }
    if (attributeName == "actId"){
            return this.actId;
        }
    if (attributeName == "active"){
            return this.active;
        }
    if (attributeName == "procRoles"){
            return this.procRoles;
        }
    if (attributeName == "name"){
            return this.name;
        }
    if (attributeName == "model"){
            return this.model;
        }
    return super._persistence_get(attributeName);
    }

    /**
     * Writes the raw field with no fetch check and no change events. For "model" it does not touch
     * _persistence_model_vh.
     */
    public void _persistence_set(String attributeName, Object value) {
    if (attributeName == "code"){
            this.code = (String) value;
        } else
    if (attributeName == "actId"){
            this.actId = (String) value;
        } else
    if (attributeName == "active"){
            this.active = (Boolean) value;
        } else
    if (attributeName == "procRoles"){
            this.procRoles = (List<com.telsaria.bpm.entity.ProcRole>) value;
        } else
    if (attributeName == "name"){
            this.name = (String) value;
        } else
    if (attributeName == "model"){
            this.model = (com.telsaria.bpm.entity.ProcModel) value;
        } else
    super._persistence_set(attributeName, value);
    }

    /**
     * The fetch check runs before the read, so an attribute outside the loaded fetch group is
     * dealt with before its value is returned.
     */
    protected String _persistence_get_code() {
    this._persistence_checkFetched("code");
    return this.code;
    }

    protected void _persistence_set_code(String newValue) {
    this._persistence_checkFetchedForSet("code");
    // The old value has to be passed before the assignment below; otherwise the listener would see
    // the new value as both old and new.
    this._persistence_propertyChange("code", this.code, newValue);
    this.code = newValue;
    }

    protected String _persistence_get_actId() {
    this._persistence_checkFetched("actId");
    return this.actId;
    }

    protected void _persistence_set_actId(String newValue) {
    this._persistence_checkFetchedForSet("actId");
    this._persistence_propertyChange("actId", this.actId, newValue);
    this.actId = newValue;
    }

    protected Boolean _persistence_get_active() {
    this._persistence_checkFetched("active");
    return this.active;
    }

    protected void _persistence_set_active(Boolean newValue) {
    this._persistence_checkFetchedForSet("active");
    this._persistence_propertyChange("active", this.active, newValue);
    this.active = newValue;
    }

    protected List _persistence_get_procRoles() {
    this._persistence_checkFetched("procRoles");
    return this.procRoles;
    }

    protected void _persistence_set_procRoles(List newValue) {
    this._persistence_checkFetchedForSet("procRoles");
    this._persistence_propertyChange("procRoles", this.procRoles, newValue);
    this.procRoles = newValue;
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
     * Not a column and left out of XML binding. It holds the deferred model reference that the
     * getters read through.
     */
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_model_vh;

    /**
     * Creates the holder from the current field only once, and flags it as newly created so
     * _persistence_get_model_vh will sync it.
     */
    protected void _persistence_initialize_model_vh() {
    if (this._persistence_model_vh == null) {
        this._persistence_model_vh = new ValueHolder(this.model);
        this._persistence_model_vh.setIsNewlyWeavedValueHolder(true);
    }
    }

    /**
     * If the holder is coordinated with the property or newly created, the model is read through
     * the getter. When that model is not the same object as the holder's value, it is written back
     * so the field and the holder agree before the holder is returned.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_model_vh() {
    this._persistence_initialize_model_vh();
    if (this._persistence_model_vh.isCoordinatedWithProperty() || this._persistence_model_vh.isNewlyWeavedValueHolder()) {
        com.telsaria.bpm.entity.ProcModel returnValue = this._persistence_get_model();
        if (returnValue != this._persistence_model_vh.getValue()) {
            this._persistence_set_model(returnValue);
        }
    }
    return this._persistence_model_vh;

    }

    /**
     * An already instantiated holder has its value copied into the field, and the setter is called
     * only when the objects differ by identity. A holder that is not yet instantiated clears the
     * field, so the next getter reads through the holder.
     */
    protected void _persistence_set_model_vh(WeavedAttributeValueHolderInterface valueHolder) {
    this._persistence_model_vh = valueHolder;
    if (this._persistence_model_vh.isInstantiated()) {
        com.telsaria.bpm.entity.ProcModel returnValue = this._persistence_get_model();
        Object newValue = this._persistence_model_vh.getValue();

        if (returnValue != newValue) {
            this._persistence_set_model((com.telsaria.bpm.entity.ProcModel) newValue);
        }
    } else {
        this.model = null;
    }

    }

    /**
     * Calling getValue may load the model on first access, and the field is overwritten with the
     * holder's value on every read.
     */
    protected com.telsaria.bpm.entity.ProcModel _persistence_get_model() {
    this._persistence_checkFetched("model");
    this._persistence_initialize_model_vh();
    this.model = (com.telsaria.bpm.entity.ProcModel) this._persistence_model_vh.getValue();
    return this.model;
    }

    /**
     * The field is refreshed from the holder before the change is reported, so the listener gets
     * the loaded old model and not a stale field. Both the field and the holder then take the new
     * value.
     */
    protected void _persistence_set_model(com.telsaria.bpm.entity.ProcModel newValue) {
    this._persistence_checkFetchedForSet("model");
    this._persistence_initialize_model_vh();
    this.model = (com.telsaria.bpm.entity.ProcModel) this._persistence_model_vh.getValue();
    this._persistence_propertyChange("model", this.model, newValue);
    this.model = newValue;
    this._persistence_model_vh.setValue(newValue);
    }

}
