/*
 * Stores an attachment type as a required name and a required, unique code in
 * EADEMO_ATTACHMENT_TYPE, on top of the inherited StandardEntity columns. The public setters read
 * the old value and write through a protected method that checks the attribute is fetched and
 * reports the change. They then fire propertyChanged only if InstanceUtils finds the old and new
 * values unequal. _persistence_get and _persistence_set reach code and name directly by interned
 * name and hand any other name to the superclass.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

@Table(name = "EADEMO_ATTACHMENT_TYPE")
@Entity(name = "eademo_AttachmentType")

@NamePattern("%s|name")
public class AttachmentType extends StandardEntity implements PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = -3483307804512882880L;

    @NotNull
    @Column(name = "NAME", nullable = false)
    protected String name;

    /**
     * Declared unique at the column level, unlike name, which may repeat across rows.
     */
    @NotNull
    @Column(name = "CODE", nullable = false, unique = true)
    protected String code;

    /**
     * Example: setting code to its current value skips propertyChanged, though
     * _persistence_set_code still reports the change.
     */
    public void setCode(String code) {
        String __prev = getCode();
        _persistence_set_code(code);
        String __new = getCode();
        if (!InstanceUtils.propertyValueEquals(__prev, __new))
            propertyChanged("code", __prev, __new);
    }

    public String getCode() {
        return _persistence_get_code();
    }


    public void setName(String name) {
        String __prev = getName();
        _persistence_set_name(name);
        String __new = getName();
        if (!InstanceUtils.propertyValueEquals(__prev, __new))
            propertyChanged("name", __prev, __new);
    }

    public String getName() {
        return _persistence_get_name();
    }

    /**
     * Clears the listener, fetch group, session and cached primary key on the copy, since there is
     * no reference holder to clone.
     */
    public Object _persistence_post_clone() {
        super._persistence_post_clone();

        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    /**
     * source is unused, and a blank instance is returned.
     */
    public Object _persistence_new(final PersistenceObject source) {
        return new AttachmentType();
    }

    // Attribute names are interned, so identity comparison is used
    public Object _persistence_get(final String attributeName) {
        // There is no fetch check here. A name with matching text that is not the interned
        // instance reaches the superclass instead.
        if (attributeName == "code") {
            return this.code;
        }
        if (attributeName == "name") {
            return this.name;
        }
        return super._persistence_get(attributeName);
    }

    /**
     * Assigns directly without a change report, and a non-String value throws ClassCastException.
     */
    public void _persistence_set(final String attributeName, final Object value) {
        if (attributeName == "code") {
            this.code = (String) value;
            return;
        }
        if (attributeName == "name") {
            this.name = (String) value;
            return;
        }
        super._persistence_set(attributeName, value);
    }

    /**
     * Checks that the attribute is fetched before returning the field, as the name getter does.
     */
    protected String _persistence_get_code() {
        this._persistence_checkFetched("code");
        return this.code;
    }

    protected void _persistence_set_code(String code) {
        this._persistence_checkFetchedForSet("code");
        this._persistence_propertyChange("code", this.code, code);
        this.code = code;
    }

    protected String _persistence_get_name() {
        this._persistence_checkFetched("name");
        return this.name;
    }

    protected void _persistence_set_name(String name) {
        this._persistence_checkFetchedForSet("name");
        this._persistence_propertyChange("name", this.name, name);
        this.name = name;
    }
}
