/*
 * Maps a bank record (a required name, a unique code, BIC, correspondent account and SWIFT) onto
 * table EADEMO_BANK. Each public getter goes through a protected _persistence_get_ method that
 * runs the fetch-group check before returning the field. Each public setter reads the old value,
 * stores the new one through a _persistence_set_ method, then reads it back to compare. That set
 * method checks the attribute may be written and reports the change to EclipseLink's change
 * tracking before assigning. The name-keyed _persistence_get and _persistence_set read and write
 * fields directly, with no checks and no events.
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

/**
 * The instance name is built by formatting the name attribute into "%s", so a bank named "Central"
 * shows as "Central".
 */
@NamePattern("%s|name")
@Table(name = "EADEMO_BANK")
@Entity(name = "eademo_Bank")
public class Bank extends StandardEntity implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = -8599406581575917976L;

    /**
     * Name is required twice: by bean validation before save and by the NOT NULL column in the
     * database.
     */
    @NotNull
    @Column(name = "NAME", nullable = false)
    protected String name;

    @Column(name = "CODE", unique = true)
    protected String code;

    @Column(name = "BIC")
    protected String bic;

    @Column(name = "COR_ACCOUNT")
    protected String corAccount;

    @Column(name = "SWIFT")
    protected String swift;

    public String getCode() {
        return _persistence_get_code();
    }

    // Setters notify instance listeners only when the stored value actually changed
    public void setCode(String code) {
        // Reading the old value through the getter applies the fetch check, so an unfetched
        // attribute is caught before anything is written.
        String oldCode = getCode();
        _persistence_set_code(code);
        String newCode = getCode();
        // Setting "A" over "A" fires no propertyChanged here, yet _persistence_set_code has
        // already reported it to change tracking.
        if (!InstanceUtils.propertyValueEquals(oldCode, newCode)) {
            propertyChanged("code", oldCode, newCode);
        }
    }

    public String getSwift() {
        return _persistence_get_swift();
    }

    public void setSwift(String swift) {
        String oldSwift = getSwift();
        _persistence_set_swift(swift);
        String newSwift = getSwift();
        if (!InstanceUtils.propertyValueEquals(oldSwift, newSwift)) {
            propertyChanged("swift", oldSwift, newSwift);
        }
    }

    public String getCorAccount() {
        return _persistence_get_corAccount();
    }

    public void setCorAccount(String corAccount) {
        String oldCorAccount = getCorAccount();
        _persistence_set_corAccount(corAccount);
        String newCorAccount = getCorAccount();
        if (!InstanceUtils.propertyValueEquals(oldCorAccount, newCorAccount)) {
            propertyChanged("corAccount", oldCorAccount, newCorAccount);
        }
    }

    public String getBic() {
        return _persistence_get_bic();
    }

    public void setBic(String bic) {
        String oldBic = getBic();
        _persistence_set_bic(bic);
        String newBic = getBic();
        if (!InstanceUtils.propertyValueEquals(oldBic, newBic)) {
            propertyChanged("bic", oldBic, newBic);
        }
    }

    public String getName() {
        return _persistence_get_name();
    }

    public void setName(String name) {
        String oldName = getName();
        _persistence_set_name(name);
        String newName = getName();
        if (!InstanceUtils.propertyValueEquals(oldName, newName)) {
            propertyChanged("name", oldName, newName);
        }
    }

    // Property names arrive interned, so identity comparison is used
    @Override
    public Object _persistence_get(String property) {
        // Each matching branch returns the raw field, skipping the fetch check that the typed
        // getters perform.
        if (property == "corAccount") {
            return this.corAccount;
        }
        if (property == "bic") {
            return this.bic;
        }
        if (property == "name") {
            return this.name;
        }
        if (property == "code") {
            return this.code;
        }
        if (property == "swift") {
            return this.swift;
        }
        // Names not declared in this class, such as attributes of StandardEntity, are resolved by
        // the superclass.
        return super._persistence_get(property);
    }

    @Override
    public void _persistence_set(String property, Object value) {
        if (property == "corAccount") {
            this.corAccount = (String)value;
            return;
        }
        if (property == "bic") {
            this.bic = (String)value;
            return;
        }
        if (property == "name") {
            this.name = (String)value;
            return;
        }
        if (property == "code") {
            this.code = (String)value;
            return;
        }
        if (property == "swift") {
            this.swift = (String)value;
            return;
        }
        // Unmatched names fall through to the superclass, so inherited attributes can be set by
        // name too.
        super._persistence_set(property, value);
    }

    protected String _persistence_get_code() {
        // The fetch-group check runs before the field is read, so reads of an attribute outside
        // the loaded fetch group go through that check.
        _persistence_checkFetched("code");
        return this.code;
    }

    protected void _persistence_set_code(String code) {
        _persistence_checkFetchedForSet("code");
        // The change is reported while this.code still holds the previous value; assigning first
        // would report the new value as the old one.
        _persistence_propertyChange("code", this.code, code);
        this.code = code;
    }

    protected String _persistence_get_corAccount() {
        _persistence_checkFetched("corAccount");
        return this.corAccount;
    }

    protected void _persistence_set_corAccount(String corAccount) {
        _persistence_checkFetchedForSet("corAccount");
        _persistence_propertyChange("corAccount", this.corAccount, corAccount);
        this.corAccount = corAccount;
    }

    protected String _persistence_get_name() {
        _persistence_checkFetched("name");
        return this.name;
    }

    protected void _persistence_set_name(String name) {
        _persistence_checkFetchedForSet("name");
        _persistence_propertyChange("name", this.name, name);
        this.name = name;
    }

    protected String _persistence_get_bic() {
        _persistence_checkFetched("bic");
        return this.bic;
    }

    protected void _persistence_set_bic(String bic) {
        _persistence_checkFetchedForSet("bic");
        _persistence_propertyChange("bic", this.bic, bic);
        this.bic = bic;
    }

    protected String _persistence_get_swift() {
        _persistence_checkFetched("swift");
        return this.swift;
    }

    protected void _persistence_set_swift(String swift) {
        _persistence_checkFetchedForSet("swift");
        _persistence_propertyChange("swift", this.swift, swift);
        this.swift = swift;
    }

    @Override
    public Object _persistence_post_clone() {
        // The superclass runs first; then the listener, fetch group, session and primary key are
        // cleared so the clone is not tied to the original's tracking or identity.
        super._persistence_post_clone();
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    /**
     * The argument is ignored; a new, empty Bank is always returned.
     */
    public Object _persistence_new(PersistenceObject obj) {
        return new Bank();
    }
}
