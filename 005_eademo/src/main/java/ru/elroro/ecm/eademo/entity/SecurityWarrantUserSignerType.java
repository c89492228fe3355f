/*
 * Maps one row of table EADEMO_SECURITY_WARRANT_SIGNER_TYPES to a Java object with a UUID key, a
 * signer type, a warrant name and id, start and end dates, and employee, department, package,
 * operation and contract type ids. The public getters and setters each delegate to a per-attribute
 * _persistence_get_/_persistence_set_ method. Those methods first check the current fetch group,
 * and on set they notify a property change listener before overwriting the field. Transient fields
 * for the session, cache key, primary key and REST links back the EclipseLink interfaces the class
 * implements. _persistence_get and _persistence_set reach attributes by name without those checks,
 * and cloning is a shallow copy followed by _persistence_post_clone.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.cuba.core.entity.annotation.SystemLevel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.queries.FetchGroupTracker;

/**
 * Every related record is referenced through a plain UUID column rather than a JPA relationship,
 * so this entity carries no joins or lazily loaded associations. Its entity name, not the class
 * name, is the one JPQL queries refer to.
 */
@Table(name = "EADEMO_SECURITY_WARRANT_SIGNER_TYPES")
@Entity(name = "eademo_SecurityWarrantUserSignerType")
@SystemLevel
public class SecurityWarrantUserSignerType implements org.eclipse.persistence.internal.weaving.PersistenceWeavedRest, org.eclipse.persistence.descriptors.changetracking.ChangeTracker, org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups, FetchGroupTracker, org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking, org.eclipse.persistence.internal.weaving.PersistenceWeaved, java.io.Serializable, Cloneable, org.eclipse.persistence.internal.descriptors.PersistenceObject, org.eclipse.persistence.internal.descriptors.PersistenceEntity
 {

    /**
     * Explicit serial version, so Java deserialization compares against this constant instead of a
     * computed default. Changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -6039124170316789901L;

    /**
     * Primary key column ID. getId returns this field through the fetch check, and it is distinct
     * from _persistence_primaryKey, which _persistence_getId returns.
     */
    @Id
    @Column(name = "ID")
    protected java.util.UUID id;

    /**
     * Stored as a bare UUID, so nothing in this class checks that it refers to an existing signer
     * type.
     */
    @Column(name = "SIGNER_TYPE_ID")
    protected java.util.UUID signerTypeId;

    /**
     * Set independently of warrantId, so nothing here keeps the name and the id consistent with
     * each other.
     */
    @Column(name = "WARRANT_NAME")
    protected String warrantName;

    @Column(name = "WARRANT_ID")
    protected java.util.UUID warrantId;

    /**
     * LocalDate holds no time or zone. Nothing in this class checks that startDate precedes
     * endDate or that either date is non-null.
     */
    @Column(name = "START_DATE")
    protected java.time.LocalDate startDate;

    @Column(name = "END_DATE")
    protected java.time.LocalDate endDate;

    /**
     * This column and the four id columns after it follow the same pattern: nullable UUID
     * wrappers, read and written only through the fetch-checked accessors.
     */
    @Column(name = "EMPLOYEE_ID")
    protected java.util.UUID employeeId;

    @Column(name = "DEPARTMENT_ID")
    protected java.util.UUID departmentId;

    @Column(name = "PACKAGE_TYPE_ID")
    protected java.util.UUID packageTypeId;

    @Column(name = "OPERATION_TYPE_ID")
    protected java.util.UUID operationTypeId;

    @Column(name = "CONTRACT_TYPE_ID")
    protected java.util.UUID contractTypeId;

    /**
     * Delegates to _persistence_get_id. When a fetch group that excludes id is set, the
     * unfetched-attribute handling runs before the value is returned.
     */
    public java.util.UUID getId() {
        return _persistence_get_id();
    }
    /**
     * Delegates to _persistence_set_id, which notifies any registered listener before it stores
     * the new key.
     */
    public void setId(java.util.UUID id) {
        _persistence_set_id(id);
    }
    public java.util.UUID getSignerTypeId() {
        return _persistence_get_signerTypeId();
    }
    public void setSignerTypeId(java.util.UUID signerTypeId) {
        _persistence_set_signerTypeId(signerTypeId);
    }
    public String getWarrantName() {
        return _persistence_get_warrantName();
    }
    public void setWarrantName(String warrantName) {
        _persistence_set_warrantName(warrantName);
    }
    public java.util.UUID getWarrantId() {
        return _persistence_get_warrantId();
    }
    public void setWarrantId(java.util.UUID warrantId) {
        _persistence_set_warrantId(warrantId);
    }
    /**
     * LocalDate is immutable, so a caller cannot alter the entity through the returned value.
     */
    public java.time.LocalDate getStartDate() {
        return _persistence_get_startDate();
    }
    /**
     * A change event fires whenever the new instance differs by reference from the old one, even
     * if both hold the same date.
     */
    public void setStartDate(java.time.LocalDate startDate) {
        _persistence_set_startDate(startDate);
    }
    public java.time.LocalDate getEndDate() {
        return _persistence_get_endDate();
    }
    public void setEndDate(java.time.LocalDate endDate) {
        _persistence_set_endDate(endDate);
    }
    public java.util.UUID getEmployeeId() {
        return _persistence_get_employeeId();
    }
    public void setEmployeeId(java.util.UUID employeeId) {
        _persistence_set_employeeId(employeeId);
    }
    public java.util.UUID getDepartmentId() {
        return _persistence_get_departmentId();
    }
    public void setDepartmentId(java.util.UUID departmentId) {
        _persistence_set_departmentId(departmentId);
    }
    public java.util.UUID getPackageTypeId() {
        return _persistence_get_packageTypeId();
    }
    public void setPackageTypeId(java.util.UUID packageTypeId) {
        _persistence_set_packageTypeId(packageTypeId);
    }
    public java.util.UUID getOperationTypeId() {
        return _persistence_get_operationTypeId();
    }
    public void setOperationTypeId(java.util.UUID operationTypeId) {
        _persistence_set_operationTypeId(operationTypeId);
    }
    public java.util.UUID getContractTypeId() {
        return _persistence_get_contractTypeId();
    }
    public void setContractTypeId(java.util.UUID contractTypeId) {
        _persistence_set_contractTypeId(contractTypeId);
    }
    /**
     * PersistenceWeaved method.
     * Resets the listener, fetch group, session and primary key after cloning.
     */
    public Object _persistence_post_clone() {
            // Clearing the listener stops the copy from reporting its changes to whatever listener
            // the original had.
            this._persistence_listener = null;
            // With no fetch group, every attribute of the copy counts as fetched, because
            // _persistence_isAttributeFetched treats null as fully loaded.
            this._persistence_fetchGroup = null;
            // Session and primary key are cleared so the copy is not tied to the original's
            // session or key.
            this._persistence_session = null;
            this._persistence_primaryKey = null;
            // Returns the instance it was called on, not a further copy.
            return this;
    }
    /**
     * PersistenceWeaved method.
     */
    @Override
    public Object _persistence_shallow_clone() {
            try {
                    // Object.clone copies every field shallowly, including the listener, session
                    // and keys that _persistence_post_clone later clears. The class implements
                    // Cloneable, so CloneNotSupportedException does not arise here.
                    return super.clone();
            } catch (Throwable throwable) {
                    // Any throwable is rethrown unchanged. The throw keyword only gives the method
                    // a terminating statement, since sneakyThrow never returns normally.
                    throw sneakyThrow(throwable);
            }
    }
    /**
     * PersistenceWeaved method.
     */
    @Override
    public Object _persistence_getId() {
            // Returns the key object held for persistence, not the id field. It is null before
            // _persistence_setId is called and after post-clone.
            return this._persistence_primaryKey;
    }
    /**
     * PersistenceWeaved method.
     */
    @Override
    public void _persistence_setId(Object id) {
            // Stores the key object without touching the id field and without firing a change
            // event.
            this._persistence_primaryKey = id;
    }
    /**
     * PersistenceWeaved method.
     */
    @Override
    public org.eclipse.persistence.internal.identitymaps.CacheKey _persistence_getCacheKey() {
            // Held only for the persistence layer; no other method in this class reads it.
            return this._persistence_cacheKey;
    }
    /**
     * PersistenceWeaved method.
     */
    @Override
    public void _persistence_setCacheKey(org.eclipse.persistence.internal.identitymaps.CacheKey cacheKey) {
            this._persistence_cacheKey = cacheKey;
    }
    /**
     * PersistenceWeaved method.
     */
    @Override
    public Object _persistence_new(org.eclipse.persistence.internal.descriptors.PersistenceObject parent) {
            // Ignores parent and returns a fresh instance whose attributes and bookkeeping fields
            // are all null or false.
            return new SecurityWarrantUserSignerType();
    }
    /**
     * PersistenceWeaved method.
     * Reads a field by its attribute name.
     */
    @Override
    public Object _persistence_get(String name) {
            // Names are compared with ==, so a name matches only when it is the same String
            // instance as the literal, such as another interned literal. The field is returned
            // directly, skipping the fetch check.
            if (name == "id") {
                    return this.id;
            }
            if (name == "signerTypeId") {
                    return this.signerTypeId;
            }
            if (name == "warrantName") {
                    return this.warrantName;
            }
            if (name == "warrantId") {
                    return this.warrantId;
            }
            if (name == "startDate") {
                    return this.startDate;
            }
            if (name == "endDate") {
                    return this.endDate;
            }
            if (name == "employeeId") {
                    return this.employeeId;
            }
            if (name == "departmentId") {
                    return this.departmentId;
            }
            if (name == "packageTypeId") {
                    return this.packageTypeId;
            }
            if (name == "operationTypeId") {
                    return this.operationTypeId;
            }
            if (name == "contractTypeId") {
                    return this.contractTypeId;
            }
            // An unknown name, or null, yields null, which cannot be told apart from an attribute
            // whose value is null.
            return null;
    }
    /**
     * PersistenceWeaved method.
     * Writes a field by its attribute name.
     */
    @Override
    public void _persistence_set(String name, Object value) {
            // Writes the field directly, with no fetch check and no change event, unlike the
            // public setters. A value of the wrong type fails the cast with ClassCastException.
            if (name == "id") {
                    this.id = (java.util.UUID)value;
                    return;
            }
            if (name == "signerTypeId") {
                    this.signerTypeId = (java.util.UUID)value;
                    return;
            }
            if (name == "warrantName") {
                    this.warrantName = (String)value;
                    return;
            }
            if (name == "warrantId") {
                    this.warrantId = (java.util.UUID)value;
                    return;
            }
            if (name == "startDate") {
                    this.startDate = (java.time.LocalDate)value;
                    return;
            }
            if (name == "endDate") {
                    this.endDate = (java.time.LocalDate)value;
                    return;
            }
            if (name == "employeeId") {
                    this.employeeId = (java.util.UUID)value;
                    return;
            }
            if (name == "departmentId") {
                    this.departmentId = (java.util.UUID)value;
                    return;
            }
            if (name == "packageTypeId") {
                    this.packageTypeId = (java.util.UUID)value;
                    return;
            }
            if (name == "operationTypeId") {
                    this.operationTypeId = (java.util.UUID)value;
                    return;
            }
            // A name that matches none of the eleven branches is ignored silently and leaves the
            // entity unchanged.
            if (name == "contractTypeId") {
                    this.contractTypeId = (java.util.UUID)value;
                    return;
            }
    }
    /**
     * PersistenceWeaved method.
     */
    public java.util.UUID _persistence_get_operationTypeId() {
        // With a fetch group that lacks operationTypeId, the unfetched-attribute handler runs
        // before the read. With no fetch group, the field is returned straight away.
        _persistence_checkFetched("operationTypeId");
        return this.operationTypeId;
    }
    /**
     * PersistenceWeaved method.
     */
    public void _persistence_set_operationTypeId(java.util.UUID operationTypeId) {
        // The order matters: fetch check first, then the event built with the still-unchanged
        // field as the old value, then the assignment. Assigning first would make the old and new
        // values the same reference, and no event would fire.
        _persistence_checkFetchedForSet("operationTypeId");
        _persistence_propertyChange("operationTypeId", this.operationTypeId, operationTypeId);
        this.operationTypeId = operationTypeId;
    }
    /**
     * PersistenceWeaved method.
     */
    public String _persistence_get_warrantName() {
        _persistence_checkFetched("warrantName");
        return this.warrantName;
    }
    /**
     * PersistenceWeaved method.
     */
    public void _persistence_set_warrantName(String warrantName) {
        _persistence_checkFetchedForSet("warrantName");
        // Passing back the same String instance fires nothing, but an equal string built
        // separately still fires an event, because the comparison is by reference.
        _persistence_propertyChange("warrantName", this.warrantName, warrantName);
        this.warrantName = warrantName;
    }
    /**
     * PersistenceWeaved method.
     */
    public java.util.UUID _persistence_get_warrantId() {
        _persistence_checkFetched("warrantId");
        return this.warrantId;
    }
    /**
     * PersistenceWeaved method.
     */
    public void _persistence_set_warrantId(java.util.UUID warrantId) {
        _persistence_checkFetchedForSet("warrantId");
        _persistence_propertyChange("warrantId", this.warrantId, warrantId);
        this.warrantId = warrantId;
    }
    /**
     * PersistenceWeaved method.
     */
    public java.time.LocalDate _persistence_get_endDate() {
        _persistence_checkFetched("endDate");
        return this.endDate;
    }
    /**
     * PersistenceWeaved method.
     */
    public void _persistence_set_endDate(java.time.LocalDate endDate) {
        _persistence_checkFetchedForSet("endDate");
        _persistence_propertyChange("endDate", this.endDate, endDate);
        this.endDate = endDate;
    }
    /**
     * PersistenceWeaved method.
     */
    public java.util.UUID _persistence_get_departmentId() {
        _persistence_checkFetched("departmentId");
        return this.departmentId;
    }
    /**
     * PersistenceWeaved method.
     */
    public void _persistence_set_departmentId(java.util.UUID departmentId) {
        _persistence_checkFetchedForSet("departmentId");
        _persistence_propertyChange("departmentId", this.departmentId, departmentId);
        this.departmentId = departmentId;
    }
    /**
     * PersistenceWeaved method.
     */
    public java.util.UUID _persistence_get_employeeId() {
        _persistence_checkFetched("employeeId");
        return this.employeeId;
    }
    /**
     * PersistenceWeaved method.
     */
    public void _persistence_set_employeeId(java.util.UUID employeeId) {
        _persistence_checkFetchedForSet("employeeId");
        _persistence_propertyChange("employeeId", this.employeeId, employeeId);
        this.employeeId = employeeId;
    }
    /**
     * PersistenceWeaved method.
     */
    public java.util.UUID _persistence_get_id() {
        _persistence_checkFetched("id");
        return this.id;
    }
    /**
     * PersistenceWeaved method.
     */
    public void _persistence_set_id(java.util.UUID id) {
        _persistence_checkFetchedForSet("id");
        // Changing the id fires an event like any other attribute but leaves
        // _persistence_primaryKey as it was.
        _persistence_propertyChange("id", this.id, id);
        this.id = id;
    }
    /**
     * PersistenceWeaved method.
     */
    public java.util.UUID _persistence_get_packageTypeId() {
        _persistence_checkFetched("packageTypeId");
        return this.packageTypeId;
    }
    /**
     * PersistenceWeaved method.
     */
    public void _persistence_set_packageTypeId(java.util.UUID packageTypeId) {
        _persistence_checkFetchedForSet("packageTypeId");
        _persistence_propertyChange("packageTypeId", this.packageTypeId, packageTypeId);
        this.packageTypeId = packageTypeId;
    }
    /**
     * PersistenceWeaved method.
     */
    public java.time.LocalDate _persistence_get_startDate() {
        _persistence_checkFetched("startDate");
        return this.startDate;
    }
    /**
     * PersistenceWeaved method.
     */
    public void _persistence_set_startDate(java.time.LocalDate startDate) {
        _persistence_checkFetchedForSet("startDate");
        _persistence_propertyChange("startDate", this.startDate, startDate);
        this.startDate = startDate;
    }
    /**
     * PersistenceWeaved method.
     */
    public java.util.UUID _persistence_get_contractTypeId() {
        _persistence_checkFetched("contractTypeId");
        return this.contractTypeId;
    }
    /**
     * PersistenceWeaved method.
     */
    public void _persistence_set_contractTypeId(java.util.UUID contractTypeId) {
        _persistence_checkFetchedForSet("contractTypeId");
        _persistence_propertyChange("contractTypeId", this.contractTypeId, contractTypeId);
        this.contractTypeId = contractTypeId;
    }
    /**
     * PersistenceWeaved method.
     */
    public java.util.UUID _persistence_get_signerTypeId() {
        _persistence_checkFetched("signerTypeId");
        return this.signerTypeId;
    }
    /**
     * PersistenceWeaved method.
     */
    public void _persistence_set_signerTypeId(java.util.UUID signerTypeId) {
        _persistence_checkFetchedForSet("signerTypeId");
        _persistence_propertyChange("signerTypeId", this.signerTypeId, signerTypeId);
        this.signerTypeId = signerTypeId;
    }

    /**
     * Transient, so Java serialization does not write it and it is null after deserialization.
     */
    protected transient Object _persistence_primaryKey;

    /**
     * Set only through _persistence_setCacheKey and likewise transient.
     */
    protected transient org.eclipse.persistence.internal.identitymaps.CacheKey _persistence_cacheKey;

    /**
     * The listener _persistence_propertyChange notifies. While it is null, setters change fields
     * without emitting any event.
     */
    protected transient java.beans.PropertyChangeListener _persistence_listener;

    /**
     * Marked only as JPA and XML transient, not Java transient. Unlike the other bookkeeping
     * fields, it survives Java serialization while having no column and no XML form.
     */
    @Transient
    @XmlTransient
    protected org.eclipse.persistence.queries.FetchGroup _persistence_fetchGroup;

    /**
     * Stored and returned exactly as given; no method in this class acts on it.
     */
    protected transient boolean _persistence_shouldRefreshFetchGroup;

    protected transient org.eclipse.persistence.sessions.Session _persistence_session;

    /**
     * This list and the href and links fields below back the REST interface methods. Each is
     * stored and returned as the same reference.
     */
    protected transient java.util.List _persistence_relationshipInfo;

    protected transient org.eclipse.persistence.internal.jpa.rs.metadata.model.Link _persistence_href;

    protected transient org.eclipse.persistence.internal.jpa.rs.metadata.model.ItemLinks _persistence_links;
    /**
     * PersistenceWeaved method.
     * Used to get the property change listener for change tracking.
     */
    @Override
    public java.beans.PropertyChangeListener _persistence_getPropertyChangeListener() {
            return this._persistence_listener;
    }
    /**
     * PersistenceWeaved method.
     * Used to set the property change listener for change tracking.
     */
    @Override
    public void _persistence_setPropertyChangeListener(java.beans.PropertyChangeListener listener) {
            this._persistence_listener = listener;
    }
    /**
     * PersistenceWeaved method.
     * Notifies the listener, if any, when the value reference changes.
     */
    public void _persistence_propertyChange(String property, Object oldValue, Object newValue) {
            // Fires only when a listener is set and the two references differ. A change from null
            // to null fires nothing, while null to a value, or one UUID instance to another,
            // always fires with this entity as the event source.
            if (this._persistence_listener != null && oldValue != newValue) {
                    this._persistence_listener.propertyChange(new java.beans.PropertyChangeEvent(this, property, oldValue, newValue));
            }
    }
    /**
     * PersistenceWeaved method.
     * Used to access the persistence session.
     */
    @Override
    public org.eclipse.persistence.sessions.Session _persistence_getSession() {
        return this._persistence_session;
    }
    /**
     * PersistenceWeaved method.
     * Used to set the persistence session.
     */
    @Override
    public void _persistence_setSession(org.eclipse.persistence.sessions.Session session) {
        this._persistence_session = session;
    }
    /**
     * PersistenceWeaved method.
     * Used to access the persistence fetch group.
     */
    @Override
    public org.eclipse.persistence.queries.FetchGroup _persistence_getFetchGroup() {
        return this._persistence_fetchGroup;
    }
    /**
     * PersistenceWeaved method.
     * Used to set the persistence fetch group.
     */
    @Override
    public void _persistence_setFetchGroup(org.eclipse.persistence.queries.FetchGroup _persistence_fetchGroup) {
        this._persistence_fetchGroup = _persistence_fetchGroup;
    }
    /**
     * PersistenceWeaved method.
     * Used to access the persistence shouldRefreshFetchGroup flag.
     */
    @Override
    public boolean _persistence_shouldRefreshFetchGroup() {
        return this._persistence_shouldRefreshFetchGroup;
    }
    /**
     * PersistenceWeaved method.
     * Used to set the persistence shouldRefreshFetchGroup flag.
     */
    @Override
    public void _persistence_setShouldRefreshFetchGroup(boolean _persistence_shouldRefreshFetchGroup) {
        this._persistence_shouldRefreshFetchGroup = _persistence_shouldRefreshFetchGroup;
    }
    /**
     * PersistenceWeaved method.
     */
    @Override
    public void _persistence_resetFetchGroup() {
    }
    /**
     * PersistenceWeaved method.
     * Used to check if an attribute is fetched. If the fetch group is null, all attributes are fetched.
     */
    public boolean _persistence_isAttributeFetched(String attribute) {
        // A null fetch group means the whole object is loaded; otherwise containsAttributeInternal
        // decides. For example, with a group holding only id and warrantName, warrantName yields
        // true and endDate yields false.
        return this._persistence_fetchGroup == null || this._persistence_fetchGroup.containsAttributeInternal(attribute);
    }
    /**
     * PersistenceWeaved method.
     * Handles reading an attribute that has not been fetched.
     */
    public void _persistence_checkFetched(String attribute){
        if (!_persistence_isAttributeFetched(attribute)){
            // For an attribute outside the fetch group, passes this entity and the attribute name
            // to EntityManagerImpl.processUnfetchedAttribute before the getter reads the field.
            org.eclipse.persistence.internal.jpa.EntityManagerImpl.processUnfetchedAttribute((FetchGroupTracker)this, attribute);
        }
    }
    /**
     * PersistenceWeaved method.
     * Handles setting an attribute that has not been fetched.
     */
    public void _persistence_checkFetchedForSet(String attribute){
        if (!_persistence_isAttributeFetched(attribute)){
            // The same test for writes, but handed to processUnfetchedAttributeForSet; it runs
            // before the setter builds its change event.
            org.eclipse.persistence.internal.jpa.EntityManagerImpl.processUnfetchedAttributeForSet((FetchGroupTracker)this, attribute);
        }
    }
    /**
     * PersistenceWeavedRest method.
     */
    @Override
    public java.util.List _persistence_getRelationships() {
            // Returns the stored list reference itself, so a caller's changes to it are visible
            // through this entity.
            return this._persistence_relationshipInfo;
    }
    /**
     * PersistenceWeavedRest method.
     */
    @Override
    public void _persistence_setRelationships(java.util.List relationships) {
            this._persistence_relationshipInfo = relationships;
    }
    /**
     * PersistenceWeavedRest method.
     */
    @Override
    public org.eclipse.persistence.internal.jpa.rs.metadata.model.Link _persistence_getHref() {
            return this._persistence_href;
    }
    /**
     * PersistenceWeavedRest method.
     */
    @Override
    public void _persistence_setHref(org.eclipse.persistence.internal.jpa.rs.metadata.model.Link link) {
            this._persistence_href = link;
    }
    /**
     * PersistenceWeavedRest method.
     */
    @Override
    public org.eclipse.persistence.internal.jpa.rs.metadata.model.ItemLinks _persistence_getLinks() {
            return this._persistence_links;
    }
    /**
     * PersistenceWeavedRest method.
     */
    @Override
    public void _persistence_setLinks(org.eclipse.persistence.internal.jpa.rs.metadata.model.ItemLinks itemLinks) {
            this._persistence_links = itemLinks;
    }
    /**
     * Rethrows the given throwable without wrapping it, even when it is checked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the throwable propagates
        // unchanged. At the call site T is inferred as RuntimeException, which lets checked
        // exceptions escape without a throws clause.
        throw (T) thrown;
    }
}
