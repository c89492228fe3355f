/*
 * Maps a row of EADEMO_EMPLOYEE_DEPARTMENT that joins one Employee to one Department, with flags
 * for whether the employee is chief there and whether this is the employee's main department.
 * Public setters compare old and new values and fire propertyChanged only on a real change. The
 * employee and department references are lazy and held in EclipseLink ValueHolders; the plain
 * fields are refreshed from those holders on read and updated together with them on write.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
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

/**
 * The display name is taken from the department property.
 */
@NamePattern("%s|department")
@Table(name = "EADEMO_EMPLOYEE_DEPARTMENT")
@Entity(name = "eademo_EmployeeDepartment")
public class EmployeeDepartment extends BaseUuidEntity implements
        PersistenceWeaved,
        PersistenceObject,
        PersistenceWeavedFetchGroups,
        PersistenceWeavedLazy,
        PersistenceWeavedChangeTracking,
        CubaEnhanced
{
    private static final long serialVersionUID = 878971168721300433L;

    /**
     * Required and not nullable; defaults to false on new instances.
     */
    @NotNull
    @Column(name = "CHIEF", nullable = false)
    protected Boolean chief = false;

    /**
     * Nullable, so a loaded row can hold null even though new instances start as false;
     * Employee.departments sorts on this flag.
     */
    @Column(name = "MAIN")
    protected Boolean main = false;

    /**
     * Owning side of Employee.departments: this column is what links the row to its employee.
     */
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "EMPLOYEE_ID")
    protected Employee employee;

    /**
     * Required lazy reference; the value lives in _persistence_department_vh.
     */
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "DEPARTMENT_ID")
    protected Department department;

    public Boolean getMain() {
        return _persistence_get_main();
    }

    /**
     * No event fires when the new flag equals the current one under propertyValueEquals.
     */
    public void setMain(Boolean main) {
        Boolean __prev = getMain();
        _persistence_set_main(main);
        Boolean __new = getMain();
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("main", __prev, __new);
        }
    }

    public Boolean getChief() {
        return _persistence_get_chief();
    }

    public void setChief(Boolean chief) {
        Boolean __prev = getChief();
        _persistence_set_chief(chief);
        Boolean __new = getChief();
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("chief", __prev, __new);
        }
    }

    public Employee getEmployee() {
        return _persistence_get_employee();
    }

    /**
     * Changing the employee here is what moves the link in the database, since
     * Employee.departments is only the inverse side.
     */
    public void setEmployee(Employee employee) {
        Employee __prev = getEmployee();
        _persistence_set_employee(employee);
        Employee __new = getEmployee();
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("employee", __prev, __new);
        }
    }

    public Department getDepartment() {
        return _persistence_get_department();
    }

    public void setDepartment(Department department) {
        Department __prev = getDepartment();
        _persistence_set_department(department);
        Department __new = getDepartment();
        if (!InstanceUtils.propertyValueEquals(__prev, __new)) {
            propertyChanged("department", __prev, __new);
        }
    }

    // Persistence Weaving start

    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_department_vh;

    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_employee_vh;

    public EmployeeDepartment () {
        super();
    }

    /**
     * Clones both value holders so the copy does not share them with the original, and clears
     * listener, fetch group, session and key on the copy.
     */
    @Override
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        if (_persistence_department_vh != null) {
            _persistence_department_vh = (WeavedAttributeValueHolderInterface) _persistence_department_vh.clone();
        }
        if (_persistence_employee_vh != null) {
            _persistence_employee_vh = (WeavedAttributeValueHolderInterface) _persistence_employee_vh.clone();
        }
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    @Override
    public Object _persistence_new(PersistenceObject original) {
        return new EmployeeDepartment();
    }

    /**
     * Returns the raw field by name without fetch checks or holder refresh; names are matched with
     * ==, so only the same String instance matches.
     */
    @Override
    public Object _persistence_get(String attribute) {
        if (attribute == "chief") {
            return this.chief;
        }
        if (attribute == "main") {
            return this.main;
        }
        if (attribute == "department") {
            return this.department;
        }
        if (attribute == "employee") {
            return this.employee;
        }
        return super._persistence_get(attribute);
    }

    /**
     * Assigns the raw field by name without change reports or holder update; a wrongly typed value
     * throws ClassCastException.
     */
    @Override
    public void _persistence_set(String attribute, Object value) {
        if (attribute == "chief") {
            this.chief = (Boolean) value;
            return;
        }
        if (attribute == "main") {
            this.main = (Boolean) value;
            return;
        }
        if (attribute == "department") {
            this.department = (Department) value;
            return;
        }
        if (attribute == "employee") {
            this.employee = (Employee) value;
            return;
        }
        super._persistence_set(attribute, value);
    }

    protected Boolean _persistence_get_chief(){
        _persistence_checkFetched("chief");
        return this.chief;
    }

    /**
     * Runs the fetched-attribute check, reports old and new values, then assigns.
     */
    protected void _persistence_set_chief(Boolean chief) {
        _persistence_checkFetchedForSet("chief");
        _persistence_propertyChange("chief", this.chief, chief);
        this.chief = chief;
    }

    protected Boolean _persistence_get_main(){
        _persistence_checkFetched("main");
        return this.main;
    }

    protected void _persistence_set_main(Boolean main) {
        _persistence_checkFetchedForSet("main");
        _persistence_propertyChange("main", this.main, main);
        this.main = main;
    }

    /**
     * Builds the holder on first use from the current field value and flags it as newly created.
     */
    protected void _persistence_initialize_department_vh() {
        if (_persistence_department_vh == null) {
            _persistence_department_vh = new ValueHolder(this.department);
            _persistence_department_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    protected WeavedAttributeValueHolderInterface _persistence_get_department_vh() {
        _persistence_initialize_department_vh();
        if(_persistence_department_vh.isCoordinatedWithProperty() || _persistence_department_vh.isNewlyWeavedValueHolder()) {
            Department department = _persistence_get_department();
            if(department != _persistence_department_vh.getValue()) {
                _persistence_set_department(department);
            }
        }
        return _persistence_department_vh;
    }

    /**
     * An instantiated holder's value is applied through the setter when it differs; an
     * uninstantiated one clears the field.
     */
    protected void _persistence_set_department_vh(WeavedAttributeValueHolderInterface department_vh) {
        this._persistence_department_vh = department_vh;
        if(_persistence_department_vh.isInstantiated()) {
            Department department = _persistence_get_department();
            Object originalDepartment = _persistence_department_vh.getValue();
            if(department != originalDepartment) {
                _persistence_set_department((Department)originalDepartment);
            }
        } else {
            this.department = null;
        }
    }

    /**
     * Reads go through the holder, so the field always matches the holder's value.
     */
    protected Department _persistence_get_department(){
        _persistence_checkFetched("department");
        _persistence_initialize_department_vh();
        this.department = (Department)this._persistence_department_vh.getValue();
        return this.department;
    }

    /**
     * Refreshes the field from the holder before reporting, so the old value in the report is the
     * holder's value, then updates field and holder.
     */
    protected void _persistence_set_department(Department department) {
        _persistence_checkFetchedForSet("department");
        _persistence_initialize_department_vh();
        this.department = (Department)this._persistence_department_vh.getValue();
        _persistence_propertyChange("department", this.department, department);
        this.department = department;
        _persistence_department_vh.setValue(department);
    }

    protected void _persistence_initialize_employee_vh() {
        if (_persistence_employee_vh == null) {
            _persistence_employee_vh = new ValueHolder(this.employee);
            _persistence_employee_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    protected WeavedAttributeValueHolderInterface _persistence_get_employee_vh() {
        _persistence_initialize_employee_vh();
        if(_persistence_employee_vh.isCoordinatedWithProperty() || _persistence_employee_vh.isNewlyWeavedValueHolder()) {
            Employee employee = _persistence_get_employee();
            if(employee != _persistence_employee_vh.getValue()) {
                _persistence_set_employee(employee);
            }
        }
        return _persistence_employee_vh;
    }

    /**
     * Same as _persistence_set_department_vh, for the employee reference.
     */
    protected void _persistence_set_employee_vh(WeavedAttributeValueHolderInterface employee_vh) {
        this._persistence_employee_vh = employee_vh;
        if(_persistence_employee_vh.isInstantiated()) {
            Employee employee = _persistence_get_employee();
            Object originalEmployee = _persistence_employee_vh.getValue();
            if(employee != originalEmployee) {
                _persistence_set_employee((Employee)originalEmployee);
            }
        } else {
            this.employee = null;
        }
    }

    protected Employee _persistence_get_employee(){
        _persistence_checkFetched("employee");
        _persistence_initialize_employee_vh();
        this.employee = (Employee)this._persistence_employee_vh.getValue();
        return this.employee;
    }

    /**
     * Loads the current employee from the holder, reports the change, then writes the field and
     * the holder together.
     */
    protected void _persistence_set_employee(Employee employee) {
        _persistence_checkFetchedForSet("employee");
        _persistence_initialize_employee_vh();
        this.employee = (Employee)this._persistence_employee_vh.getValue();
        _persistence_propertyChange("employee", this.employee, employee);
        this.employee = employee;
        _persistence_employee_vh.setValue(employee);
    }

    // Persistence Weaving end
}
