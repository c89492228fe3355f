/*
 * Stores a named JSON document under a unique code in EADEMO_APPLICATON_JSON_CONFIG, on top of the
 * inherited StandardEntity columns. Each public setter captures the old value through its getter
 * and writes through a protected method that checks the attribute is fetched and reports the
 * change. It then reads the value back and fires propertyChanged only when InstanceUtils finds the
 * two values unequal. The name-keyed _persistence_get and _persistence_set reach the three fields
 * directly and pass any other name to the superclass.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

@Table(name = "EADEMO_APPLICATON_JSON_CONFIG")
@Entity(name = "eademo_ApplicatonJsonConfig")

@NamePattern("%s %s|code,name")
public class ApplicatonJsonConfig extends StandardEntity implements PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = 176697209625593929L;

    /**
     * Required and declared unique at the column level, unlike name.
     */
    @NotNull
    @Column(name = "CODE", nullable = false, unique = true)
    protected String code;

    /**
     * Optional display name, since the column allows null.
     */
    @Column(name = "NAME")
    protected String name;

    /**
     * Required large-object text column, and nothing here checks that the content is valid JSON.
     */
    @NotNull
    @Lob
    @Column(name = "JSON", nullable = false)
    protected String json;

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
     * Example: setJson with text equal to the current value still passes through
     * _persistence_set_json, but no propertyChanged call follows.
     */
    public void setJson(String json) {
        String __prev = getJson();
        _persistence_set_json(json);
        String __new = getJson();
        if (!InstanceUtils.propertyValueEquals(__prev, __new))
            propertyChanged("json", __prev, __new);
    }

    public String getJson() {
        return _persistence_get_json();
    }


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

    /**
     * There are no reference holders to clone here, so only the listener, fetch group, session and
     * cached primary key are cleared, keeping the copy from carrying the source's.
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
     * source is ignored, and a blank instance is always returned.
     */
    public Object _persistence_new(final PersistenceObject source) {
        return new ApplicatonJsonConfig();
    }

    // Attribute names are interned, so identity comparison is used
    public Object _persistence_get(final String attributeName) {
        // Returns raw field values with no fetch check. A name equal in text but not the same
        // String instance falls through to the superclass.
        if (attributeName == "code") {
            return this.code;
        }
        if (attributeName == "name") {
            return this.name;
        }
        if (attributeName == "json") {
            return this.json;
        }
        return super._persistence_get(attributeName);
    }

    /**
     * Assigns directly, bypassing fetch checks and change reports, and a non-String value throws
     * ClassCastException.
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
        if (attributeName == "json") {
            this.json = (String) value;
            return;
        }
        super._persistence_set(attributeName, value);
    }

    /**
     * Each protected getter checks that its attribute was fetched before returning the field. Each
     * protected setter makes the same check, reports the old and new values, then assigns.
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

    protected String _persistence_get_json() {
        this._persistence_checkFetched("json");
        return this.json;
    }

    protected void _persistence_set_json(String json) {
        this._persistence_checkFetchedForSet("json");
        this._persistence_propertyChange("json", this.json, json);
        this.json = json;
    }
}
