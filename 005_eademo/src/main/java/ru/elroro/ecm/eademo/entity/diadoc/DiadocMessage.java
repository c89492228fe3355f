/*
 * Maps one DiadocMessage row: message and box ids, two text titles, a comment, a status, three
 * timestamps, owned DiadocEntity children and a many-to-many link to DocPackageModel. Each public
 * setter reads the old value through its getter, writes through the matching protected
 * _persistence_set_ method, rereads the value, and raises propertyChanged only when
 * InstanceUtils.propertyValueEquals reports a difference. The _persistence_set_ methods check the
 * fetch state and send an EclipseLink change notice; the _persistence_get_ methods check the fetch
 * state before returning. The name-keyed _persistence_get and _persistence_set dispatchers read
 * and write the raw fields without those checks. Status is stored as a String id and turned into
 * DiadocStatus only in getStatus and setStatus.
 */
package ru.elroro.ecm.eademo.entity.diadoc;

import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.Listeners;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

import ru.elroro.ecm.eademo.entity.DocPackageModel;

/**
 * Instances are named by messageId alone. The unique index on (MESSAGE_ID, BOX_ID) lets one
 * message id appear in several boxes, but the database rejects a second row with the same pair.
 * The eademo_DiadocMessageEntityListener bean is registered for this entity's lifecycle events.
 */
@NamePattern("%s|messageId")
@Table(name = "EADEMO_DIADOC_MESSAGE", indexes = {
    @Index(name = "IDX_EADEMO_DIADOC_MESSAGE_UNQ", columnList = "MESSAGE_ID, BOX_ID", unique = true)
})
@Entity(name = "eademo_DiadocMessage")
@Listeners({"eademo_DiadocMessageEntityListener"})
public class DiadocMessage extends StandardEntity implements PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = -8964610683006394318L;

    @Column(name = "MESSAGE_ID")
    protected String messageId;
    @Column(name = "LAST_PATCH_TIME")
    protected LocalDateTime lastPatchTime;
    @Lob
    @Column(name = "COMMENT_")
    protected String comment;
    @Column(name = "BOX_ID")
    protected String boxId;
    // Holds the DiadocStatus id rather than the enum, so _persistence_get("status") and
    // _persistence_set("status", ...) deal in this raw String.
    @Column(name = "STATUS")
    protected String status;
    // Children map back through their own diadocMessage attribute, so that side owns the relation.
    // Deleting this message cascades the delete to them.
    @Composition
    @OnDeleteInverse(DeletePolicy.DENY)
    @OnDelete(DeletePolicy.CASCADE)
    @OneToMany(mappedBy = "diadocMessage")
    protected List<DiadocEntity> entities;
    // Rows of the link table pair DIADOC_MESSAGE_ID with DOC_PACKAGE_MODEL_ID. The inverse DENY
    // policy refuses to delete a DocPackageModel while a message still lists it here.
    @JoinTable(name = "EADEMO_DIADOC_MESSAGE_DOC_PACKAGE_MODEL_LINK",
        joinColumns = @JoinColumn(name = "DIADOC_MESSAGE_ID"),
        inverseJoinColumns = @JoinColumn(name = "DOC_PACKAGE_MODEL_ID"))
    @OnDeleteInverse(DeletePolicy.DENY)
    @ManyToMany
    protected List<DocPackageModel> packages;
    // fromTitle, toTitle and comment are LOB columns, so their text is not limited to a short
    // varchar length.
    @Lob
    @Column(name = "FROM_TITLE")
    protected String fromTitle;
    @Column(name = "LAST_SYNC_DATE")
    protected LocalDateTime lastSyncDate;
    @Column(name = "LAST_DOC_STATUS_SYNC_DATE")
    protected LocalDateTime lastDocStatusSyncDate;
    @Lob
    @Column(name = "TO_TITLE")
    protected String toTitle;

    // Every public getter goes through its _persistence_get_ accessor, so a read of an attribute
    // outside the loaded fetch group passes through _persistence_checkFetched first.
    public LocalDateTime getLastDocStatusSyncDate() {
        return _persistence_get_lastDocStatusSyncDate();
    }

    // The old value must be captured before the write, because only the old-versus-reread
    // comparison decides whether propertyChanged fires. The EclipseLink notice inside
    // _persistence_set_lastDocStatusSyncDate has already been sent by then.
    public void setLastDocStatusSyncDate(LocalDateTime lastDocStatusSyncDate) {
        LocalDateTime oldLastDocStatusSyncDate = getLastDocStatusSyncDate();
        _persistence_set_lastDocStatusSyncDate(lastDocStatusSyncDate);
        Object unused = null;
        LocalDateTime newLastDocStatusSyncDate = getLastDocStatusSyncDate();
        // For example, 10:00 over 10:00 compares equal and raises nothing, while null over 10:00
        // raises propertyChanged with (10:00, null).
        if (!InstanceUtils.propertyValueEquals(oldLastDocStatusSyncDate, newLastDocStatusSyncDate))
            propertyChanged("lastDocStatusSyncDate", oldLastDocStatusSyncDate, newLastDocStatusSyncDate);
    }

    public LocalDateTime getLastPatchTime() {
        return _persistence_get_lastPatchTime();
    }

    // Uses the same old, write, reread, compare sequence as setLastDocStatusSyncDate. The same
    // holds for every setter below.
    public void setLastPatchTime(LocalDateTime lastPatchTime) {
        LocalDateTime oldLastPatchTime = getLastPatchTime();
        _persistence_set_lastPatchTime(lastPatchTime);
        Object unused = null;
        LocalDateTime newLastPatchTime = getLastPatchTime();
        if (!InstanceUtils.propertyValueEquals(oldLastPatchTime, newLastPatchTime))
            propertyChanged("lastPatchTime", oldLastPatchTime, newLastPatchTime);
    }

    public String getComment() {
        return _persistence_get_comment();
    }

    public void setComment(String comment) {
        String oldComment = getComment();
        _persistence_set_comment(comment);
        Object unused = null;
        String newComment = getComment();
        if (!InstanceUtils.propertyValueEquals(oldComment, newComment))
            propertyChanged("comment", oldComment, newComment);
    }

    public LocalDateTime getLastSyncDate() {
        return _persistence_get_lastSyncDate();
    }

    public void setLastSyncDate(LocalDateTime lastSyncDate) {
        LocalDateTime oldLastSyncDate = getLastSyncDate();
        _persistence_set_lastSyncDate(lastSyncDate);
        Object unused = null;
        LocalDateTime newLastSyncDate = getLastSyncDate();
        if (!InstanceUtils.propertyValueEquals(oldLastSyncDate, newLastSyncDate))
            propertyChanged("lastSyncDate", oldLastSyncDate, newLastSyncDate);
    }

    public String getBoxId() {
        return _persistence_get_boxId();
    }

    public void setBoxId(String boxId) {
        String oldBoxId = getBoxId();
        _persistence_set_boxId(boxId);
        Object unused = null;
        String newBoxId = getBoxId();
        if (!InstanceUtils.propertyValueEquals(oldBoxId, newBoxId))
            propertyChanged("boxId", oldBoxId, newBoxId);
    }

    // Returns the list held in the field itself, so adding to or removing from it bypasses
    // setPackages and raises no propertyChanged.
    public List<DocPackageModel> getPackages() {
        return _persistence_get_packages();
    }

    // The old and new lists are compared as whole values by InstanceUtils.propertyValueEquals, not
    // element by element here.
    public void setPackages(List<DocPackageModel> packages) {
        List oldPackages = getPackages();
        _persistence_set_packages(packages);
        Object unused = null;
        List newPackages = getPackages();
        if (!InstanceUtils.propertyValueEquals(oldPackages, newPackages))
            propertyChanged("packages", oldPackages, newPackages);
    }

    public List<DiadocEntity> getEntities() {
        return _persistence_get_entities();
    }

    // Replaces only this side's collection reference. Because DiadocEntity.diadocMessage owns the
    // mapping, each child's diadocMessage must be set too for the link to be stored.
    public void setEntities(List<DiadocEntity> entities) {
        List oldEntities = getEntities();
        _persistence_set_entities(entities);
        Object unused = null;
        List newEntities = getEntities();
        if (!InstanceUtils.propertyValueEquals(oldEntities, newEntities))
            propertyChanged("entities", oldEntities, newEntities);
    }

    // A null stored id yields null without calling DiadocStatus.fromId. Any other id is returned
    // as whatever fromId gives for it.
    public DiadocStatus getStatus() {
        return (_persistence_get_status() == null ? null : DiadocStatus.fromId(_persistence_get_status()));
    }

    // Stores status.getId(), or null for a null status. The comparison then runs on the
    // reconverted enums, so propertyChanged carries DiadocStatus values, not id strings.
    public void setStatus(DiadocStatus status) {
        DiadocStatus oldStatus = getStatus();
        _persistence_set_status((status == null ? null : status.getId()));
        Object unused = null;
        DiadocStatus newStatus = getStatus();
        if (!InstanceUtils.propertyValueEquals(oldStatus, newStatus))
            propertyChanged("status", oldStatus, newStatus);
    }

    public String getToTitle() {
        return _persistence_get_toTitle();
    }

    public void setToTitle(String toTitle) {
        String oldToTitle = getToTitle();
        _persistence_set_toTitle(toTitle);
        Object unused = null;
        String newToTitle = getToTitle();
        if (!InstanceUtils.propertyValueEquals(oldToTitle, newToTitle))
            propertyChanged("toTitle", oldToTitle, newToTitle);
    }

    public String getFromTitle() {
        return _persistence_get_fromTitle();
    }

    public void setFromTitle(String fromTitle) {
        String oldFromTitle = getFromTitle();
        _persistence_set_fromTitle(fromTitle);
        Object unused = null;
        String newFromTitle = getFromTitle();
        if (!InstanceUtils.propertyValueEquals(oldFromTitle, newFromTitle))
            propertyChanged("fromTitle", oldFromTitle, newFromTitle);
    }

    public String getMessageId() {
        return _persistence_get_messageId();
    }

    // Together with boxId this value forms the table's unique key, so a change here can collide
    // with another row when the transaction is committed.
    public void setMessageId(String messageId) {
        String oldMessageId = getMessageId();
        _persistence_set_messageId(messageId);
        Object unused = null;
        String newMessageId = getMessageId();
        if (!InstanceUtils.propertyValueEquals(oldMessageId, newMessageId))
            propertyChanged("messageId", oldMessageId, newMessageId);
    }

    // Clears the listener, fetch group, session and cached primary key on the copy, so the clone
    // neither reports to the original's change listener nor reuses its key.
    @Override
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    // The argument is ignored; a fresh, empty DiadocMessage is always returned.
    public Object _persistence_new(PersistenceObject object) {
        return new DiadocMessage();
    }

    // Attribute names arrive interned from the weaver, so identity comparison is used
    @Override
    public Object _persistence_get(String attribute) {
        // Returns the fields directly, skipping _persistence_checkFetched, and gives status as its
        // raw id. Any name not matched here is passed to StandardEntity's implementation.
        if (attribute == "fromTitle")
            return fromTitle;
        if (attribute == "lastDocStatusSyncDate")
            return lastDocStatusSyncDate;
        if (attribute == "messageId")
            return messageId;
        if (attribute == "lastSyncDate")
            return lastSyncDate;
        if (attribute == "packages")
            return packages;
        if (attribute == "lastPatchTime")
            return lastPatchTime;
        if (attribute == "toTitle")
            return toTitle;
        if (attribute == "entities")
            return entities;
        if (attribute == "comment")
            return comment;
        if (attribute == "boxId")
            return boxId;
        if (attribute == "status")
            return status;
        return super._persistence_get(attribute);
    }

    @Override
    public void _persistence_set(String attribute, Object value) {
        // Assigns without a fetch check, change notice or propertyChanged. Each value is cast to
        // the field's type, so a value of another type throws ClassCastException, and the list
        // fields take any List as a raw type.
        if (attribute == "fromTitle") {
            fromTitle = (String) value;
            return;
        }
        if (attribute == "lastDocStatusSyncDate") {
            lastDocStatusSyncDate = (LocalDateTime) value;
            return;
        }
        if (attribute == "messageId") {
            messageId = (String) value;
            return;
        }
        if (attribute == "lastSyncDate") {
            lastSyncDate = (LocalDateTime) value;
            return;
        }
        if (attribute == "packages") {
            packages = (List) value;
            return;
        }
        if (attribute == "lastPatchTime") {
            lastPatchTime = (LocalDateTime) value;
            return;
        }
        if (attribute == "toTitle") {
            toTitle = (String) value;
            return;
        }
        if (attribute == "entities") {
            entities = (List) value;
            return;
        }
        if (attribute == "comment") {
            comment = (String) value;
            return;
        }
        if (attribute == "boxId") {
            boxId = (String) value;
            return;
        }
        if (attribute == "status") {
            status = (String) value;
            return;
        }
        super._persistence_set(attribute, value);
    }

    // Every _persistence_get_ accessor calls _persistence_checkFetched with its attribute name
    // first, so the fetch-group support can act on an attribute that was not loaded before the
    // field is returned.
    protected String _persistence_get_fromTitle() {
        _persistence_checkFetched("fromTitle");
        return fromTitle;
    }

    // Every _persistence_set_ accessor checks the attribute for writing, then sends
    // _persistence_propertyChange with the current field and the new value, and only then assigns.
    // Assigning first would lose the old value the notice needs.
    protected void _persistence_set_fromTitle(String fromTitle) {
        _persistence_checkFetchedForSet("fromTitle");
        _persistence_propertyChange("fromTitle", this.fromTitle, fromTitle);
        this.fromTitle = fromTitle;
    }

    protected LocalDateTime _persistence_get_lastDocStatusSyncDate() {
        _persistence_checkFetched("lastDocStatusSyncDate");
        return lastDocStatusSyncDate;
    }

    protected void _persistence_set_lastDocStatusSyncDate(LocalDateTime lastDocStatusSyncDate) {
        _persistence_checkFetchedForSet("lastDocStatusSyncDate");
        _persistence_propertyChange("lastDocStatusSyncDate", this.lastDocStatusSyncDate, lastDocStatusSyncDate);
        this.lastDocStatusSyncDate = lastDocStatusSyncDate;
    }

    protected String _persistence_get_messageId() {
        _persistence_checkFetched("messageId");
        return messageId;
    }

    protected void _persistence_set_messageId(String messageId) {
        _persistence_checkFetchedForSet("messageId");
        _persistence_propertyChange("messageId", this.messageId, messageId);
        this.messageId = messageId;
    }

    protected LocalDateTime _persistence_get_lastSyncDate() {
        _persistence_checkFetched("lastSyncDate");
        return lastSyncDate;
    }

    protected void _persistence_set_lastSyncDate(LocalDateTime lastSyncDate) {
        _persistence_checkFetchedForSet("lastSyncDate");
        _persistence_propertyChange("lastSyncDate", this.lastSyncDate, lastSyncDate);
        this.lastSyncDate = lastSyncDate;
    }

    // Returns the raw List, with no element type, that getPackages passes back as
    // List<DocPackageModel>.
    protected List _persistence_get_packages() {
        _persistence_checkFetched("packages");
        return packages;
    }

    protected void _persistence_set_packages(List packages) {
        _persistence_checkFetchedForSet("packages");
        _persistence_propertyChange("packages", this.packages, packages);
        this.packages = packages;
    }

    protected LocalDateTime _persistence_get_lastPatchTime() {
        _persistence_checkFetched("lastPatchTime");
        return lastPatchTime;
    }

    protected void _persistence_set_lastPatchTime(LocalDateTime lastPatchTime) {
        _persistence_checkFetchedForSet("lastPatchTime");
        _persistence_propertyChange("lastPatchTime", this.lastPatchTime, lastPatchTime);
        this.lastPatchTime = lastPatchTime;
    }

    protected String _persistence_get_toTitle() {
        _persistence_checkFetched("toTitle");
        return toTitle;
    }

    protected void _persistence_set_toTitle(String toTitle) {
        _persistence_checkFetchedForSet("toTitle");
        _persistence_propertyChange("toTitle", this.toTitle, toTitle);
        this.toTitle = toTitle;
    }

    protected List _persistence_get_entities() {
        _persistence_checkFetched("entities");
        return entities;
    }

    protected void _persistence_set_entities(List entities) {
        _persistence_checkFetchedForSet("entities");
        _persistence_propertyChange("entities", this.entities, entities);
        this.entities = entities;
    }

    protected String _persistence_get_comment() {
        _persistence_checkFetched("comment");
        return comment;
    }

    protected void _persistence_set_comment(String comment) {
        _persistence_checkFetchedForSet("comment");
        _persistence_propertyChange("comment", this.comment, comment);
        this.comment = comment;
    }

    protected String _persistence_get_boxId() {
        _persistence_checkFetched("boxId");
        return boxId;
    }

    protected void _persistence_set_boxId(String boxId) {
        _persistence_checkFetchedForSet("boxId");
        _persistence_propertyChange("boxId", this.boxId, boxId);
        this.boxId = boxId;
    }

    // Returns the stored id string; only getStatus converts it into a DiadocStatus.
    protected String _persistence_get_status() {
        _persistence_checkFetched("status");
        return status;
    }

    // Receives the id computed in setStatus, or null, and never a DiadocStatus.
    protected void _persistence_set_status(String status) {
        _persistence_checkFetchedForSet("status");
        _persistence_propertyChange("status", this.status, status);
        this.status = status;
    }
}
