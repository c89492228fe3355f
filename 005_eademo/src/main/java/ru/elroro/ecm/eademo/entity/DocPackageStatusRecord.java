/*
 * Persistent record of one status event for a document package: the package, the acting user, an
 * optional substituted user, the event time, the status and a free-text description. Each public
 * setter reads the old value, writes through the matching _persistence_set_* accessor, reads
 * again, and calls propertyChanged only when the two differ, so listeners on AbstractInstance hear
 * about real changes only. The three many-to-one references are lazy and each is backed by a value
 * holder. Their getters refresh the field from the holder, and their setters update both, which
 * keeps the two in step. Status is kept as the String id of DocPackageState and converted at the
 * getStatus/setStatus boundary.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.impl.AbstractInstance;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.sys.CubaEnhanced;
import com.telsaria.cuba.security.entity.User;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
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
 * Запись со статусом пакета
 */
@NamePattern("%s|description")
@Table(name = "EADEMO_DOC_PACKAGE_STATUS_RECORD")
@Entity(name = "eademo_DocPackageStatusRecord")
public class DocPackageStatusRecord extends BaseUuidEntity implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups, PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = 1679425091558411417L;

    /**
     * Owning package, required both by validation and by the join (optional = false). It is lazy,
     * so it is read through _persistence_docPackageModel_vh on first access.
     */
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "DOC_PACKAGE_MODEL_ID")
    protected DocPackageModel docPackageModel;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SUBSTITUTED_USER_ID")
    protected User substitutedUser;

    /**
     * Acting user, required; lazy like the package reference.
     */
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "USER_ID")
    protected User user;

    /**
     * Moment of the status event; it must be set before saving because both validation and the
     * column reject null.
     */
    @NotNull
    @Column(name = "EVENT_TS", nullable = false)
    protected LocalDateTime eventTs;

    @Lob
    @Column(name = "DESCRIPTION")
    protected String description;

    /**
     * Holds a DocPackageState id rather than the enum itself; read and write it through
     * getStatus/setStatus.
     */
    @NotNull
    @Column(name = "STATUS", nullable = false)
    protected String status;

    public User getSubstitutedUser() {
        return _persistence_get_substitutedUser();
    }

    /**
     * Reading the value back after the write, rather than using the argument, compares what the
     * holder actually holds.
     */
    public void setSubstitutedUser(User substitutedUser) {
        User __oldValue = getSubstitutedUser();
        _persistence_set_substitutedUser(substitutedUser);
        User __value = getSubstitutedUser();

        // Setting the same user twice fires no event, because propertyValueEquals treats the
        // values as equal.
        if (!InstanceUtils.propertyValueEquals(__oldValue, __value)) {
            ((AbstractInstance) this).propertyChanged("substitutedUser", __oldValue, __value);
        }

    }

    /**
     * Converts the enum to its id before storing, so VERIFIED is stored as "VERIFIED" and null
     * stays null. The old and new values are compared as enums.
     */
    public void setStatus(DocPackageState status) {
        DocPackageState __oldValue = getStatus();
        _persistence_set_status(status == null ? null : status.getId());
        DocPackageState __value = getStatus();

        if (!InstanceUtils.propertyValueEquals(__oldValue, __value)) {
            ((AbstractInstance) this).propertyChanged("status", __oldValue, __value);
        }

    }

    public DocPackageState getStatus() {
        // The null check keeps the null path away from fromId. A stored string that matches no
        // constant also reads back as null.
        return _persistence_get_status() == null ? null : DocPackageState.fromId(_persistence_get_status());
    }

    public String getDescription() {
        return _persistence_get_description();
    }

    /**
     * Same old/new compare-then-notify pattern as the other setters; null is a permitted value
     * here.
     */
    public void setDescription(String description) {
        String __oldValue = getDescription();
        _persistence_set_description(description);
        String __value = getDescription();

        if (!InstanceUtils.propertyValueEquals(__oldValue, __value)) {
            ((AbstractInstance) this).propertyChanged("description", __oldValue, __value);
        }

    }

    public LocalDateTime getEventTs() {
        return _persistence_get_eventTs();
    }

    public void setEventTs(LocalDateTime eventTs) {
        LocalDateTime __oldValue = getEventTs();
        _persistence_set_eventTs(eventTs);
        LocalDateTime __value = getEventTs();

        if (!InstanceUtils.propertyValueEquals(__oldValue, __value)) {
            ((AbstractInstance) this).propertyChanged("eventTs", __oldValue, __value);
        }

    }

    public User getUser() {
        return _persistence_get_user();
    }

    public void setUser(User user) {
        User __oldValue = getUser();
        _persistence_set_user(user);
        User __value = getUser();

        if (!InstanceUtils.propertyValueEquals(__oldValue, __value)) {
            ((AbstractInstance) this).propertyChanged("user", __oldValue, __value);
        }

    }

    public DocPackageModel getDocPackageModel() {
        return _persistence_get_docPackageModel();
    }

    /**
     * Replacing the owning package fires a "docPackageModel" change only if the new package
     * differs from the current one.
     */
    public void setDocPackageModel(DocPackageModel docPackageModel) {
        DocPackageModel __oldValue = getDocPackageModel();
        _persistence_set_docPackageModel(docPackageModel);
        DocPackageModel __value = getDocPackageModel();

        if (!InstanceUtils.propertyValueEquals(__oldValue, __value)) {
            ((AbstractInstance) this).propertyChanged("docPackageModel", __oldValue, __value);
        }

    }

    /**
     * Gives the copy its own value holders so lazy loads on the clone do not touch the original.
     * It also clears the listener, fetch group, session and cached primary key, so the copy keeps
     * none of the source's tracking, fetch or identity state.
     */
    @Override
    public Object _persistence_post_clone() {
        super._persistence_post_clone();

        if (_persistence_substitutedUser_vh != null) {
            this._persistence_substitutedUser_vh = ((WeavedAttributeValueHolderInterface) _persistence_substitutedUser_vh.clone());
        }

        if (_persistence_docPackageModel_vh != null) {
            this._persistence_docPackageModel_vh = ((WeavedAttributeValueHolderInterface) _persistence_docPackageModel_vh.clone());
        }

        if (_persistence_user_vh != null) {
            this._persistence_user_vh = ((WeavedAttributeValueHolderInterface) _persistence_user_vh.clone());
        }

        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    /**
     * Builds an empty record and ignores the passed original; fields are filled in separately.
     */
    public Object _persistence_new(PersistenceObject original) {
        return new DocPackageStatusRecord();
    }

    /**
     * Name-based read of the raw field, with no fetch check and no value holder lookup, so a lazy
     * reference may still be unloaded. Names not listed fall through to the superclass.
     */
    @Override
    public Object _persistence_get(String attributeName) {
        if (attributeName == "substitutedUser") {
            return substitutedUser;
        }

        if (attributeName == "description") {
            return description;
        }

        if (attributeName == "eventTs") {
            return eventTs;
        }

        if (attributeName == "docPackageModel") {
            return docPackageModel;
        }

        if (attributeName == "user") {
            return user;
        }

        if (attributeName == "status") {
            return status;
        }

        return super._persistence_get(attributeName);
    }

    /**
     * Name-based raw write that fires no change event. The value must have the field's type,
     * otherwise the cast throws ClassCastException; for status this means a String id, not the
     * enum.
     */
    @Override
    public void _persistence_set(String attributeName, Object attributeValue) {
        if (attributeName == "substitutedUser") {
            this.substitutedUser = ((User) attributeValue);
            return;
        }

        if (attributeName == "description") {
            this.description = ((String) attributeValue);
            return;
        }

        if (attributeName == "eventTs") {
            this.eventTs = ((LocalDateTime) attributeValue);
            return;
        }

        if (attributeName == "docPackageModel") {
            this.docPackageModel = ((DocPackageModel) attributeValue);
            return;
        }

        if (attributeName == "user") {
            this.user = ((User) attributeValue);
            return;
        }

        if (attributeName == "status") {
            this.status = ((String) attributeValue);
            return;
        }

        super._persistence_set(attributeName, attributeValue);
    }

    /**
     * Transient and XmlTransient, so the holder is neither mapped to a column nor serialized to
     * XML.
     */
    @Transient
    @XmlTransient
    protected org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface _persistence_substitutedUser_vh;

    /**
     * Creates the holder on demand around the current field value and flags it as new, so
     * _persistence_get_substitutedUser_vh resynchronizes it once.
     */
    protected void _persistence_initialize_substitutedUser_vh() {
        if (_persistence_substitutedUser_vh == null) {
            _persistence_substitutedUser_vh = new org.eclipse.persistence.indirection.ValueHolder(substitutedUser);
            _persistence_substitutedUser_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    /**
     * When the holder is new or coordinated with the field, re-reads the value and writes it back
     * if the holder's reference differs, so the caller receives a holder that agrees with the
     * field.
     */
    protected org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface _persistence_get_substitutedUser_vh() {
        _persistence_initialize_substitutedUser_vh();

        if (_persistence_substitutedUser_vh.isCoordinatedWithProperty() || _persistence_substitutedUser_vh.isNewlyWeavedValueHolder()) {
            User __objectValue = _persistence_get_substitutedUser();

            if (__objectValue != _persistence_substitutedUser_vh.getValue()) {
                _persistence_set_substitutedUser(__objectValue);
            }

        }

        return _persistence_substitutedUser_vh;
    }

    /**
     * Installs a holder supplied by persistence. If the holder is already loaded, its value is
     * pushed into the field through the setter, which also reports a change. If it is not loaded,
     * the field is cleared so the next get loads the value through the holder.
     */
    protected void _persistence_set_substitutedUser_vh(org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_substitutedUser_vh = valueHolder;
        Object initializedValue = null;

        if (valueHolder.isInstantiated()) {
            User __objectValue = _persistence_get_substitutedUser();
            initializedValue = valueHolder.getValue();

            if (__objectValue != initializedValue) {
                _persistence_set_substitutedUser(((User) initializedValue));
            }

        } else {
            substitutedUser = null;
        }

    }

    /**
     * Checks the fetch group first, then overwrites the field from the holder; this read is what
     * triggers the lazy load.
     */
    protected User _persistence_get_substitutedUser() {
        _persistence_checkFetched("substitutedUser");
        _persistence_initialize_substitutedUser_vh();
        substitutedUser = ((User) _persistence_substitutedUser_vh.getValue());
        return substitutedUser;
    }

    /**
     * Refreshes the field from the holder before reporting the change, so the event carries the
     * real old value. It then updates the field and the holder together.
     */
    protected void _persistence_set_substitutedUser(User newSubstitutedUser) {
        _persistence_checkFetchedForSet("substitutedUser");
        _persistence_initialize_substitutedUser_vh();
        substitutedUser = ((User) _persistence_substitutedUser_vh.getValue());
        _persistence_propertyChange("substitutedUser", substitutedUser, newSubstitutedUser);
        substitutedUser = newSubstitutedUser;
        _persistence_substitutedUser_vh.setValue(newSubstitutedUser);
    }

    /**
     * Plain attribute with no holder: only the fetch-group check stands between the caller and the
     * field.
     */
    protected String _persistence_get_description() {
        _persistence_checkFetched("description");
        return description;
    }

    /**
     * The change is reported before the assignment, while the field still holds the old value;
     * swapping these two lines would report the new value as the old one.
     */
    protected void _persistence_set_description(String newDescription) {
        _persistence_checkFetchedForSet("description");
        _persistence_propertyChange("description", description, newDescription);
        description = newDescription;
    }

    protected LocalDateTime _persistence_get_eventTs() {
        _persistence_checkFetched("eventTs");
        return eventTs;
    }

    /**
     * Same order as description: fetch check, change report with the old value, then assignment.
     */
    protected void _persistence_set_eventTs(LocalDateTime newEventTs) {
        _persistence_checkFetchedForSet("eventTs");
        _persistence_propertyChange("eventTs", eventTs, newEventTs);
        eventTs = newEventTs;
    }

    @Transient
    @XmlTransient
    protected org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface _persistence_docPackageModel_vh;

    protected void _persistence_initialize_docPackageModel_vh() {
        if (_persistence_docPackageModel_vh == null) {
            _persistence_docPackageModel_vh = new org.eclipse.persistence.indirection.ValueHolder(docPackageModel);
            _persistence_docPackageModel_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    /**
     * Same holder resynchronization as for substitutedUser, applied to the owning package.
     */
    protected org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface _persistence_get_docPackageModel_vh() {
        _persistence_initialize_docPackageModel_vh();

        if (_persistence_docPackageModel_vh.isCoordinatedWithProperty() || _persistence_docPackageModel_vh.isNewlyWeavedValueHolder()) {
            DocPackageModel __objectValue = _persistence_get_docPackageModel();

            if (__objectValue != _persistence_docPackageModel_vh.getValue()) {
                _persistence_set_docPackageModel(__objectValue);
            }

        }

        return _persistence_docPackageModel_vh;
    }

    /**
     * A loaded holder copies the package into the field; an unloaded one nulls the field until the
     * first get.
     */
    protected void _persistence_set_docPackageModel_vh(org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_docPackageModel_vh = valueHolder;
        Object initializedValue = null;

        if (valueHolder.isInstantiated()) {
            DocPackageModel __objectValue = _persistence_get_docPackageModel();
            initializedValue = valueHolder.getValue();

            if (__objectValue != initializedValue) {
                _persistence_set_docPackageModel(((DocPackageModel) initializedValue));
            }

        } else {
            docPackageModel = null;
        }

    }

    /**
     * Each call re-reads the package from the holder, so a value assigned directly to the field is
     * replaced by the holder's value.
     */
    protected DocPackageModel _persistence_get_docPackageModel() {
        _persistence_checkFetched("docPackageModel");
        _persistence_initialize_docPackageModel_vh();
        docPackageModel = ((DocPackageModel) _persistence_docPackageModel_vh.getValue());
        return docPackageModel;
    }

    /**
     * The old package comes from the holder, not the field, so the change event stays correct even
     * if the field was stale.
     */
    protected void _persistence_set_docPackageModel(DocPackageModel newDocPackageModel) {
        _persistence_checkFetchedForSet("docPackageModel");
        _persistence_initialize_docPackageModel_vh();
        docPackageModel = ((DocPackageModel) _persistence_docPackageModel_vh.getValue());
        _persistence_propertyChange("docPackageModel", docPackageModel, newDocPackageModel);
        docPackageModel = newDocPackageModel;
        _persistence_docPackageModel_vh.setValue(newDocPackageModel);
    }

    @Transient
    @XmlTransient
    protected org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface _persistence_user_vh;

    /**
     * New holder for user, flagged new so the first _persistence_get_user_vh resynchronizes it.
     */
    protected void _persistence_initialize_user_vh() {
        if (_persistence_user_vh == null) {
            _persistence_user_vh = new org.eclipse.persistence.indirection.ValueHolder(user);
            _persistence_user_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    /**
     * Before returning the holder, this resyncs it with the field exactly as the other two
     * references do.
     */
    protected org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface _persistence_get_user_vh() {
        _persistence_initialize_user_vh();

        if (_persistence_user_vh.isCoordinatedWithProperty() || _persistence_user_vh.isNewlyWeavedValueHolder()) {
            User __objectValue = _persistence_get_user();

            if (__objectValue != _persistence_user_vh.getValue()) {
                _persistence_set_user(__objectValue);
            }

        }

        return _persistence_user_vh;
    }

    /**
     * Loaded holder: its user is copied into the field through the setter. Unloaded holder: the
     * field is nulled.
     */
    protected void _persistence_set_user_vh(org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_user_vh = valueHolder;
        Object initializedValue = null;

        if (valueHolder.isInstantiated()) {
            User __objectValue = _persistence_get_user();
            initializedValue = valueHolder.getValue();

            if (__objectValue != initializedValue) {
                _persistence_set_user(((User) initializedValue));
            }

        } else {
            user = null;
        }

    }

    /**
     * Reading the user loads it through the holder when the reference is still lazy.
     */
    protected User _persistence_get_user() {
        _persistence_checkFetched("user");
        _persistence_initialize_user_vh();
        user = ((User) _persistence_user_vh.getValue());
        return user;
    }

    /**
     * The same refresh, notify, assign order as the other references; both the field and the
     * holder end up holding newUser.
     */
    protected void _persistence_set_user(User newUser) {
        _persistence_checkFetchedForSet("user");
        _persistence_initialize_user_vh();
        user = ((User) _persistence_user_vh.getValue());
        _persistence_propertyChange("user", user, newUser);
        user = newUser;
        _persistence_user_vh.setValue(newUser);
    }

    /**
     * Returns the raw id string; getStatus turns it into the enum.
     */
    protected String _persistence_get_status() {
        _persistence_checkFetched("status");
        return status;
    }

    /**
     * Takes the id string, not the enum, and reports the change with the previous string before
     * overwriting it.
     */
    protected void _persistence_set_status(String newStatus) {
        _persistence_checkFetchedForSet("status");
        _persistence_propertyChange("status", status, newStatus);
        status = newStatus;
    }
}
