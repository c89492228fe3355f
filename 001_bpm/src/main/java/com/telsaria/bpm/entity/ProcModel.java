/*
 * Persistent entity for a process model, stored in BPM_PROC_MODEL, with a required unique name, an
 * engine model id and a long description; ProcDefinition.model refers to it. Each public setter
 * reads the old value, stores the new one through a protected method that checks the attribute is
 * fetched and reports the change, and then raises propertyChanged only when the values differ. It
 * has no lazy references, so it needs no value holders.
 */
package com.telsaria.bpm.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

/**
 * The instance name is the value of name formatted with %s.
 */
@NamePattern("%s|name")
@Table(name = "BPM_PROC_MODEL")
@Entity(name = "bpm$ProcModel")
public class ProcModel extends StandardEntity implements PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedChangeTracking, CubaEnhanced {

    private static final long serialVersionUID = 4795058970950415977L;

    /**
     * The column is declared not null and unique, so two models can't share a name.
     */
    @Column(name = "NAME", nullable = false, unique = true)
    protected String name;

    @Column(name = "ACT_MODEL_ID")
    protected String actModelId;

    /**
     * Mapped as a large object, so the description is not bound to a short string column.
     */
    @Lob
    @Column(name = "DESCRIPTION")
    protected String description;

    /**
     * Reading through the getter first runs the fetch check and gives the old value to both
     * notifications. Storing an equal value still reports through _persistence_propertyChange, but
     * it raises no propertyChanged event.
     */
    public void setDescription(String description) {
        String oldValue = getDescription();
        _persistence_set_description(description);
        Object newValue = null;
    
        if (!InstanceUtils.propertyValueEquals(oldValue, description)) {
            propertyChanged("description", oldValue, description); }
    
    }

    public String getDescription() {
        return this._persistence_get_description();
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

    public void setActModelId(String actModelId) {
        String oldValue = getActModelId();
        _persistence_set_actModelId(actModelId);
        Object newValue = null;
    
        if (!InstanceUtils.propertyValueEquals(oldValue, actModelId)) {
            propertyChanged("actModelId", oldValue, actModelId); }
    
    }

    public String getActModelId() {
        return this._persistence_get_actModelId();
    }

    /**
     * With no value holders to copy, only the listener, fetch group, session and primary key are
     * cleared, so the clone stays apart from the source's tracking state.
     */
    public Object _persistence_post_clone()
    {
    super._persistence_post_clone();
    this._persistence_listener = null;
    this._persistence_fetchGroup = null;
    this._persistence_session = null;
    this._persistence_primaryKey = null;
    return this;

    }

    /**
     * The factory argument is ignored; the method always returns a new, empty model.
     */
    public Object _persistence_new(org.eclipse.persistence.internal.descriptors.PersistenceObject factory) {
    return new ProcModel();
    }

    /**
     * Returns raw fields by attribute name without fetch checks. Any other name goes to the
     * superclass.
     */
    public Object _persistence_get(String attributeName) {
    if (attributeName == "name"){
            return this.name;
        }
    if (attributeName == "description"){
            return this.description;
        }
    if (attributeName == "actModelId"){
            return this.actModelId;
        }
    return super._persistence_get(attributeName);
    }

    /**
     * Writes raw fields with no fetch check and no change events. Names not declared here go to
     * the superclass.
     */
    public void _persistence_set(String attributeName, Object value) {
    if (attributeName == "name"){
            this.name = (String) value;
        } else
    if (attributeName == "description"){
            this.description = (String) value;
        } else
    if (attributeName == "actModelId"){
            this.actModelId = (String) value;
        } else
    super._persistence_set(attributeName, value);
    }

    protected String _persistence_get_name() {
    this._persistence_checkFetched("name");
    return this.name;
    }

    protected void _persistence_set_name(String newValue) {
    this._persistence_checkFetchedForSet("name");
    // The old value is passed before assignment so the listener sees the real change.
    this._persistence_propertyChange("name", this.name, newValue);
    this.name = newValue;
    }

    protected String _persistence_get_description() {
    this._persistence_checkFetched("description");
    return this.description;
    }

    protected void _persistence_set_description(String newValue) {
    this._persistence_checkFetchedForSet("description");
    this._persistence_propertyChange("description", this.description, newValue);
    this.description = newValue;
    }

    protected String _persistence_get_actModelId() {
    this._persistence_checkFetched("actModelId");
    return this.actModelId;
    }

    protected void _persistence_set_actModelId(String newValue) {
    this._persistence_checkFetchedForSet("actModelId");
    this._persistence_propertyChange("actModelId", this.actModelId, newValue);
    this.actModelId = newValue;
    }

}
