/*
 * Maps one row of the EADEMO_SECURITY_WARRANT_ROLES table to an EclipseLink JPA entity with eleven
 * columns: a UUID key, role and warrant names, a warrant id, a start and end date, and employee,
 * department, package type, operation type and contract type ids. The public getters and setters
 * don't touch fields directly. They call _persistence_get_ and _persistence_set_ methods, which
 * first check the attribute against the current fetch group. Setters then report the old and new
 * value to any change listener before assigning. The name-keyed _persistence_get and
 * _persistence_set skip both steps. The remaining methods only hold per-instance provider state:
 * session, cache key, primary key object, fetch group and REST links.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.cuba.core.entity.annotation.SystemLevel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.descriptors.changetracking.ChangeTracker;
import org.eclipse.persistence.internal.descriptors.PersistenceEntity;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.identitymaps.CacheKey;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.jpa.rs.metadata.model.ItemLinks;
import org.eclipse.persistence.internal.jpa.rs.metadata.model.Link;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedRest;
import org.eclipse.persistence.queries.FetchGroup;
import org.eclipse.persistence.queries.FetchGroupTracker;
import org.eclipse.persistence.sessions.Session;

@Entity(name = "eademo_SecurityWarrantUserRole")
@Table(name = "EADEMO_SECURITY_WARRANT_ROLES")
@SystemLevel
public class SecurityWarrantUserRole implements PersistenceEntity, FetchGroupTracker, PersistenceWeavedRest, PersistenceWeavedChangeTracking, ChangeTracker, Serializable, PersistenceWeavedFetchGroups, Cloneable, PersistenceWeaved, PersistenceObject {
    /**
     * Reads go through _persistence_get_id, so an attribute outside the current fetch group is
     * passed to EntityManagerImpl.processUnfetchedAttribute before its field is returned; every
     * public getter below works the same way.
     */
    public UUID getId() {
        return _persistence_get_id();
    }

    /**
     * Writes go through _persistence_set_id, so the fetch check runs and the change listener is
     * told the old value before it is overwritten; every public setter below works the same way.
     */
    public void setId(UUID id) {
        _persistence_set_id(id);
    }

    public String getRoleName() {
        return _persistence_get_roleName();
    }

    public void setRoleName(String roleName) {
        _persistence_set_roleName(roleName);
    }

    public String getWarrantName() {
        return _persistence_get_warrantName();
    }

    public void setWarrantName(String warrantName) {
        _persistence_set_warrantName(warrantName);
    }

    public UUID getWarrantId() {
        return _persistence_get_warrantId();
    }

    public void setWarrantId(UUID warrantId) {
        _persistence_set_warrantId(warrantId);
    }

    public LocalDate getStartDate() {
        return _persistence_get_startDate();
    }

    public void setStartDate(LocalDate startDate) {
        _persistence_set_startDate(startDate);
    }

    public LocalDate getEndDate() {
        return _persistence_get_endDate();
    }

    public void setEndDate(LocalDate endDate) {
        _persistence_set_endDate(endDate);
    }

    public UUID getEmployeeId() {
        return _persistence_get_employeeId();
    }

    public void setEmployeeId(UUID employeeId) {
        _persistence_set_employeeId(employeeId);
    }

    public UUID getDepartmentId() {
        return _persistence_get_departmentId();
    }

    public void setDepartmentId(UUID departmentId) {
        _persistence_set_departmentId(departmentId);
    }

    public UUID getPackageTypeId() {
        return _persistence_get_packageTypeId();
    }

    public void setPackageTypeId(UUID packageTypeId) {
        _persistence_set_packageTypeId(packageTypeId);
    }

    public UUID getOperationTypeId() {
        return _persistence_get_operationTypeId();
    }

    public void setOperationTypeId(UUID operationTypeId) {
        _persistence_set_operationTypeId(operationTypeId);
    }

    public UUID getContractTypeId() {
        return _persistence_get_contractTypeId();
    }

    public void setContractTypeId(UUID contractTypeId) {
        _persistence_set_contractTypeId(contractTypeId);
    }

    /**
     * The _persistence_ fields below marked transient are dropped by Java serialization, so a
     * deserialized instance starts with no session, listener, cache key, primary key object or
     * links.
     */
    private static final long serialVersionUID = -7856039594895853761L;

    /**
     * The mapped identifier column, kept apart from _persistence_primaryKey, which holds the key
     * object set through _persistence_setId.
     */
    @Id
    @Column(name = "ID")
    protected UUID id;
    @Column(name = "ROLE_NAME")
    protected String roleName;
    @Column(name = "WARRANT_NAME")
    protected String warrantName;
    @Column(name = "WARRANT_ID")
    protected UUID warrantId;
    @Column(name = "START_DATE")
    protected LocalDate startDate;
    @Column(name = "END_DATE")
    protected LocalDate endDate;
    @Column(name = "EMPLOYEE_ID")
    protected UUID employeeId;
    @Column(name = "DEPARTMENT_ID")
    protected UUID departmentId;
    @Column(name = "PACKAGE_TYPE_ID")
    protected UUID packageTypeId;
    @Column(name = "OPERATION_TYPE_ID")
    protected UUID operationTypeId;
    @Column(name = "CONTRACT_TYPE_ID")
    protected UUID contractTypeId;
    protected transient Object _persistence_primaryKey;
    protected transient CacheKey _persistence_cacheKey;
    protected transient PropertyChangeListener _persistence_listener;
    @Transient
    @XmlTransient
    protected FetchGroup _persistence_fetchGroup;
    protected transient boolean _persistence_shouldRefreshFetchGroup;
    protected transient Session _persistence_session;
    protected transient List _persistence_relationshipInfo;
    protected transient Link _persistence_href;
    protected transient ItemLinks _persistence_links;

    /**
     * Meant for a copy from _persistence_shallow_clone: it drops the listener, fetch group,
     * session and primary key object so the copy neither reports changes to nor loads through the
     * original's context. The cache key, links, relationship list and refresh flag stay shared.
     */
    public Object _persistence_post_clone() {
        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    /**
     * Object.clone copies every field by reference, the transient ones included. Any throwable it
     * raises leaves unchecked through rethrow.
     */
    public Object _persistence_shallow_clone() {
        try {
            return super.clone();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the stored key object, not the id column. It is null on a new instance and again
     * after _persistence_post_clone until _persistence_setId is called.
     */
    public Object _persistence_getId() {
        return this._persistence_primaryKey;
    }

    public void _persistence_setId(Object primaryKey) {
        this._persistence_primaryKey = primaryKey;
    }

    /**
     * The cache key survives _persistence_post_clone, so a clone keeps pointing at the original's
     * entry until it is reset here.
     */
    public CacheKey _persistence_getCacheKey() {
        return this._persistence_cacheKey;
    }

    public void _persistence_setCacheKey(CacheKey cacheKey) {
        this._persistence_cacheKey = cacheKey;
    }

    /**
     * Ignores its argument and returns an empty instance with a null fetch group, so every
     * attribute of the new object counts as fetched.
     */
    public Object _persistence_new(PersistenceObject clone) {
        return new SecurityWarrantUserRole();
    }

    /**
     * Returns a field by attribute name with no fetch check. Names are compared with ==, by String
     * reference. Only the identical instance, such as the interned literal "roleName", selects a
     * field; an unknown or non-identical name yields null.
     */
    public Object _persistence_get(String itemName) {
        return itemName == "operationTypeId" ? this.operationTypeId : (itemName == "warrantName" ? this.warrantName : (itemName == "warrantId" ? this.warrantId : (itemName == "endDate" ? this.endDate : (itemName == "departmentId" ? this.departmentId : (itemName == "roleName" ? this.roleName : (itemName == "employeeId" ? this.employeeId : (itemName == "id" ? this.id : (itemName == "packageTypeId" ? this.packageTypeId : (itemName == "startDate" ? this.startDate : (itemName == "contractTypeId" ? this.contractTypeId : null))))))))));
    }

    /**
     * Writes a field by name with no fetch check and no change event. The value is cast to the
     * field's type, so passing a String for "startDate" throws ClassCastException. A name matching
     * no branch, under the same reference comparison as _persistence_get, changes nothing.
     */
    public void _persistence_set(String itemName, Object value) {
        if (itemName == "operationTypeId") {
            this.operationTypeId = (UUID) value;
        } else if (itemName == "warrantName") {
            this.warrantName = (String) value;
        } else if (itemName == "warrantId") {
            this.warrantId = (UUID) value;
        } else if (itemName == "endDate") {
            this.endDate = (LocalDate) value;
        } else if (itemName == "departmentId") {
            this.departmentId = (UUID) value;
        } else if (itemName == "roleName") {
            this.roleName = (String) value;
        } else if (itemName == "employeeId") {
            this.employeeId = (UUID) value;
        } else if (itemName == "id") {
            this.id = (UUID) value;
        } else if (itemName == "packageTypeId") {
            this.packageTypeId = (UUID) value;
        } else if (itemName == "startDate") {
            this.startDate = (LocalDate) value;
        } else if (itemName == "contractTypeId") {
            this.contractTypeId = (UUID) value;
        }

    }

    /**
     * The fetch check must come before the read so an attribute left out of a partial load is
     * handled instead of returning its default null.
     */
    public UUID _persistence_get_operationTypeId() {
        this._persistence_checkFetched("operationTypeId");
        return this.operationTypeId;
    }

    /**
     * The order is fetch check, then change event, then assignment. The event is built from the
     * field before it is overwritten; assigning first would report the new value as both old and
     * new.
     */
    public void _persistence_set_operationTypeId(UUID operationTypeId) {
        this._persistence_checkFetchedForSet("operationTypeId");
        this._persistence_propertyChange("operationTypeId", this.operationTypeId, operationTypeId);
        this.operationTypeId = operationTypeId;
    }

    public String _persistence_get_warrantName() {
        this._persistence_checkFetched("warrantName");
        return this.warrantName;
    }

    public void _persistence_set_warrantName(String warrantName) {
        this._persistence_checkFetchedForSet("warrantName");
        this._persistence_propertyChange("warrantName", this.warrantName, warrantName);
        this.warrantName = warrantName;
    }

    public UUID _persistence_get_warrantId() {
        this._persistence_checkFetched("warrantId");
        return this.warrantId;
    }

    public void _persistence_set_warrantId(UUID warrantId) {
        this._persistence_checkFetchedForSet("warrantId");
        this._persistence_propertyChange("warrantId", this.warrantId, warrantId);
        this.warrantId = warrantId;
    }

    public LocalDate _persistence_get_endDate() {
        this._persistence_checkFetched("endDate");
        return this.endDate;
    }

    public void _persistence_set_endDate(LocalDate endDate) {
        this._persistence_checkFetchedForSet("endDate");
        this._persistence_propertyChange("endDate", this.endDate, endDate);
        this.endDate = endDate;
    }

    public UUID _persistence_get_departmentId() {
        this._persistence_checkFetched("departmentId");
        return this.departmentId;
    }

    public void _persistence_set_departmentId(UUID departmentId) {
        this._persistence_checkFetchedForSet("departmentId");
        this._persistence_propertyChange("departmentId", this.departmentId, departmentId);
        this.departmentId = departmentId;
    }

    public String _persistence_get_roleName() {
        this._persistence_checkFetched("roleName");
        return this.roleName;
    }

    public void _persistence_set_roleName(String roleName) {
        this._persistence_checkFetchedForSet("roleName");
        this._persistence_propertyChange("roleName", this.roleName, roleName);
        this.roleName = roleName;
    }

    public UUID _persistence_get_employeeId() {
        this._persistence_checkFetched("employeeId");
        return this.employeeId;
    }

    public void _persistence_set_employeeId(UUID employeeId) {
        this._persistence_checkFetchedForSet("employeeId");
        this._persistence_propertyChange("employeeId", this.employeeId, employeeId);
        this.employeeId = employeeId;
    }

    /**
     * Covers the id column only; _persistence_primaryKey is untouched by this getter and its
     * setter.
     */
    public UUID _persistence_get_id() {
        this._persistence_checkFetched("id");
        return this.id;
    }

    public void _persistence_set_id(UUID id) {
        this._persistence_checkFetchedForSet("id");
        this._persistence_propertyChange("id", this.id, id);
        this.id = id;
    }

    public UUID _persistence_get_packageTypeId() {
        this._persistence_checkFetched("packageTypeId");
        return this.packageTypeId;
    }

    public void _persistence_set_packageTypeId(UUID packageTypeId) {
        this._persistence_checkFetchedForSet("packageTypeId");
        this._persistence_propertyChange("packageTypeId", this.packageTypeId, packageTypeId);
        this.packageTypeId = packageTypeId;
    }

    public LocalDate _persistence_get_startDate() {
        this._persistence_checkFetched("startDate");
        return this.startDate;
    }

    public void _persistence_set_startDate(LocalDate startDate) {
        this._persistence_checkFetchedForSet("startDate");
        this._persistence_propertyChange("startDate", this.startDate, startDate);
        this.startDate = startDate;
    }

    public UUID _persistence_get_contractTypeId() {
        this._persistence_checkFetched("contractTypeId");
        return this.contractTypeId;
    }

    public void _persistence_set_contractTypeId(UUID contractTypeId) {
        this._persistence_checkFetchedForSet("contractTypeId");
        this._persistence_propertyChange("contractTypeId", this.contractTypeId, contractTypeId);
        this.contractTypeId = contractTypeId;
    }

    /**
     * A null listener means _persistence_propertyChange sends nothing, so setters on an instance
     * with no listener only assign.
     */
    public PropertyChangeListener _persistence_getPropertyChangeListener() {
        return this._persistence_listener;
    }

    public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
        this._persistence_listener = listener;
    }

    /**
     * Fires only when a listener is set and the values differ by reference. Setting the same UUID
     * instance again sends nothing, while an equal UUID built separately still sends an event.
     * Going from null to null sends nothing.
     */
    public void _persistence_propertyChange(String property, Object oldObject, Object newObject) {
        if (this._persistence_listener != null && oldObject != newObject) {
            this._persistence_listener.propertyChange(new PropertyChangeEvent(this, property, oldObject, newObject));
        }

    }

    /**
     * Cleared by _persistence_post_clone, so a clone has no session until one is set here.
     */
    public Session _persistence_getSession() {
        return this._persistence_session;
    }

    public void _persistence_setSession(Session session) {
        this._persistence_session = session;
    }

    /**
     * A null group means the whole entity is treated as loaded. A non-null group limits which
     * attributes pass _persistence_isAttributeFetched.
     */
    public FetchGroup _persistence_getFetchGroup() {
        return this._persistence_fetchGroup;
    }

    public void _persistence_setFetchGroup(FetchGroup fetchGroup) {
        this._persistence_fetchGroup = fetchGroup;
    }

    /**
     * Only stored and returned here; nothing in this class reads the flag itself.
     */
    public boolean _persistence_shouldRefreshFetchGroup() {
        return this._persistence_shouldRefreshFetchGroup;
    }

    public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefreshFetchGroup) {
        this._persistence_shouldRefreshFetchGroup = shouldRefreshFetchGroup;
    }

    public void _persistence_resetFetchGroup() {
    }

    /**
     * With a null fetch group every name counts as fetched. Otherwise the group's
     * containsAttributeInternal decides, for example false for "endDate" when only "id" and
     * "roleName" were loaded.
     */
    public boolean _persistence_isAttributeFetched(String attributeName) {
        return this._persistence_fetchGroup == null || this._persistence_fetchGroup.containsAttributeInternal(attributeName);
    }

    /**
     * Runs before each getter reads its field. What processUnfetchedAttribute does with the
     * missing attribute is left to EntityManagerImpl.
     */
    public void _persistence_checkFetched(String attributeName) {
        if (!this._persistence_isAttributeFetched(attributeName)) {
            EntityManagerImpl.processUnfetchedAttribute(this, attributeName);
        }

    }

    /**
     * The write-side counterpart, run before each setter fires its change event, delegating to
     * processUnfetchedAttributeForSet.
     */
    public void _persistence_checkFetchedForSet(String attributeName) {
        if (!this._persistence_isAttributeFetched(attributeName)) {
            EntityManagerImpl.processUnfetchedAttributeForSet(this, attributeName);
        }

    }

    /**
     * A plain holder for the relationship list the provider supplies; this entity maps no
     * relationships of its own.
     */
    public List _persistence_getRelationships() {
        return this._persistence_relationshipInfo;
    }

    public void _persistence_setRelationships(List relationshipInfo) {
        this._persistence_relationshipInfo = relationshipInfo;
    }

    /**
     * The link and item-link fields are only stored and returned for the REST layer; no method
     * here reads them.
     */
    public Link _persistence_getHref() {
        return this._persistence_href;
    }

    public void _persistence_setHref(Link href) {
        this._persistence_href = href;
    }

    public ItemLinks _persistence_getLinks() {
        return this._persistence_links;
    }

    public void _persistence_setLinks(ItemLinks links) {
        this._persistence_links = links;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this cast is not checked at runtime, and a checked throwable such as
        // CloneNotSupportedException leaves without a throws clause. The RuntimeException return
        // type only lets callers write "throw rethrow(thrown)" so their method can end there.
        throw (T) thrown;
    }
}
