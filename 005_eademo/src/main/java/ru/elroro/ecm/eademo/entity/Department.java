/*
 * Maps a department row in EADEMO_DEPARTMENT. Each row has a required name, a unique required
 * code, optional links to a parent and a top department, and three many-to-many sets of package,
 * operation and contract types held in link tables. Each public setter reads the old value through
 * its getter, writes through the matching _persistence_set_ method, rereads the value, and raises
 * propertyChanged only when InstanceUtils reports a difference. The _persistence_ accessors run
 * the EclipseLink fetch-group check before reads and writes. The two department references also
 * pass through lazily created value holders that are kept in step with their fields.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.impl.AbstractInstance;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.Listeners;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedLazy;

/**
 * A department's instance name is its name attribute put through the %s pattern, so a department
 * named Sales shows as Sales.
 */
@NamePattern("%s|name")
@Table(name = "EADEMO_DEPARTMENT")
@Entity(name = "eademo_Department")
@Listeners("eademo_DepartmentEntityListener")
public class Department extends StandardEntity implements PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = 3526291286592366063L;

    /**
     * Null is rejected twice: bean validation refuses it before saving, and the column is declared
     * not-null in the database.
     */
    @NotNull
    @Column(name = "NAME", nullable = false)
    protected String name;

    /**
     * Each type list lives in its own link table keyed by DEPARTMENT_ID. UNLINK on both sides
     * means that deleting a department, or a linked type, removes only the link rows and leaves
     * the entity at the other end in place.
     */
    @JoinTable(name = "EADEMO_DEPARTMENT_PACKAGE_TYPE_LINK",
        joinColumns = @JoinColumn(name = "DEPARTMENT_ID"),
        inverseJoinColumns = @JoinColumn(name = "PACKAGE_TYPE_ID"))
    @ManyToMany
    @Composition
    @OnDelete(DeletePolicy.UNLINK)
    @OnDeleteInverse(DeletePolicy.UNLINK)
    protected List<PackageType> packageTypes;

    @JoinTable(name = "EADEMO_DEPARTMENT_OPERATION_TYPE_LINK",
        joinColumns = @JoinColumn(name = "DEPARTMENT_ID"),
        inverseJoinColumns = @JoinColumn(name = "OPERATION_TYPE_ID"))
    @ManyToMany
    @Composition
    @OnDelete(DeletePolicy.UNLINK)
    @OnDeleteInverse(DeletePolicy.UNLINK)
    protected List<OperationType> operationTypes;

    @JoinTable(name = "EADEMO_DEPARTMENT_CONTRACT_TYPE_LINK",
        joinColumns = @JoinColumn(name = "DEPARTMENT_ID"),
        inverseJoinColumns = @JoinColumn(name = "CONTRACT_TYPE_ID"))
    @ManyToMany
    @Composition
    @OnDelete(DeletePolicy.UNLINK)
    @OnDeleteInverse(DeletePolicy.UNLINK)
    protected List<ContractType> contractTypes;

    /**
     * The column is unique, so a second department with the same code is refused by the database
     * when saved.
     */
    @NotNull
    @Column(name = "CODE", nullable = false, unique = true)
    protected String code;

    /**
     * Loaded lazily through _persistence_parent_vh. DENY on the inverse side blocks deleting a
     * department while another department still names it as its parent.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_ID")
    @OnDeleteInverse(DeletePolicy.DENY)
    protected Department parent;

    /**
     * Works like parent, through its own holder. A department named as some other department's top
     * department cannot be deleted while that reference exists.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TOP_DEPARTMENT_ID")
    @OnDeleteInverse(DeletePolicy.DENY)
    protected Department topDepartment;

    /**
     * Holds the lazily loaded parent. It is marked transient and XML-transient, so it is neither
     * stored as a column nor written out in XML.
     */
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_parent_vh;

    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_topDepartment_vh;

    public List<ContractType> getContractTypes() {
        return (List<ContractType>) (List) _persistence_get_contractTypes();
    }

    /**
     * Because prev and the new value are both read through getContractTypes, passing the same list
     * again fires no event. Whether a different list with equal contents fires one is decided by
     * InstanceUtils.propertyValueEquals.
     */
    public void setContractTypes(List<ContractType> contractTypes) {
        List prev = getContractTypes();
        _persistence_set_contractTypes(contractTypes);

        Object unused = null;
        List _persistence_newValue = getContractTypes();
        if (! InstanceUtils.propertyValueEquals(prev, _persistence_newValue)) {
          ((AbstractInstance) this).propertyChanged("contractTypes", prev, _persistence_newValue);
        }

    }

    public List<OperationType> getOperationTypes() {
        return (List<OperationType>) (List) _persistence_get_operationTypes();
    }

    public void setOperationTypes(List<OperationType> operationTypes) {
        List prev = getOperationTypes();
        _persistence_set_operationTypes(operationTypes);

        Object unused = null;
        List _persistence_newValue = getOperationTypes();
        if (! InstanceUtils.propertyValueEquals(prev, _persistence_newValue)) {
          ((AbstractInstance) this).propertyChanged("operationTypes", prev, _persistence_newValue);
        }

    }

    public List<PackageType> getPackageTypes() {
        return (List<PackageType>) (List) _persistence_get_packageTypes();
    }

    public void setPackageTypes(List<PackageType> packageTypes) {
        List prev = getPackageTypes();
        _persistence_set_packageTypes(packageTypes);

        Object unused = null;
        List _persistence_newValue = getPackageTypes();
        if (! InstanceUtils.propertyValueEquals(prev, _persistence_newValue)) {
          ((AbstractInstance) this).propertyChanged("packageTypes", prev, _persistence_newValue);
        }

    }

    public Department getTopDepartment() {
        return (Department) _persistence_get_topDepartment();
    }

    /**
     * Reading prev goes through the holder, so a lazy top department is loaded first and the event
     * carries the real former value rather than an unloaded null.
     */
    public void setTopDepartment(Department topDepartment) {
        Department prev = getTopDepartment();
        _persistence_set_topDepartment(topDepartment);

        Object unused = null;
        Department _persistence_newValue = getTopDepartment();
        if (! InstanceUtils.propertyValueEquals(prev, _persistence_newValue)) {
          ((AbstractInstance) this).propertyChanged("topDepartment", prev, _persistence_newValue);
        }

    }

    public Department getParent() {
        return (Department) _persistence_get_parent();
    }

    /**
     * As with setTopDepartment, prev is read through the holder so that the event reports the
     * loaded former parent.
     */
    public void setParent(Department parent) {
        Department prev = getParent();
        _persistence_set_parent(parent);

        Object unused = null;
        Department _persistence_newValue = getParent();
        if (! InstanceUtils.propertyValueEquals(prev, _persistence_newValue)) {
          ((AbstractInstance) this).propertyChanged("parent", prev, _persistence_newValue);
        }

    }

    public String getCode() {
        return (String) _persistence_get_code();
    }

    public void setCode(String code) {
        String prev = getCode();
        _persistence_set_code(code);

        Object unused = null;
        String _persistence_newValue = getCode();
        if (! InstanceUtils.propertyValueEquals(prev, _persistence_newValue)) {
          ((AbstractInstance) this).propertyChanged("code", prev, _persistence_newValue);
        }

    }

    public String getName() {
        return (String) _persistence_get_name();
    }

    /**
     * Example: with name A, setName("B") fires propertyChanged("name", "A", "B"). Calling
     * setName("B") a second time fires nothing, since prev already equals the new value.
     */
    public void setName(String name) {
        String prev = getName();
        _persistence_set_name(name);

        Object unused = null;
        String _persistence_newValue = getName();
        if (! InstanceUtils.propertyValueEquals(prev, _persistence_newValue)) {
          ((AbstractInstance) this).propertyChanged("name", prev, _persistence_newValue);
        }

    }

    /**
     * Gives the copy its own clones of both value holders, so loading or setting a reference on
     * the copy does not reach the source's holders. It then clears the listener, fetch group,
     * session and primary key, so the copy does not report changes to, or share identity with, the
     * source.
     */
    @Override
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
		if (this._persistence_parent_vh != null) {
            this._persistence_parent_vh = (WeavedAttributeValueHolderInterface)this._persistence_parent_vh.clone();
        }
		if (this._persistence_topDepartment_vh != null) {
            this._persistence_topDepartment_vh = (WeavedAttributeValueHolderInterface)this._persistence_topDepartment_vh.clone();
        }
        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    /**
     * Ignores its argument and returns a fresh empty Department for the persistence layer to fill
     * in.
     */
    public Object _persistence_new(PersistenceObject parent) {
      return new ru.elroro.ecm.eademo.entity.Department();
    }

    /**
     * Names are matched with ==, so only the identical String instance of each attribute name is
     * recognised; any other name, including inherited attributes, goes to the superclass. The raw
     * field is returned with no fetch check and without reading the holder, so a reference that
     * has not been loaded can come back null.
     */
    @Override
    public Object _persistence_get(String attribute) {
        if( attribute == "parent") {
            return parent;
        }
         if( attribute == "code") {
            return code;
        }
         if( attribute == "operationTypes") {
            return operationTypes;
        }
         if( attribute == "topDepartment") {
            return topDepartment;
        }
         if( attribute == "packageTypes") {
            return packageTypes;
        }
         if( attribute == "name") {
            return name;
        }
         if( attribute == "contractTypes") {
            return contractTypes;
        }
         
        return super._persistence_get(attribute);
    }

    /**
     * Writes the raw field only: there is no fetch check and no change event, and the parent and
     * topDepartment holders are left untouched.
     */
    @Override
    public void _persistence_set(String attribute, Object value) {
        if( attribute == "parent") {
            this.parent = (ru.elroro.ecm.eademo.entity.Department) value;

            return;
        }
         if( attribute == "code") {
            this.code = (java.lang.String) value;

            return;
        }
         if( attribute == "operationTypes") {
            this.operationTypes = (List<OperationType>) value;

            return;
        }
         if( attribute == "topDepartment") {
            this.topDepartment = (ru.elroro.ecm.eademo.entity.Department) value;

            return;
        }
         if( attribute == "packageTypes") {
            this.packageTypes = (List<PackageType>) value;

            return;
        }
         if( attribute == "name") {
            this.name = (java.lang.String) value;

            return;
        }
         if( attribute == "contractTypes") {
            this.contractTypes = (List<ContractType>) value;

            return;
        }
         
        super._persistence_set(attribute, value);

    }

    /**
     * Creates the holder on first use from whatever the field holds at that moment. It is flagged
     * as newly created so that _persistence_get_parent_vh knows to bring it in line with the
     * field.
     */
    protected void _persistence_initialize_parent_vh() {
        if (this._persistence_parent_vh == null) {
            this._persistence_parent_vh = new org.eclipse.persistence.indirection.ValueHolder(this.parent);

            this._persistence_parent_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    /**
     * Before returning the holder, passes the current parent through _persistence_set_parent
     * whenever the holder is coordinated or newly created and the two differ by reference.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_parent_vh() {
        _persistence_initialize_parent_vh();
		if (this._persistence_parent_vh.isCoordinatedWithProperty() || this._persistence_parent_vh.isNewlyWeavedValueHolder()) {
            Object valueFromObject = _persistence_get_parent();
            if (valueFromObject != this._persistence_parent_vh.getValue()){
                _persistence_set_parent((ru.elroro.ecm.eademo.entity.Department) valueFromObject);
            }
        }

        return this._persistence_parent_vh;
    }

    /**
     * Installs a holder supplied by the persistence layer. If that holder already has its value,
     * field and holder are aligned through the setter; otherwise parent is cleared, so the next
     * read loads it through the holder.
     */
    protected void _persistence_set_parent_vh(WeavedAttributeValueHolderInterface value_vh) {
    
    	this._persistence_parent_vh = value_vh;

        if (value_vh.isInstantiated()) {
                Object valueFromObject = _persistence_get_parent();
                if (valueFromObject != value_vh.getValue()){
                    _persistence_set_parent((ru.elroro.ecm.eademo.entity.Department) value_vh.getValue());
                }            
        } else {
            this.parent = null;
        }
    }

    /**
     * Every read copies the holder's value into the field, so the field acts as a cache, and the
     * first call can trigger loading of a lazy parent.
     */
    protected ru.elroro.ecm.eademo.entity.Department _persistence_get_parent() {
        _persistence_checkFetched("parent");
        _persistence_initialize_parent_vh();
        this.parent = (ru.elroro.ecm.eademo.entity.Department) this._persistence_parent_vh.getValue();

        return this.parent;
    }

    /**
     * Reads the current value from the holder first, so the change event reports the loaded old
     * parent. It then updates the field and the holder together, so later reads through either one
     * agree.
     */
    protected void _persistence_set_parent( ru.elroro.ecm.eademo.entity.Department value) {
        _persistence_checkFetchedForSet("parent");
        _persistence_initialize_parent_vh();
        this.parent = (ru.elroro.ecm.eademo.entity.Department) this._persistence_parent_vh.getValue();

        _persistence_propertyChange("parent", this.parent, value);
        this.parent = value;
        this._persistence_parent_vh.setValue(value);
    }

    protected java.lang.String _persistence_get_code() {
        _persistence_checkFetched("code");
        return this.code;
    }

    /**
     * Scalar attributes have no holder, so the fetch check, the change event and the assignment
     * happen directly in that order, and the event still sees the old value.
     */
    protected void _persistence_set_code( java.lang.String value) {
        _persistence_checkFetchedForSet("code");
        _persistence_propertyChange("code", this.code, value);
        this.code = value;
    }

    protected List _persistence_get_operationTypes() {
        _persistence_checkFetched("operationTypes");
        return this.operationTypes;
    }

    protected void _persistence_set_operationTypes( List value) {
        _persistence_checkFetchedForSet("operationTypes");
        _persistence_propertyChange("operationTypes", this.operationTypes, value);
        this.operationTypes = value;
    }

    /**
     * Same role as the parent holder initialiser, for topDepartment.
     */
    protected void _persistence_initialize_topDepartment_vh() {
        if (this._persistence_topDepartment_vh == null) {
            this._persistence_topDepartment_vh = new org.eclipse.persistence.indirection.ValueHolder(this.topDepartment);

            this._persistence_topDepartment_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    protected WeavedAttributeValueHolderInterface _persistence_get_topDepartment_vh() {
        _persistence_initialize_topDepartment_vh();
		if (this._persistence_topDepartment_vh.isCoordinatedWithProperty() || this._persistence_topDepartment_vh.isNewlyWeavedValueHolder()) {
            Object valueFromObject = _persistence_get_topDepartment();
            if (valueFromObject != this._persistence_topDepartment_vh.getValue()){
                _persistence_set_topDepartment((ru.elroro.ecm.eademo.entity.Department) valueFromObject);
            }
        }

        return this._persistence_topDepartment_vh;
    }

    /**
     * Same as _persistence_set_parent_vh: an already loaded holder is synced through the setter,
     * otherwise topDepartment is cleared so the holder supplies it later.
     */
    protected void _persistence_set_topDepartment_vh(WeavedAttributeValueHolderInterface value_vh) {
    
    	this._persistence_topDepartment_vh = value_vh;

        if (value_vh.isInstantiated()) {
                Object valueFromObject = _persistence_get_topDepartment();
                if (valueFromObject != value_vh.getValue()){
                    _persistence_set_topDepartment((ru.elroro.ecm.eademo.entity.Department) value_vh.getValue());
                }            
        } else {
            this.topDepartment = null;
        }
    }

    protected ru.elroro.ecm.eademo.entity.Department _persistence_get_topDepartment() {
        _persistence_checkFetched("topDepartment");
        _persistence_initialize_topDepartment_vh();
        this.topDepartment = (ru.elroro.ecm.eademo.entity.Department) this._persistence_topDepartment_vh.getValue();

        return this.topDepartment;
    }

    /**
     * Old value comes from the holder before the event fires, then field and holder are both set
     * to the new department.
     */
    protected void _persistence_set_topDepartment( ru.elroro.ecm.eademo.entity.Department value) {
        _persistence_checkFetchedForSet("topDepartment");
        _persistence_initialize_topDepartment_vh();
        this.topDepartment = (ru.elroro.ecm.eademo.entity.Department) this._persistence_topDepartment_vh.getValue();

        _persistence_propertyChange("topDepartment", this.topDepartment, value);
        this.topDepartment = value;
        this._persistence_topDepartment_vh.setValue(value);
    }

    protected List _persistence_get_packageTypes() {
        _persistence_checkFetched("packageTypes");
        return this.packageTypes;
    }

    protected void _persistence_set_packageTypes( List value) {
        _persistence_checkFetchedForSet("packageTypes");
        _persistence_propertyChange("packageTypes", this.packageTypes, value);
        this.packageTypes = value;
    }

    protected java.lang.String _persistence_get_name() {
        _persistence_checkFetched("name");
        return this.name;
    }

    protected void _persistence_set_name( java.lang.String value) {
        _persistence_checkFetchedForSet("name");
        _persistence_propertyChange("name", this.name, value);
        this.name = value;
    }

    protected List _persistence_get_contractTypes() {
        _persistence_checkFetched("contractTypes");
        return this.contractTypes;
    }

    protected void _persistence_set_contractTypes( List value) {
        _persistence_checkFetchedForSet("contractTypes");
        _persistence_propertyChange("contractTypes", this.contractTypes, value);
        this.contractTypes = value;
    }

 }
