/*
 * Maps an employee row in EADEMO_EMPLOYEE to an entity: badge and personnel fields, a required
 * link to a security User, an optional main Department and a list of EmployeeDepartment links.
 * Each public setter reads the old value through its getter, writes through the matching
 * _persistence_set_ method, reads the value back, and calls propertyChanged only when
 * InstanceUtils.propertyValueEquals reports a difference. The user and mainDepartment references
 * are held in EclipseLink ValueHolders; every read refreshes the plain field from its holder, and
 * every write updates both. _persistence_get and _persistence_set give by-name field access that
 * skips these checks and events.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.Listeners;
import com.telsaria.cuba.core.entity.annotation.Lookup;
import com.telsaria.cuba.core.entity.annotation.LookupType;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;
import com.telsaria.cuba.core.sys.AppContext;
import com.telsaria.cuba.core.sys.CubaEnhanced;
import com.telsaria.cuba.security.entity.User;

import java.text.MessageFormat;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedLazy;

/**
 * The name pattern routes the display name through getCaption and lists login and name as the
 * properties it reads; the entity listener registered as eademo_EmployeeEntityListener receives
 * this entity's lifecycle events.
 */
@NamePattern("#getCaption|login,name")
@Table(name = "EADEMO_EMPLOYEE")
@Entity(name = "eademo_Employee")
@Listeners("eademo_EmployeeEntityListener")
public class Employee extends StandardEntity implements
        PersistenceWeaved,
        PersistenceObject,
        PersistenceWeavedFetchGroups,
        PersistenceWeavedLazy,
        PersistenceWeavedChangeTracking,
        CubaEnhanced
{

    private static final long serialVersionUID = 3883305363111846131L;

    /**
     * The unique constraint means two employees cannot store the same non-null barcode; a
     * duplicate fails when the row is written.
     */
    @Column(name = "BARCODE", unique = true)
    protected String barcode;

    /**
     * New instances start as false, but the column is nullable, so a loaded row can still give
     * null.
     */
    @Column(name = "USE_WARRANT")
    protected Boolean useWarrant = false;

    /**
     * The foreign key is owned by EmployeeDepartment.employee, so replacing this list alone writes
     * no link rows. Deleting an employee also deletes its links, and sorting on main DESC puts the
     * main link first.
     */
    @OrderBy(value = "main DESC")
    @Composition
    @OnDelete(value = DeletePolicy.CASCADE)
    @OneToMany(mappedBy = "employee")
    protected List<EmployeeDepartment> departments;

    @Column(name = "NAME")
    protected String name;

    /**
     * Unique like barcode; login is also the {0} argument of getCaption.
     */
    @Column(name = "LOGIN", unique = true)
    protected String login;

    @Column(name = "TAB_NUMBER")
    protected String tabNumber;

    /**
     * Optional and lazy; the value is kept in _persistence_mainDepartment_vh and copied into this
     * field on each read.
     */
    @Lookup(type = LookupType.SCREEN, actions = {"lookup", "open", "clear"})
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "MAIN_DEPARTMENT_ID")
    protected Department mainDepartment;

    /**
     * Required one-to-one link to the security user; deleting that User also deletes this
     * employee.
     */
    @NotNull
    @Lookup(type = LookupType.SCREEN, actions = {"lookup", "open", "clear"})
    @OnDeleteInverse(DeletePolicy.CASCADE)
    @OneToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "USER_ID")
    protected User user;

    public String getBarcode() {
        return _persistence_get_barcode();
    }

    /**
     * Same pattern as every public setter here: setting a value equal to the current one fires no
     * propertyChanged event, apart from the change report made inside _persistence_set_barcode.
     */
    public void setBarcode(String barcode) {
        String __prev = getBarcode();
        _persistence_set_barcode(barcode);
        String __new = getBarcode();
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("barcode", __prev, __new);
        }
    }

    public Boolean getUseWarrant() {
        return _persistence_get_useWarrant();
    }

    public void setUseWarrant(Boolean useWarrant) {
        Boolean __prev = getUseWarrant();
        _persistence_set_useWarrant(useWarrant);
        Boolean __new = getUseWarrant();
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("useWarrant", __prev, __new);
        }
    }

    public List<EmployeeDepartment> getDepartments() {
        return _persistence_get_departments();
    }

    /**
     * The lists are compared with propertyValueEquals; because of mappedBy, the links' employee
     * field still has to be set for the database to change.
     */
    public void setDepartments(List<EmployeeDepartment> departments) {
        List __prev = getDepartments();
        _persistence_set_departments(departments);
        List __new = getDepartments();
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("departments", __prev, __new);
        }
    }

    public String getLogin() {
        return _persistence_get_login();
    }

    public void setLogin(String login) {
        String __prev = getLogin();
        _persistence_set_login(login);
        String __new = getLogin();
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("login", __prev, __new);
        }
    }

    public String getName() {
        return _persistence_get_name();
    }

    public void setName(String name) {
        String __prev = getName();
        _persistence_set_name(name);
        String __new = getName();
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("name", __prev, __new);
        }
    }

    public Department getMainDepartment() {
        return _persistence_get_mainDepartment();
    }

    /**
     * The previous value is read through the getter, which takes it from the value holder, so the
     * event reports the real current department even if the field was stale.
     */
    public void setMainDepartment(Department mainDepartment) {
        Department __prev = getMainDepartment();
        _persistence_set_mainDepartment(mainDepartment);
        Department __new = getMainDepartment();
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("mainDepartment", __prev, __new);
        }
    }

    public String getTabNumber() {
        return _persistence_get_tabNumber();
    }

    public void setTabNumber(String tabNumber) {
        String __prev = getTabNumber();
        _persistence_set_tabNumber(tabNumber);
        String __new = getTabNumber();
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("tabNumber", __prev, __new);
        }
    }

    public User getUser() {
        return _persistence_get_user();
    }

    public void setUser(User user) {
        User __prev = getUser();
        _persistence_set_user(user);
        User __new = getUser();
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("user", __prev, __new);
        }
    }

    /**
     * Builds the display caption by formatting trimmed login as {0} and trimmed name as {1}. With
     * the default pattern, login " u1 " and name "Test User" give "Test User [u1]"; if both are
     * null the result is "[]" after the outer trim.
     */
    public String getCaption() {
        String pattern = AppContext.getProperty("cuba.user.namePattern");
        // A missing or blank cuba.user.namePattern app property falls back to name followed by
        // login in brackets.
        if (StringUtils.isBlank(pattern)) {
            pattern = "{1} [{0}]";
        }
        MessageFormat fmt = new MessageFormat(pattern);
        // The outer trim removes spaces the pattern leaves when one argument is empty, such as a
        // leading space when name is empty.
        return StringUtils.trimToEmpty(fmt.format(
                new Object[] {
                        StringUtils.trimToEmpty(_persistence_get_login()),
                        StringUtils.trimToEmpty(_persistence_get_name())
                }
        ));
    }

    // Persistence Weaving start

    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_user_vh;

    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_mainDepartment_vh;

    public Employee () {
        super();
    }

    /**
     * Called on a copy after it is cloned; each value holder is cloned so the copy and the
     * original do not share one holder.
     */
    @Override
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        if (_persistence_user_vh != null) {
            _persistence_user_vh = (WeavedAttributeValueHolderInterface) _persistence_user_vh.clone();
        }
        if (_persistence_mainDepartment_vh != null) {
            _persistence_mainDepartment_vh = (WeavedAttributeValueHolderInterface) _persistence_mainDepartment_vh.clone();
        }
        // Clearing listener, fetch group, session and key leaves the copy with none of the
        // original's tracking or identity.
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    /**
     * The original is not used; a new, empty Employee is returned.
     */
    @Override
    public Object _persistence_new(PersistenceObject original) {
        return new Employee();
    }

    /**
     * Reads a field by attribute name without fetch checks or value-holder refresh, so user and
     * mainDepartment may return a stale field. Names are compared with ==, so only the same String
     * instance (such as an interned literal) matches; other names go to the superclass.
     */
    @Override
    public Object _persistence_get(String attribute) {
        if (attribute == "tabNumber") {
            return this.tabNumber;
        }
        if (attribute == "login") {
            return this.login;
        }
        if (attribute == "useWarrant") {
            return this.useWarrant;
        }
        if (attribute == "name") {
            return this.name;
        }
        if (attribute == "departments") {
            return this.departments;
        }
        if (attribute == "barcode") {
            return this.barcode;
        }
        if (attribute == "user") {
            return this.user;
        }
        if (attribute == "mainDepartment") {
            return this.mainDepartment;
        }
        return super._persistence_get(attribute);
    }

    /**
     * Writes a field by name without fetch checks, change reports or holder update; a value of the
     * wrong type throws ClassCastException, and unmatched names go to the superclass.
     */
    @Override
    public void _persistence_set(String attribute, Object value) {
        if (attribute == "tabNumber") {
            this.tabNumber = (String) value;
            return;
        }
        if (attribute == "login") {
            this.login = (String) value;
            return;
        }
        if (attribute == "useWarrant") {
            this.useWarrant = (Boolean) value;
            return;
        }
        if (attribute == "name") {
            this.name = (String) value;
            return;
        }
        if (attribute == "departments") {
            this.departments = (List<EmployeeDepartment>) value;
            return;
        }
        if (attribute == "barcode") {
            this.barcode = (String) value;
            return;
        }
        if (attribute == "user") {
            this.user = (User) value;
            return;
        }
        if (attribute == "mainDepartment") {
            this.mainDepartment = (Department) value;
            return;
        }
        super._persistence_set(attribute, value);
    }

    /**
     * Runs the fetched-attribute check for tabNumber before returning the field.
     */
    protected String _persistence_get_tabNumber(){
        _persistence_checkFetched("tabNumber");
        return this.tabNumber;
    }

    /**
     * The old value is reported before the assignment, while this.tabNumber still holds it.
     */
    protected void _persistence_set_tabNumber(String tabNumber) {
        _persistence_checkFetchedForSet("tabNumber");
        _persistence_propertyChange("tabNumber", this.tabNumber, tabNumber);
        this.tabNumber = tabNumber;
    }

    protected String _persistence_get_login(){
        _persistence_checkFetched("login");
        return this.login;
    }

    protected void _persistence_set_login(String login) {
        _persistence_checkFetchedForSet("login");
        _persistence_propertyChange("login", this.login, login);
        this.login = login;
    }

    protected Boolean _persistence_get_useWarrant(){
        _persistence_checkFetched("useWarrant");
        return this.useWarrant;
    }

    protected void _persistence_set_useWarrant(Boolean useWarrant) {
        _persistence_checkFetchedForSet("useWarrant");
        _persistence_propertyChange("useWarrant", this.useWarrant, useWarrant);
        this.useWarrant = useWarrant;
    }

    protected String _persistence_get_name(){
        _persistence_checkFetched("name");
        return this.name;
    }

    protected void _persistence_set_name(String name) {
        _persistence_checkFetchedForSet("name");
        _persistence_propertyChange("name", this.name, name);
        this.name = name;
    }

    /**
     * departments has no value holder here, so the field is read and written directly.
     */
    protected List _persistence_get_departments(){
        _persistence_checkFetched("departments");
        return this.departments;
    }

    protected void _persistence_set_departments(List departments) {
        _persistence_checkFetchedForSet("departments");
        _persistence_propertyChange("departments", this.departments, departments);
        this.departments = departments;
    }

    protected String _persistence_get_barcode(){
        _persistence_checkFetched("barcode");
        return this.barcode;
    }

    protected void _persistence_set_barcode(String barcode) {
        _persistence_checkFetchedForSet("barcode");
        _persistence_propertyChange("barcode", this.barcode, barcode);
        this.barcode = barcode;
    }

    /**
     * Creates the holder on first use from the current field value and marks it newly created,
     * which _persistence_get_user_vh checks.
     */
    protected void _persistence_initialize_user_vh() {
        if (_persistence_user_vh == null) {
            _persistence_user_vh = new ValueHolder(this.user);
            _persistence_user_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    /**
     * Before handing out the holder, re-reads the user and writes it back if it differs from the
     * holder's value, so field and holder agree.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_user_vh() {
        _persistence_initialize_user_vh();
        if(_persistence_user_vh.isCoordinatedWithProperty() || _persistence_user_vh.isNewlyWeavedValueHolder()) {
            User user = _persistence_get_user();
            if(user != _persistence_user_vh.getValue()) {
                _persistence_set_user(user);
            }
        }
        return _persistence_user_vh;
    }

    /**
     * Installs a holder supplied from outside. If it already has its value, that value is pushed
     * through the setter when it differs from the current user; otherwise the field is cleared.
     */
    protected void _persistence_set_user_vh(WeavedAttributeValueHolderInterface user_vh) {
        this._persistence_user_vh = user_vh;
        if(_persistence_user_vh.isInstantiated()) {
            User user = _persistence_get_user();
            Object originalUser = _persistence_user_vh.getValue();
            if(user != originalUser) {
                _persistence_set_user((User)originalUser);
            }
        } else {
            // With an uninstantiated holder the field is nulled, so the holder stays the only
            // source of the reference.
            this.user = null;
        }
    }

    /**
     * The holder is the source of truth: every read copies its value into this.user, and reading a
     * lazy holder is where the reference gets its value.
     */
    protected User _persistence_get_user(){
        _persistence_checkFetched("user");
        _persistence_initialize_user_vh();
        this.user = (User)this._persistence_user_vh.getValue();
        return this.user;
    }

    /**
     * Reloading the field from the holder first makes the change report use the real old value.
     * Example: field null, holder U1, new value U2 reports U1 to U2, not null to U2.
     */
    protected void _persistence_set_user(User user) {
        _persistence_checkFetchedForSet("user");
        _persistence_initialize_user_vh();
        this.user = (User)this._persistence_user_vh.getValue();
        _persistence_propertyChange("user", this.user, user);
        this.user = user;
        // Setting the holder as well means the next read, which copies from the holder, returns
        // the new user.
        _persistence_user_vh.setValue(user);
    }

    /**
     * Same lazy holder handling as for user, applied to mainDepartment.
     */
    protected void _persistence_initialize_mainDepartment_vh() {
        if (_persistence_mainDepartment_vh == null) {
            _persistence_mainDepartment_vh = new ValueHolder(this.mainDepartment);
            _persistence_mainDepartment_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    protected WeavedAttributeValueHolderInterface _persistence_get_mainDepartment_vh() {
        _persistence_initialize_mainDepartment_vh();
        if(_persistence_mainDepartment_vh.isCoordinatedWithProperty() || _persistence_mainDepartment_vh.isNewlyWeavedValueHolder()) {
            Department department = _persistence_get_mainDepartment();
            if(department != _persistence_mainDepartment_vh.getValue()) {
                _persistence_set_mainDepartment(department);
            }
        }
        return _persistence_mainDepartment_vh;
    }

    /**
     * Mirrors _persistence_set_user_vh: an instantiated holder's value is applied through the
     * setter, otherwise the field is cleared.
     */
    protected void _persistence_set_mainDepartment_vh(WeavedAttributeValueHolderInterface mainDepartment_vh) {
        this._persistence_mainDepartment_vh = mainDepartment_vh;
        if(_persistence_mainDepartment_vh.isInstantiated()) {
            Department department = _persistence_get_mainDepartment();
            Object originalDepartment = _persistence_mainDepartment_vh.getValue();
            if(department != originalDepartment) {
                _persistence_set_mainDepartment((Department)originalDepartment);
            }
        } else {
            this.mainDepartment = null;
        }
    }

    /**
     * The field is refreshed from the holder on every read, as for user.
     */
    protected Department _persistence_get_mainDepartment(){
        _persistence_checkFetched("mainDepartment");
        _persistence_initialize_mainDepartment_vh();
        this.mainDepartment = (Department)this._persistence_mainDepartment_vh.getValue();
        return this.mainDepartment;
    }

    /**
     * Loads the old value from the holder before the change report, then writes both field and
     * holder.
     */
    protected void _persistence_set_mainDepartment(Department mainDepartment) {
        _persistence_checkFetchedForSet("mainDepartment");
        _persistence_initialize_mainDepartment_vh();
        this.mainDepartment = (Department)this._persistence_mainDepartment_vh.getValue();
        _persistence_propertyChange("mainDepartment", this.mainDepartment, mainDepartment);
        this.mainDepartment = mainDepartment;
        _persistence_mainDepartment_vh.setValue(mainDepartment);
    }

    // Persistence Weaving end
}
