/*
 * Maps one DiadocRuleRecord row with a required name, plus an optional code, ordering, criteria
 * text, script text, disabled flag and systemRule flag. Each public setter reads the old value,
 * writes through its protected _persistence_set_ accessor, rereads the value, and calls
 * propertyChanged only when InstanceUtils.propertyValueEquals sees a difference. The
 * _persistence_set_ accessors check the fetch state and send an EclipseLink change notice before
 * assigning. The _persistence_get_ accessors check the fetch state before returning. The
 * name-keyed _persistence_get and _persistence_set dispatchers reach the raw fields without those
 * checks.
 */
package ru.elroro.ecm.eademo.entity.diadoc;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.BaseUuidEntity;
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

/**
 * Instances are named by name. The entity extends BaseUuidEntity, and no entity listener or index
 * is declared here.
 */
@NamePattern("%s|name")
@Table(name = "EADEMO_DIADOC_RULE_RECORD")
@Entity(name = "eademo_DiadocRuleRecord")
public class DiadocRuleRecord extends BaseUuidEntity implements PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = -5769657100738422493L;

    /**
     * Optional, with no unique constraint declared, so two records may share a code or have none.
     */
    @Column(name = "CODE")
    protected String code;

    /**
     * Required twice over: bean validation rejects a null name, and the NOT NULL column rejects it
     * in the database as well.
     */
    @NotNull
    @Column(name = "NAME", nullable = false)
    protected String name;

    /**
     * A nullable Integer, so callers that sort or unbox it must handle null.
     */
    @Column(name = "ORDERING")
    protected Integer ordering;

    /**
     * criteria and script are LOB columns, so their text has no short length limit.
     */
    @Lob
    @Column(name = "CRITERIA")
    protected String criteria;

    /**
     * Nullable Boolean: null is a distinct third state, not false, and unboxing a null value
     * throws NullPointerException.
     */
    @Column(name = "DISABLED")
    protected Boolean disabled;

    @Lob
    @Column(name = "SCRIPT")
    protected String script;

    /**
     * Also a nullable Boolean, so null and FALSE are stored and compared as different values.
     */
    @Column(name = "SYSTEM_RULE")
    protected Boolean systemRule;


    public String getCode() {
        return _persistence_get_code();
    }

    /**
     * The old value is read before the write, because the old-versus-reread comparison alone
     * decides whether propertyChanged fires. Every setter below follows the same sequence.
     */
    public void setCode(String code) {
        String oldCode = getCode();
        _persistence_set_code(code);
        Object unused = null;
        String newCode = getCode();
        if (!InstanceUtils.propertyValueEquals(oldCode, newCode))
            propertyChanged("code", oldCode, newCode);
    }

    public Boolean getSystemRule() {
        return _persistence_get_systemRule();
    }

    public void setSystemRule(Boolean systemRule) {
        Boolean oldSystemRule = getSystemRule();
        _persistence_set_systemRule(systemRule);
        Object unused = null;
        Boolean newSystemRule = getSystemRule();
        if (!InstanceUtils.propertyValueEquals(oldSystemRule, newSystemRule))
            propertyChanged("systemRule", oldSystemRule, newSystemRule);
    }

    public Integer getOrdering() {
        return _persistence_get_ordering();
    }

    /**
     * For example, 3 over 3 compares equal and raises nothing, while null over 3 raises
     * propertyChanged with (3, null).
     */
    public void setOrdering(Integer ordering) {
        Integer oldOrdering = getOrdering();
        _persistence_set_ordering(ordering);
        Object unused = null;
        Integer newOrdering = getOrdering();
        if (!InstanceUtils.propertyValueEquals(oldOrdering, newOrdering))
            propertyChanged("ordering", oldOrdering, newOrdering);
    }

    public Boolean getDisabled() {
        return _persistence_get_disabled();
    }

    /**
     * Setting FALSE over null counts as a change, because propertyValueEquals sees one side null
     * and the other not.
     */
    public void setDisabled(Boolean disabled) {
        Boolean oldDisabled = getDisabled();
        _persistence_set_disabled(disabled);
        Object unused = null;
        Boolean newDisabled = getDisabled();
        if (!InstanceUtils.propertyValueEquals(oldDisabled, newDisabled))
            propertyChanged("disabled", oldDisabled, newDisabled);
    }

    public String getScript() {
        return _persistence_get_script();
    }

    public void setScript(String script) {
        String oldScript = getScript();
        _persistence_set_script(script);
        Object unused = null;
        String newScript = getScript();
        if (!InstanceUtils.propertyValueEquals(oldScript, newScript))
            propertyChanged("script", oldScript, newScript);
    }

    public String getCriteria() {
        return _persistence_get_criteria();
    }

    public void setCriteria(String criteria) {
        String oldCriteria = getCriteria();
        _persistence_set_criteria(criteria);
        Object unused = null;
        String newCriteria = getCriteria();
        if (!InstanceUtils.propertyValueEquals(oldCriteria, newCriteria))
            propertyChanged("criteria", oldCriteria, newCriteria);
    }

    public String getName() {
        return _persistence_get_name();
    }

    /**
     * A null passed here is stored in memory without complaint; only validation or the NOT NULL
     * column rejects it later.
     */
    public void setName(String name) {
        String oldName = getName();
        _persistence_set_name(name);
        Object unused = null;
        String newName = getName();
        if (!InstanceUtils.propertyValueEquals(oldName, newName))
            propertyChanged("name", oldName, newName);
    }

    /**
     * Clears the listener, fetch group, session and cached primary key on the copy, so the clone
     * neither reports to the original's change listener nor reuses its key.
     */
    @Override
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    /**
     * The argument is ignored; a new, empty DiadocRuleRecord is always returned.
     */
    public Object _persistence_new(PersistenceObject object) {
        return new DiadocRuleRecord();
    }

    // Attribute names arrive interned from the weaver, so identity comparison is used
    @Override
    public Object _persistence_get(String attribute) {
        // Returns the fields directly, skipping _persistence_checkFetched. Names not matched here
        // are passed to BaseUuidEntity's implementation.
        if (attribute == "code")
            return code;
        if (attribute == "ordering")
            return ordering;
        if (attribute == "criteria")
            return criteria;
        if (attribute == "name")
            return name;
        if (attribute == "disabled")
            return disabled;
        if (attribute == "systemRule")
            return systemRule;
        if (attribute == "script")
            return script;
        return super._persistence_get(attribute);
    }

    @Override
    public void _persistence_set(String attribute, Object value) {
        // Assigns without a fetch check, change notice or propertyChanged. Each cast fails with
        // ClassCastException for a value of another type, and null is accepted even for name.
        if (attribute == "code") {
            code = (String) value;
            return;
        }
        if (attribute == "ordering") {
            ordering = (Integer) value;
            return;
        }
        if (attribute == "criteria") {
            criteria = (String) value;
            return;
        }
        if (attribute == "name") {
            name = (String) value;
            return;
        }
        if (attribute == "disabled") {
            disabled = (Boolean) value;
            return;
        }
        if (attribute == "systemRule") {
            systemRule = (Boolean) value;
            return;
        }
        if (attribute == "script") {
            script = (String) value;
            return;
        }
        super._persistence_set(attribute, value);
    }

    /**
     * Each _persistence_get_ accessor calls _persistence_checkFetched with its attribute name
     * before returning the field, so a read of an attribute that was not loaded is noticed.
     */
    protected String _persistence_get_code() {
        _persistence_checkFetched("code");
        return code;
    }

    /**
     * Each _persistence_set_ accessor checks the attribute for writing, then sends
     * _persistence_propertyChange with the current and new values, and only then assigns, so the
     * notice still sees the old value.
     */
    protected void _persistence_set_code(String code) {
        _persistence_checkFetchedForSet("code");
        _persistence_propertyChange("code", this.code, code);
        this.code = code;
    }

    protected Integer _persistence_get_ordering() {
        _persistence_checkFetched("ordering");
        return ordering;
    }

    protected void _persistence_set_ordering(Integer ordering) {
        _persistence_checkFetchedForSet("ordering");
        _persistence_propertyChange("ordering", this.ordering, ordering);
        this.ordering = ordering;
    }

    protected String _persistence_get_criteria() {
        _persistence_checkFetched("criteria");
        return criteria;
    }

    protected void _persistence_set_criteria(String criteria) {
        _persistence_checkFetchedForSet("criteria");
        _persistence_propertyChange("criteria", this.criteria, criteria);
        this.criteria = criteria;
    }

    protected String _persistence_get_name() {
        _persistence_checkFetched("name");
        return name;
    }

    protected void _persistence_set_name(String name) {
        _persistence_checkFetchedForSet("name");
        _persistence_propertyChange("name", this.name, name);
        this.name = name;
    }

    protected Boolean _persistence_get_disabled() {
        _persistence_checkFetched("disabled");
        return disabled;
    }

    protected void _persistence_set_disabled(Boolean disabled) {
        _persistence_checkFetchedForSet("disabled");
        _persistence_propertyChange("disabled", this.disabled, disabled);
        this.disabled = disabled;
    }

    protected Boolean _persistence_get_systemRule() {
        _persistence_checkFetched("systemRule");
        return systemRule;
    }

    protected void _persistence_set_systemRule(Boolean systemRule) {
        _persistence_checkFetchedForSet("systemRule");
        _persistence_propertyChange("systemRule", this.systemRule, systemRule);
        this.systemRule = systemRule;
    }

    protected String _persistence_get_script() {
        _persistence_checkFetched("script");
        return script;
    }

    protected void _persistence_set_script(String script) {
        _persistence_checkFetchedForSet("script");
        _persistence_propertyChange("script", this.script, script);
        this.script = script;
    }
}
