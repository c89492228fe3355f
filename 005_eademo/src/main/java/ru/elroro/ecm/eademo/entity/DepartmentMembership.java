/*
 * Maps one row of EADEMO_DEPARTMENT_MEMBERSHIP, which links a department and a user by plain UUID
 * columns and adds a code and a login string. Every public getter and setter goes through a
 * matching _persistence_get_ or _persistence_set_ method. The getter first checks the attribute
 * against the current fetch group. The setter makes the same check, then reports the change to the
 * registered listener before overwriting the field. _persistence_get and _persistence_set read and
 * write the raw fields by name and skip both steps. The transient fields at the end hold
 * per-instance session, cache key, primary key, fetch group and REST link state, and
 * _persistence_post_clone clears most of it on a copy.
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

/**
 * Extends no framework base entity, so it declares its own id column and every EclipseLink
 * bookkeeping field it needs.
 */
@Entity(name = "eademo_DepartmentMembership")
@Table(name = "EADEMO_DEPARTMENT_MEMBERSHIP")
@SystemLevel
public class DepartmentMembership implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject, FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking, PersistenceWeavedRest {

    private static final long serialVersionUID = -505675857530522530L;

    /**
     * The mapped id column is kept apart from _persistence_primaryKey: setId writes this field,
     * while _persistence_setId only writes the cached key object.
     */
    @Id
    @Column(name = "ID")
    protected UUID id;

    @Column(name = "CODE")
    protected String code;

    @Column(name = "LOGIN")
    protected String login;

    /**
     * Department and user are held as raw UUID values rather than mapped relationships, so loading
     * a membership never loads either entity.
     */
    @Column(name = "DEPARTMENT_ID")
    protected UUID departmentId;

    @Column(name = "USER_ID")
    protected UUID userId;

    /**
     * Reading goes through the fetch-group check, so on a partially fetched instance whose group
     * lacks "id" this call hands off to EntityManagerImpl.processUnfetchedAttribute first.
     */
    public UUID getId() {
        return _persistence_get_id();
    }

    /**
     * Like every public setter here, this fires the listener with the old and new value before
     * assigning.
     */
    public void setId(UUID id) {
        _persistence_set_id(id);
    }

    public UUID getUserId() {
        return _persistence_get_userId();
    }

    public void setUserId(UUID userId) {
        _persistence_set_userId(userId);
    }

    public UUID getDepartmentId() {
        return _persistence_get_departmentId();
    }

    public void setDepartmentId(UUID departmentId) {
        _persistence_set_departmentId(departmentId);
    }

    public String getCode() {
        return _persistence_get_code();
    }

    public void setCode(String code) {
        _persistence_set_code(code);
    }

    public String getLogin() {
        return _persistence_get_login();
    }

    public void setLogin(String login) {
        _persistence_set_login(login);
    }

    /**
     * Runs on the result of _persistence_shallow_clone and clears the listener, fetch group,
     * session and cached primary key. The copy therefore reports no changes to the original's
     * tracker and counts every attribute as fetched. The mapped fields, including id, keep their
     * copied values, because _persistence_setId only clears _persistence_primaryKey.
     */
    public Object _persistence_post_clone() {
        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_setSession((Session)null);
        this._persistence_setId((Object)null);
        return this;
    }

    /**
     * The class implements Cloneable, so Object.clone succeeds here. sneakyThrow rethrows any
     * throwable unchecked, so the method needs no throws clause.
     */
    public Object _persistence_shallow_clone() {
        try {
            return super.clone();
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Returns the cached primary-key object, not the id column field; the two can differ.
     */
    public Object _persistence_getId() {
        return this._persistence_primaryKey;
    }

    public void _persistence_setId(Object primaryKey) {
        this._persistence_primaryKey = primaryKey;
    }

    public CacheKey _persistence_getCacheKey() {
        return this._persistence_cacheKey;
    }

    public void _persistence_setCacheKey(CacheKey cacheKey) {
        this._persistence_cacheKey = cacheKey;
    }

    /**
     * The argument is ignored. The new instance has no fetch group, so all of its attributes count
     * as fetched.
     */
    public Object _persistence_new(PersistenceObject object) {
        return new DepartmentMembership();
    }

    public Object _persistence_get(String attribute) {
        // Gives the raw field value without a fetch check or a change event; a name outside the
        // five mapped attributes yields null.
        return attribute == "code" ?this.code :(attribute == "departmentId" ?this.departmentId :(attribute == "id" ?this.id :(attribute == "login" ?this.login :(attribute == "userId" ?this.userId :null))));
    }

    /**
     * Writes the raw field without a fetch check or a listener call. Unknown names are ignored,
     * and a value of the wrong type fails the cast with ClassCastException.
     */
    public void _persistence_set(String attribute, Object value) {
        if(attribute == "code") {
            this.code = (String)value;
        } else if(attribute == "departmentId") {
            this.departmentId = (UUID)value;
        } else if(attribute == "id") {
            this.id = (UUID)value;
        } else if(attribute == "login") {
            this.login = (String)value;
        } else if(attribute == "userId") {
            this.userId = (UUID)value;
        }

    }

    /**
     * Every _persistence_get_/_persistence_set_ pair below follows this shape: check the fetch
     * group, then read, or notify and then assign.
     */
    public String _persistence_get_code() {
        this._persistence_checkFetched("code");
        return this.code;
    }

    public void _persistence_set_code(String code) {
        this._persistence_checkFetchedForSet("code");
        // The event is raised before assignment, so this.code still holds the old value passed to
        // the listener.
        this._persistence_propertyChange("code", this.code, code);
        this.code = code;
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

    public UUID _persistence_get_id() {
        this._persistence_checkFetched("id");
        return this.id;
    }

    public void _persistence_set_id(UUID id) {
        this._persistence_checkFetchedForSet("id");
        this._persistence_propertyChange("id", this.id, id);
        this.id = id;
    }

    public String _persistence_get_login() {
        this._persistence_checkFetched("login");
        return this.login;
    }

    public void _persistence_set_login(String login) {
        this._persistence_checkFetchedForSet("login");
        this._persistence_propertyChange("login", this.login, login);
        this.login = login;
    }

    public UUID _persistence_get_userId() {
        this._persistence_checkFetched("userId");
        return this.userId;
    }

    public void _persistence_set_userId(UUID userId) {
        this._persistence_checkFetchedForSet("userId");
        this._persistence_propertyChange("userId", this.userId, userId);
        this.userId = userId;
    }

    public PropertyChangeListener _persistence_getPropertyChangeListener() {
        return this._persistence_listener;
    }

    public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
        this._persistence_listener = listener;
    }

    /**
     * An event is built only when a listener is registered and the two values are different
     * references. Setting the same String object fires nothing, while setting new String("A") over
     * an existing "A" still fires.
     */
    public void _persistence_propertyChange(String propertyName, Object oldValue, Object newValue) {
        if(this._persistence_listener != null && oldValue != newValue) {
            this._persistence_listener.propertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
        }

    }

    public Session _persistence_getSession() {
        return this._persistence_session;
    }

    public void _persistence_setSession(Session session) {
        this._persistence_session = session;
    }

    public FetchGroup _persistence_getFetchGroup() {
        return this._persistence_fetchGroup;
    }

    public void _persistence_setFetchGroup(FetchGroup fetchGroup) {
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
     * A null fetch group means the whole entity is loaded, so new instances and post-clone copies
     * never trigger the unfetched-attribute handling.
     */
    public boolean _persistence_isAttributeFetched(String attribute) {
        FetchGroup fetchGroup = this._persistence_fetchGroup;
        return fetchGroup == null || fetchGroup.containsAttributeInternal(attribute);
    }

    /**
     * Loading the missing attribute is delegated to EntityManagerImpl before the caller reads the
     * field.
     */
    public void _persistence_checkFetched(String attribute) {
        if(!this._persistence_isAttributeFetched(attribute)) {
            EntityManagerImpl.processUnfetchedAttribute(this, attribute);
        }
    }

    /**
     * Applies the same membership test as _persistence_isAttributeFetched, but routes a miss to
     * the set-specific handler instead.
     */
    public void _persistence_checkFetchedForSet(String attribute) {
        FetchGroup fetchGroup = this._persistence_fetchGroup;
        if(fetchGroup != null && !fetchGroup.containsAttributeInternal(attribute)) {
            EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
        }
    }

    public List _persistence_getRelationships() {
        return this._persistence_relationshipInfo;
    }

    public void _persistence_setRelationships(List relationships) {
        this._persistence_relationshipInfo = relationships;
    }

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
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T { throw (T) throwable; }

    @Transient
    @XmlTransient
    protected FetchGroup _persistence_fetchGroup;
    /**
     * These use the transient keyword, so a deserialized copy arrives with no session, listener or
     * cache key, and with the refresh flag false.
     */
    protected transient boolean _persistence_shouldRefreshFetchGroup;
    protected transient Session _persistence_session;
    protected transient Object _persistence_primaryKey;
    protected transient CacheKey _persistence_cacheKey;
    protected transient Link _persistence_href;
    protected transient List _persistence_relationshipInfo;
    protected transient ItemLinks _persistence_links;
    protected transient PropertyChangeListener _persistence_listener;
}
