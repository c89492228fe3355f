/*
 * Maps one row of EADEMO_DEPARTMENT_HIERARCHY. The row records a department purely by UUIDs, its
 * own id, the department's, its parent's and its top department's, plus a code and an integer
 * level, with no entity references. Having no entity base class, it carries its own EclipseLink
 * bookkeeping (primary key, cache key, change listener, fetch group, session and REST link data)
 * and implements the tracking and fetch-group interfaces over those fields. Public accessors
 * delegate to _persistence_get_ and _persistence_set_ methods, which check that the attribute was
 * fetched and notify the listener before assigning.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.cuba.core.entity.annotation.SystemLevel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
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
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedRest;
import org.eclipse.persistence.queries.FetchGroupTracker;
import org.eclipse.persistence.sessions.Session;

/**
 * The primary key is the row's own id, and nothing in this mapping makes departmentId unique, so
 * several rows may carry the same department.
 */
@Entity(name = "eademo_DepartmentHierarchy")
@Table(name = "EADEMO_DEPARTMENT_HIERARCHY")
@SystemLevel
public class DepartmentHierarchy implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity,
        PersistenceObject, FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker,
        PersistenceWeavedChangeTracking, PersistenceWeavedRest {
    private static final long serialVersionUID = -4486132704826265876L;

    @Id
    @Column(name = "ID")
    protected UUID id;

    @Column(name = "DEPARTMENT_ID")
    protected UUID departmentId;

    @Column(name = "CODE")
    protected String code;

    @Column(name = "PARENT_ID")
    protected UUID parentId;

    /**
     * An Integer rather than an int, so a row may have no level at all (null).
     */
    @Column(name = "LEVEL")
    protected Integer level;

    @Column(name = "TOP_DEPARTMENT_ID")
    protected UUID topDepartmentId;

    public UUID getId() {
        return _persistence_get_id();
    }

    public void setId(UUID id) {
        _persistence_set_id(id);
    }

    public void setLevel(Integer level) {
        _persistence_set_level(level);
    }

    public UUID getDepartmentId() {
        return _persistence_get_departmentId();
    }

    public void setDepartmentId(UUID departmentId) {
        _persistence_set_departmentId(departmentId);
    }

    public String getCode() {
        return (String) _persistence_get_code();
    }

    public void setCode(String code) {
        _persistence_set_code(code);
    }

    public UUID getParentId() {
        return _persistence_get_parentId();
    }

    public void setParentId(UUID parentId) {
        _persistence_set_parentId(parentId);
    }

    public UUID getTopDepartmentId() {
        return _persistence_get_topDepartmentId();
    }

    public void setTopDepartmentId(UUID topDepartmentId) {
        _persistence_set_topDepartmentId(topDepartmentId);
    }

    /**
     * Clears the listener, fetch group, session and primary key on a copy, so it neither reports
     * changes to the source's listener nor shares its identity. The cache key and REST link fields
     * are kept as copied.
     */
    public Object _persistence_post_clone() {
        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    /**
     * Copies the object field by field through Object.clone, which works because the class is
     * Cloneable. Any failure is rethrown unchanged through sneakyThrow, and the throw keyword only
     * closes the method's return path, since sneakyThrow never returns normally.
     */
    public Object _persistence_shallow_clone() {
        try {
            return super.clone();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
      }

    /**
     * Primary key cached for the persistence layer. It is kept apart from the id field and cleared
     * when the entity is cloned.
     */
    public Object _persistence_getId() {
        return this._persistence_primaryKey;
    }

    public void _persistence_setId(Object id) {
        this._persistence_primaryKey = id;
    }

    public org.eclipse.persistence.internal.identitymaps.CacheKey _persistence_getCacheKey() {
        return this._persistence_cacheKey;
    }

    public void _persistence_setCacheKey(org.eclipse.persistence.internal.identitymaps.CacheKey cacheKey) {
        this._persistence_cacheKey = cacheKey;
    }

    public Object _persistence_new(PersistenceObject parent) {
      return new ru.elroro.ecm.eademo.entity.DepartmentHierarchy();
    }

    /**
     * Uses the same == match on identical name instances. An unknown attribute yields null rather
     * than an error.
     */
    public Object _persistence_get(String attribute) {
        if( attribute == "code") {
            return code;
        }
         if( attribute == "level") {
            return level;
        }
         if( attribute == "departmentId") {
            return departmentId;
        }
         if( attribute == "id") {
            return id;
        }
         if( attribute == "topDepartmentId") {
            return topDepartmentId;
        }
         if( attribute == "parentId") {
            return parentId;
        }
         
        return null;
    }

    /**
     * Unknown attributes are silently ignored. Values are cast to the column's type, so passing
     * the wrong type throws ClassCastException.
     */
    public void _persistence_set(String attribute, Object value) {
        if( attribute == "code") {
            this.code = (java.lang.String) value;

            return;
        }
         if( attribute == "level") {
            this.level = (java.lang.Integer) value;

            return;
        }
         if( attribute == "departmentId") {
            this.departmentId = (java.util.UUID) value;

            return;
        }
         if( attribute == "id") {
            this.id = (java.util.UUID) value;

            return;
        }
         if( attribute == "topDepartmentId") {
            this.topDepartmentId = (java.util.UUID) value;

            return;
        }
         if( attribute == "parentId") {
            this.parentId = (java.util.UUID) value;

            return;
        }
         
    }

    public java.lang.String _persistence_get_code() {
        _persistence_checkFetched("code");
        return this.code;
    }

    /**
     * The order matters: the fetch check runs first, then the event fires with the old value
     * before the field is overwritten. The other five setters below follow the same steps.
     */
    public void _persistence_set_code( java.lang.String value) {
        _persistence_checkFetchedForSet("code");
        _persistence_propertyChange("code", this.code, value);
        this.code = value;
    }

    public java.lang.Integer _persistence_get_level() {
        _persistence_checkFetched("level");
        return this.level;
    }

    public void _persistence_set_level( java.lang.Integer value) {
        _persistence_checkFetchedForSet("level");
        _persistence_propertyChange("level", this.level, value);
        this.level = value;
    }

    public java.util.UUID _persistence_get_departmentId() {
        _persistence_checkFetched("departmentId");
        return this.departmentId;
    }

    public void _persistence_set_departmentId( java.util.UUID value) {
        _persistence_checkFetchedForSet("departmentId");
        _persistence_propertyChange("departmentId", this.departmentId, value);
        this.departmentId = value;
    }

    public java.util.UUID _persistence_get_id() {
        _persistence_checkFetched("id");
        return this.id;
    }

    public void _persistence_set_id( java.util.UUID value) {
        _persistence_checkFetchedForSet("id");
        _persistence_propertyChange("id", this.id, value);
        this.id = value;
    }

    public java.util.UUID _persistence_get_topDepartmentId() {
        _persistence_checkFetched("topDepartmentId");
        return this.topDepartmentId;
    }

    public void _persistence_set_topDepartmentId( java.util.UUID value) {
        _persistence_checkFetchedForSet("topDepartmentId");
        _persistence_propertyChange("topDepartmentId", this.topDepartmentId, value);
        this.topDepartmentId = value;
    }

    public java.util.UUID _persistence_get_parentId() {
        _persistence_checkFetched("parentId");
        return this.parentId;
    }

    public void _persistence_set_parentId( java.util.UUID value) {
        _persistence_checkFetchedForSet("parentId");
        _persistence_propertyChange("parentId", this.parentId, value);
        this.parentId = value;
    }

    /**
     * Bookkeeping kept outside the mapped columns. The transient fields are skipped by Java
     * serialization; the fetch group is instead excluded from persistence and XML, but is still
     * Java-serialized.
     */
    protected transient Object _persistence_primaryKey;
    protected transient org.eclipse.persistence.internal.identitymaps.CacheKey _persistence_cacheKey;
    protected transient PropertyChangeListener _persistence_listener;
    @Transient
    @XmlTransient
    protected org.eclipse.persistence.queries.FetchGroup _persistence_fetchGroup;
    protected transient boolean _persistence_shouldRefreshFetchGroup;
    protected transient org.eclipse.persistence.sessions.Session _persistence_session;
    protected transient List _persistence_relationshipInfo;
    protected transient org.eclipse.persistence.internal.jpa.rs.metadata.model.Link _persistence_href;
    protected transient org.eclipse.persistence.internal.jpa.rs.metadata.model.ItemLinks _persistence_links;
    public PropertyChangeListener _persistence_getPropertyChangeListener() {
        return this._persistence_listener;
    }

    public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
        this._persistence_listener = listener;
    }

    /**
     * Fires only when a listener is attached and old and new differ by reference. Setting the same
     * String instance fires nothing, while two equal but distinct strings, or a change from null
     * to A, still fire.
     */
    public void _persistence_propertyChange(String property, Object oldValue, Object newValue) {
        if (this._persistence_listener != null) {     
            if (oldValue != newValue) {
              this._persistence_listener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
            }
        }
    }

    public Session _persistence_getSession() {
        return this._persistence_session;
    }

    public void _persistence_setSession(Session session) {
        this._persistence_session = session;
    }

    public org.eclipse.persistence.queries.FetchGroup _persistence_getFetchGroup() {
        return this._persistence_fetchGroup;
    }

    public void _persistence_setFetchGroup(org.eclipse.persistence.queries.FetchGroup fetchGroup) {
        this._persistence_fetchGroup = fetchGroup;
    }

    public boolean _persistence_shouldRefreshFetchGroup() {
        return this._persistence_shouldRefreshFetchGroup;
    }

    public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefresh) {
        this._persistence_shouldRefreshFetchGroup = shouldRefresh;
    }

    public void _persistence_resetFetchGroup() {
    }

    /**
     * A null fetch group means every attribute counts as fetched; otherwise only names in the
     * group count. Example: with a group of {id, code}, asking about level returns false.
     */
    public boolean _persistence_isAttributeFetched(String attribute) {
        return this._persistence_fetchGroup == null || this._persistence_fetchGroup.containsAttributeInternal(attribute);
    }

    /**
     * Hands an attribute that was not fetched to EntityManagerImpl before a read; the set variant
     * below does the same before a write.
     */
    public void _persistence_checkFetched(String attribute) {
        if (!_persistence_isAttributeFetched(attribute)) {
            org.eclipse.persistence.internal.jpa.EntityManagerImpl.processUnfetchedAttribute(this, attribute);
        }
    }

    public void _persistence_checkFetchedForSet(String attribute) {
        if (!_persistence_isAttributeFetched(attribute)) {
            org.eclipse.persistence.internal.jpa.EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
        }
    }

    public List _persistence_getRelationships() {
        return this._persistence_relationshipInfo;
    }

    public void _persistence_setRelationships(List relationships) {
        this._persistence_relationshipInfo = relationships;
    }

    public org.eclipse.persistence.internal.jpa.rs.metadata.model.Link _persistence_getHref() {
        return this._persistence_href;
    }

    public void _persistence_setHref(org.eclipse.persistence.internal.jpa.rs.metadata.model.Link href) {
        this._persistence_href = href;
    }

    public org.eclipse.persistence.internal.jpa.rs.metadata.model.ItemLinks _persistence_getLinks() {
        return this._persistence_links;
    }

    public void _persistence_setLinks(org.eclipse.persistence.internal.jpa.rs.metadata.model.ItemLinks links) {
        this._persistence_links = links;
    }

    /**
     * No-argument constructor, used by _persistence_new and required by JPA to create instances
     * for loaded rows.
     */
    public DepartmentHierarchy() {
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
 }
