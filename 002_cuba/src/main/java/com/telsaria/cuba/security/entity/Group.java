/*
 * Persists a security group entity with a name, an optional parent group and three collections of
 * related records, under the OpenJPA PersistenceCapable contract. Every public getter and setter
 * goes through a private static pc accessor that touches the field directly when no StateManager
 * is attached, and otherwise tells the StateManager about the read or write first. Each own field
 * has a relative index from 0 to 4, in alphabetical order, offset by pcInheritedFieldCount. The
 * setters, pcReplaceField, pcProvideField, pcCopyField and the pcFieldNames array registered at
 * class load all share that numbering. Externalizable serialization writes unmanaged data, then
 * detached state and a state manager slot, then the field values, and reading consumes them in
 * that same order.
 */
package com.telsaria.cuba.security.entity;

import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.Listeners;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.entity.annotation.TrackEditScreenHistory;
import com.telsaria.cuba.core.global.DeletePolicy;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.apache.commons.lang.ObjectUtils;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Entity(name = "sec$Group")
@Table(name = "SEC_GROUP")
@Listeners("cuba_GroupEntityListener")
@NamePattern("%s|name")
@TrackEditScreenHistory
public class Group extends StandardEntity implements PersistenceCapable, Externalizable, CubaEnhanced {

    private static final long serialVersionUID = -4581386806900761785L;

    /**
     * Relative index 2; read through pcGetname, so toString and getName both report the access to
     * an attached StateManager.
     */
    @Column(name = "NAME")
    private String name;

    /**
     * Relative index 3; loaded lazily through the PARENT_ID column, so a null parent marks a group
     * with no parent in the tree.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_ID")
    private Group parent;

    /**
     * Relative index 1; the owning side is the group property of GroupHierarchy, and rows come
     * back sorted by their level value.
     */
    @OneToMany(mappedBy = "group")
    @OrderBy("level")
    private List<GroupHierarchy> hierarchyList;

    /**
     * Relative index 0; marked as a composition with the CASCADE delete policy, so the constraints
     * are treated as parts of this group.
     */
    @OneToMany(mappedBy = "group")
    @Composition
    @OnDelete(DeletePolicy.CASCADE)
    private Set<Constraint> constraints;

    /**
     * Relative index 4; uses the same composition and CASCADE delete marking as constraints.
     */
    @OneToMany(mappedBy = "group")
    @Composition
    @OnDelete(DeletePolicy.CASCADE)
    private Set<SessionAttribute> sessionAttributes;

    /**
     * Set once at class initialization to the superclass's managed field count, and added to every
     * relative index in this class. With 8 inherited fields, for example, the name field would
     * have absolute index 10.
     */
    private static int pcInheritedFieldCount = StandardEntity.pcGetManagedFieldCount();
    /**
     * Position i in this array names the field with relative index i, so the order here must match
     * the switch cases and the setter offsets.
     */
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    /**
     * Resolves StandardEntity once through the cached class$ lookup and passes it to PCRegistry as
     * the persistent superclass.
     */
    private static Class pcPCSuperclass = Group.class$Lcom$telsaria$cuba$core$entity$StandardEntity != null
            ? Group.class$Lcom$telsaria$cuba$core$entity$StandardEntity
            : (Group.class$Lcom$telsaria$cuba$core$entity$StandardEntity = class$("com.telsaria.cuba.core.entity.StandardEntity"));
    protected transient boolean pcVersionInit;
    /**
     * Cache slots for class$ lookups: each is filled on first use and then reused by the later
     * ternaries.
     */
    static Class class$Lcom$telsaria$cuba$core$entity$StandardEntity;
    static Class class$Ljava$util$Set;
    static Class class$Ljava$util$List;
    static Class class$Ljava$lang$String;
    static Class class$Lcom$telsaria$cuba$security$entity$Group;

    // Registers the managed field metadata of this entity with OpenJPA
    static {
        pcFieldNames = new String[]{"constraints", "hierarchyList", "name", "parent", "sessionAttributes"};
        // Types are listed in the same order as pcFieldNames: Set, List, String, Group, Set.
        pcFieldTypes = new Class[]{class$Ljava$util$Set != null ? class$Ljava$util$Set
                : (class$Ljava$util$Set = class$("java.util.Set")),
                class$Ljava$util$List != null ? class$Ljava$util$List
                : (class$Ljava$util$List = class$("java.util.List")),
                class$Ljava$lang$String != null ? class$Ljava$lang$String
                : (class$Ljava$lang$String = class$("java.lang.String")),
                class$Lcom$telsaria$cuba$security$entity$Group != null ? class$Lcom$telsaria$cuba$security$entity$Group
                : (class$Lcom$telsaria$cuba$security$entity$Group = class$("com.telsaria.cuba.security.entity.Group")),
                class$Ljava$util$Set != null ? class$Ljava$util$Set : (class$Ljava$util$Set = class$("java.util.Set"))};
        pcFieldFlags = new byte[]{5, 5, 26, 21, 5};
        // Registration hands OpenJPA the metadata arrays, the superclass, the entity name and a
        // template instance built with the no-arg constructor.
        PCRegistry.register(class$Lcom$telsaria$cuba$security$entity$Group != null
                ? class$Lcom$telsaria$cuba$security$entity$Group
                : (class$Lcom$telsaria$cuba$security$entity$Group = class$("com.telsaria.cuba.security.entity.Group")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "sec$Group", new Group());
    }

    public String getName() {
        return pcGetname(this);
    }

    /**
     * Fires propertyChanging before the write and propertyChanged only when the old and new values
     * differ. ObjectUtils.equals treats two nulls as equal, so setting null over null fires no
     * change event.
     */
    public void setName(String name) {
        propertyChanging("name", pcInheritedFieldCount + 2, name);
        // Reads the old value through the managed getter, so an attached StateManager sees an
        // access before the overwrite.
        String oldName = getName();
        pcSetname(this, name);
        if (!ObjectUtils.equals(oldName, name)) {
            propertyChanged("name", oldName, name);
        }
    }

    public Group getParent() {
        return pcGetparent(this);
    }

    /**
     * Follows the same changing, write, compare and changed sequence as setName, using relative
     * index 3.
     */
    public void setParent(Group parent) {
        propertyChanging("parent", pcInheritedFieldCount + 3, parent);
        Group oldParent = getParent();
        pcSetparent(this, parent);
        if (!ObjectUtils.equals(oldParent, parent)) {
            propertyChanged("parent", oldParent, parent);
        }
    }

    public List<GroupHierarchy> getHierarchyList() {
        return pcGethierarchyList(this);
    }

    /**
     * Comparison uses List.equals through ObjectUtils, so a different list holding equal elements
     * in the same order fires no propertyChanged.
     */
    public void setHierarchyList(List<GroupHierarchy> hierarchyList) {
        propertyChanging("hierarchyList", pcInheritedFieldCount + 1, hierarchyList);
        List oldHierarchyList = getHierarchyList();
        pcSethierarchyList(this, hierarchyList);
        if (!ObjectUtils.equals(oldHierarchyList, hierarchyList)) {
            propertyChanged("hierarchyList", oldHierarchyList, hierarchyList);
        }
    }

    public Set<Constraint> getConstraints() {
        return pcGetconstraints(this);
    }

    /**
     * The changing notification uses offset 0, which must match the constraints index in
     * pcFieldNames.
     */
    public void setConstraints(Set<Constraint> constraints) {
        propertyChanging("constraints", pcInheritedFieldCount + 0, constraints);
        Set oldConstraints = getConstraints();
        pcSetconstraints(this, constraints);
        if (!ObjectUtils.equals(oldConstraints, constraints)) {
            propertyChanged("constraints", oldConstraints, constraints);
        }
    }

    public Set<SessionAttribute> getSessionAttributes() {
        return pcGetsessionAttributes(this);
    }

    /**
     * The changing notification uses offset 4, the last of the five own fields.
     */
    public void setSessionAttributes(Set<SessionAttribute> sessionAttributes) {
        propertyChanging("sessionAttributes", pcInheritedFieldCount + 4, sessionAttributes);
        Set oldSessionAttributes = getSessionAttributes();
        pcSetsessionAttributes(this, sessionAttributes);
        if (!ObjectUtils.equals(oldSessionAttributes, sessionAttributes)) {
            propertyChanged("sessionAttributes", oldSessionAttributes, sessionAttributes);
        }
    }

    @Override
    public String toString() {
        // Goes through pcGetname rather than the raw field, so printing an attached group reports
        // a field access.
        return "Group{" +
                "name='" + pcGetname(this) + '\'' +
                '}';
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        // Fixed value returned to OpenJPA to identify the enhancement contract this class follows.
        return 1504673;
    }

    /**
     * Loads a class by name for the cache slots and turns ClassNotFoundException into
     * NoClassDefFoundError, so a missing class fails as an Error rather than a checked exception.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    @Override
    protected void pcClearFields() {
        // Clears the inherited fields first, then nulls all five own fields.
        super.pcClearFields();
        constraints = null;
        hierarchyList = null;
        name = null;
        parent = null;
        sessionAttributes = null;
    }

    /**
     * Builds a fresh instance bound to the given StateManager and fills its key fields from
     * objectId. When clearFields is true, the defaults are wiped before the manager is attached.
     */
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        Group group = new Group();
        if (clearFields) {
            group.pcClearFields();
        }
        group.pcStateManager = stateManager;
        group.pcCopyKeyFieldsFromObjectId(objectId);
        return group;
    }

    /**
     * Same as the overload above, but leaves the key fields untouched because no object id is
     * given.
     */
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        Group group = new Group();
        if (clearFields) {
            group.pcClearFields();
        }
        group.pcStateManager = stateManager;
        return group;
    }

    /**
     * Five own fields plus the inherited count; this is the number a subclass would use as its own
     * inherited offset.
     */
    protected static int pcGetManagedFieldCount() {
        return 5 + StandardEntity.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int fieldIndex) {
        // A negative relative index belongs to a superclass field and is delegated upward. Indexes
        // past 4 reach the default case and throw IllegalArgumentException.
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                // Each case pulls the new value from the StateManager, using the string-specific
                // call only for name.
                constraints = (Set) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 1:
                hierarchyList = (List) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 2:
                name = (String) pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 3:
                parent = (Group) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 4:
                sessionAttributes = (Set) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Replaces fields one by one in the given order; an empty array does nothing.
     */
    @Override
    public void pcReplaceFields(int[] fieldIndexes) {
        for (int i = 0; i < fieldIndexes.length; i++) {
            pcReplaceField(fieldIndexes[i]);
        }
    }

    /**
     * Mirrors pcReplaceField in the other direction: it pushes the current raw field value to the
     * StateManager without going through the accessors.
     */
    @Override
    public void pcProvideField(int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                pcStateManager.providedObjectField(this, fieldIndex, constraints);
                return;
            case 1:
                pcStateManager.providedObjectField(this, fieldIndex, hierarchyList);
                return;
            case 2:
                pcStateManager.providedStringField(this, fieldIndex, name);
                return;
            case 3:
                pcStateManager.providedObjectField(this, fieldIndex, parent);
                return;
            case 4:
                pcStateManager.providedObjectField(this, fieldIndex, sessionAttributes);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] fieldIndexes) {
        for (int i = 0; i < fieldIndexes.length; i++) {
            pcProvideField(fieldIndexes[i]);
        }
    }

    /**
     * Copies the raw reference from another Group, not a clone, so collections end up shared
     * between the two instances.
     */
    protected void pcCopyField(Group group, int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(group, fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                constraints = group.constraints;
                return;
            case 1:
                hierarchyList = group.hierarchyList;
                return;
            case 2:
                name = group.name;
                return;
            case 3:
                parent = group.parent;
                return;
            case 4:
                sessionAttributes = group.sessionAttributes;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share the same non-null StateManager. A different manager throws
     * IllegalArgumentException before the null check, and null on both sides throws
     * IllegalStateException.
     */
    @Override
    public void pcCopyFields(Object source, int[] fieldIndexes) {
        Group group = (Group) source;
        if (group.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndexes.length; i++) {
            pcCopyField(group, fieldIndexes[i]);
        }
    }

    /**
     * Reports Group itself as the class that owns the identity, resolved through the cached class$
     * lookup.
     */
    @Override
    public Class pcGetIDOwningClass() {
        return class$Lcom$telsaria$cuba$security$entity$Group != null ? class$Lcom$telsaria$cuba$security$entity$Group
                : (class$Lcom$telsaria$cuba$security$entity$Group = class$("com.telsaria.cuba.security.entity.Group"));
    }

    /**
     * With no StateManager the raw field is returned. Otherwise accessingField runs first, which
     * may load the value, before the field is read.
     */
    private static final Set pcGetconstraints(Group group) {
        if (group.pcStateManager == null) {
            return group.constraints;
        }
        int fieldIndex = pcInheritedFieldCount + 0;
        group.pcStateManager.accessingField(fieldIndex);
        return group.constraints;
    }

    /**
     * When detached or new, the field is assigned directly. When managed, the StateManager gets
     * the old and new values and performs the write.
     */
    private static final void pcSetconstraints(Group group, Set constraints) {
        if (group.pcStateManager == null) {
            group.constraints = constraints;
            return;
        }
        group.pcStateManager.settingObjectField(group, pcInheritedFieldCount + 0, group.constraints, constraints, 0);
    }

    private static final List pcGethierarchyList(Group group) {
        if (group.pcStateManager == null) {
            return group.hierarchyList;
        }
        int fieldIndex = pcInheritedFieldCount + 1;
        group.pcStateManager.accessingField(fieldIndex);
        return group.hierarchyList;
    }

    private static final void pcSethierarchyList(Group group, List hierarchyList) {
        if (group.pcStateManager == null) {
            group.hierarchyList = hierarchyList;
            return;
        }
        group.pcStateManager.settingObjectField(group, pcInheritedFieldCount + 1, group.hierarchyList, hierarchyList, 0);
    }

    private static final String pcGetname(Group group) {
        if (group.pcStateManager == null) {
            return group.name;
        }
        int fieldIndex = pcInheritedFieldCount + 2;
        group.pcStateManager.accessingField(fieldIndex);
        return group.name;
    }

    private static final void pcSetname(Group group, String name) {
        if (group.pcStateManager == null) {
            group.name = name;
            return;
        }
        // The string-specific notification is used here, matching the replaceStringField and
        // providedStringField calls for the same index.
        group.pcStateManager.settingStringField(group, pcInheritedFieldCount + 2, group.name, name, 0);
    }

    private static final Group pcGetparent(Group group) {
        if (group.pcStateManager == null) {
            return group.parent;
        }
        int fieldIndex = pcInheritedFieldCount + 3;
        group.pcStateManager.accessingField(fieldIndex);
        return group.parent;
    }

    private static final void pcSetparent(Group group, Group parent) {
        if (group.pcStateManager == null) {
            group.parent = parent;
            return;
        }
        group.pcStateManager.settingObjectField(group, pcInheritedFieldCount + 3, group.parent, parent, 0);
    }

    private static final Set pcGetsessionAttributes(Group group) {
        if (group.pcStateManager == null) {
            return group.sessionAttributes;
        }
        int fieldIndex = pcInheritedFieldCount + 4;
        group.pcStateManager.accessingField(fieldIndex);
        return group.sessionAttributes;
    }

    private static final void pcSetsessionAttributes(Group group, Set sessionAttributes) {
        if (group.pcStateManager == null) {
            group.sessionAttributes = sessionAttributes;
            return;
        }
        group.pcStateManager.settingObjectField(group, pcInheritedFieldCount + 4, group.sessionAttributes,
                sessionAttributes, 0);
    }

    /**
     * The read order must mirror writeExternal: unmanaged data, detached state, StateManager, then
     * the fields.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        pcReadUnmanaged(input);
        pcSetDetachedState(input.readObject());
        // The null written by writeExternal for an unattached instance comes back here, so the
        // group is read without a StateManager.
        pcReplaceStateManager((StateManager) input.readObject());
        readExternalFields(input);
    }

    /**
     * Absolute index 8 is used for constraints, 9 for hierarchyList and 12 for sessionAttributes.
     * These differ by the same offset as the relative indexes 0, 1 and 4, so they must move
     * together if the inherited field count changes.
     */
    @Override
    protected void readExternalFields(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternalFields(input);
        // Absolute field indexes: the inherited fields come first
        constraints = (Set) input.readObject();
        if (pcStateManager != null) {
            pcStateManager.proxyDetachedDeserialized(8);
        }
        hierarchyList = (List) input.readObject();
        if (pcStateManager != null) {
            pcStateManager.proxyDetachedDeserialized(9);
        }
        // Name and parent are read with no proxy call; only the three collection fields are handed
        // to proxyDetachedDeserialized.
        name = (String) input.readObject();
        parent = (Group) input.readObject();
        sessionAttributes = (Set) input.readObject();
        if (pcStateManager != null) {
            pcStateManager.proxyDetachedDeserialized(12);
        }
    }

    @Override
    protected void pcReadUnmanaged(ObjectInput input) throws IOException, ClassNotFoundException {
        super.pcReadUnmanaged(input);
    }

    /**
     * With a StateManager, writeDetached can write the whole object and return true, which skips
     * writeExternalFields. Without one, the detached state and a null manager fill the two slots
     * readExternal expects.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        pcWriteUnmanaged(output);
        if (pcStateManager != null) {
            if (pcStateManager.writeDetached(output)) {
                return;
            }
        } else {
            output.writeObject(pcGetDetachedState());
            output.writeObject(null);
        }
        writeExternalFields(output);
    }

    /**
     * Writes the superclass fields first, then the own fields in relative index order, which is
     * the exact order readExternalFields reads them back.
     */
    @Override
    protected void writeExternalFields(ObjectOutput output) throws IOException {
        super.writeExternalFields(output);
        output.writeObject(constraints);
        output.writeObject(hierarchyList);
        output.writeObject(name);
        output.writeObject(parent);
        output.writeObject(sessionAttributes);
    }

    @Override
    protected void pcWriteUnmanaged(ObjectOutput output) throws IOException {
        super.pcWriteUnmanaged(output);
    }
}
