/*
 * A named document attribute whose name is unique, linked many-to-many to PackageType rows through
 * a join table, with a copyToChild flag that starts at true on new instances. The id and the
 * remaining bookkeeping come from StandardEntity. _persistence_get and _persistence_set handle
 * this class's three attributes and pass every other name to the superclass. Each public setter
 * notifies at two levels. The inner _persistence_set_ call runs the fetch check and the
 * EclipseLink listener. The setter then reads the value back and calls propertyChanged only when
 * InstanceUtils.propertyValueEquals reports a difference.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

/**
 * The instance name is formatted from the name attribute using the pattern before the bar.
 */
@NamePattern("%s|name")
@Table(name = "EADEMO_DOC_ATTRIBUTE")
@Entity(name = "eademo_DocAttribute")
public class DocAttribute extends StandardEntity
        implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups, PersistenceWeavedChangeTracking, CubaEnhanced {

    private static final long serialVersionUID = -4760210363062701656L;

    /**
     * UNLINK on both sides means that deleting a DocAttribute or a PackageType removes only their
     * link rows and never the entity at the other end.
     */
    @ManyToMany
    @JoinTable(name = "EADEMO_DOC_ATTRIBUTE_PACKAGE_TYPE_LINK",
            joinColumns = @JoinColumn(name = "DOC_ATTRIBUTE_ID"),
            inverseJoinColumns = @JoinColumn(name = "PACKAGE_TYPE_ID"))
    @OnDelete(DeletePolicy.UNLINK)
    @OnDeleteInverse(DeletePolicy.UNLINK)
    protected List<PackageType> packageTypes;

    /**
     * Only instances built with the constructor start at true; as a Boolean the value can still be
     * null.
     */
    @Column(name = "COPY_TO_CHILD")
    protected Boolean copyToChild = true;

    /**
     * Required in validation and unique at column level, so two attributes can never share a name
     * in the database.
     */
    @NotNull
    @Column(name = "NAME", nullable = false, unique = true)
    protected String name;

    public List<PackageType> getPackageTypes() {
        return _persistence_get_packageTypes();
    }

    /**
     * The previous value is read through the getter, which runs the fetch check. The value is read
     * back after the set, so the comparison uses what was actually stored. For example, replacing
     * a list with an equal but distinct list passes the EclipseLink listener, which compares
     * references, yet raises no propertyChanged.
     */
    public void setPackageTypes(List<PackageType> packageTypes) {
        List __prevValue = getPackageTypes();
        _persistence_set_packageTypes(packageTypes);
        Object __newValue = null;
        __newValue = getPackageTypes();
        if (!InstanceUtils.propertyValueEquals(__prevValue, __newValue)) {
            propertyChanged("packageTypes", __prevValue, __newValue);
        }
    }

    public Boolean getCopyToChild() {
        return _persistence_get_copyToChild();
    }

    /**
     * Follows the same read-set-reread pattern; switching true to false fires propertyChanged,
     * while setting true again does not.
     */
    public void setCopyToChild(Boolean copyToChild) {
        Boolean __prevValue = getCopyToChild();
        _persistence_set_copyToChild(copyToChild);
        Object __newValue = null;
        __newValue = getCopyToChild();
        if (!InstanceUtils.propertyValueEquals(__prevValue, __newValue)) {
            propertyChanged("copyToChild", __prevValue, __newValue);
        }
    }

    public String getName() {
        return _persistence_get_name();
    }

    /**
     * Setting a name equal to the current one raises no propertyChanged, though the EclipseLink
     * listener may still see distinct String references.
     */
    public void setName(String name) {
        String __prevValue = getName();
        _persistence_set_name(name);
        Object __newValue = null;
        __newValue = getName();
        if (!InstanceUtils.propertyValueEquals(__prevValue, __newValue)) {
            propertyChanged("name", __prevValue, __newValue);
        }
    }

    /**
     * The superclass cleanup runs first, then the inherited tracking fields are cleared directly;
     * the packageTypes list reference stays shared with the original.
     */
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    public Object _persistence_new(PersistenceObject object) {
        return new DocAttribute();
    }

    /**
     * Own attribute names are matched before delegating, so a new mapped field needs a branch here
     * and in _persistence_set, or it falls through to the superclass.
     */
    public Object _persistence_get(String attribute) {
        return attribute == "copyToChild" ?this.copyToChild :(attribute == "packageTypes" ?this.packageTypes :(attribute == "name" ?this.name :super._persistence_get(attribute)));
    }

    public void _persistence_set(String attribute, Object value) {
        if(attribute == "copyToChild") {
            this.copyToChild = (Boolean)value;
        } else if(attribute == "packageTypes") {
            this.packageTypes = (List)value;
        } else if(attribute == "name") {
            this.name = (String)value;
        } else {
            super._persistence_set(attribute, value);
        }

    }

    /**
     * The protected accessors bypass propertyChanged; only the public setters add the
     * framework-level notification.
     */
    protected Boolean _persistence_get_copyToChild() {
        this._persistence_checkFetched("copyToChild");
        return this.copyToChild;
    }

    protected void _persistence_set_copyToChild(Boolean copyToChild) {
        this._persistence_checkFetchedForSet("copyToChild");
        this._persistence_propertyChange("copyToChild", this.copyToChild, copyToChild);
        this.copyToChild = copyToChild;
    }

    protected List _persistence_get_packageTypes() {
        this._persistence_checkFetched("packageTypes");
        return this.packageTypes;
    }

    /**
     * The listener receives the old list reference before this.packageTypes is replaced.
     */
    protected void _persistence_set_packageTypes(List packageTypes) {
        this._persistence_checkFetchedForSet("packageTypes");
        this._persistence_propertyChange("packageTypes", this.packageTypes, packageTypes);
        this.packageTypes = packageTypes;
    }

    protected String _persistence_get_name() {
        this._persistence_checkFetched("name");
        return this.name;
    }

    protected void _persistence_set_name(String name) {
        this._persistence_checkFetchedForSet("name");
        this._persistence_propertyChange("name", this.name, name);
        this.name = name;
    }
}
