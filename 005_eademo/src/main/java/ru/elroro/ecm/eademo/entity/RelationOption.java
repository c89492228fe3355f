/*
 * Persists one relation option row in EADEMO_RELATION_OPTION: two required lazy links to
 * PackageType (relationType and packageType) plus four Boolean flags that start as false. Each
 * public setter reads the old value through its getter, writes through the matching
 * _persistence_set_ method, reads the value back and calls propertyChanged only when
 * InstanceUtils.propertyValueEquals reports a difference. The _persistence_ methods are the
 * lower-level path used by the persistence layer. Plain flags are read and written straight on
 * their fields after a fetch check. The two references are mirrored in ValueHolder objects that
 * are kept in step with their fields, and _persistence_post_clone detaches a copy from the
 * original.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.impl.AbstractInstance;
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

@Table(name = "EADEMO_RELATION_OPTION")
@Entity(name = "eademo_RelationOption")
@NamePattern("%s|relationType")
public class RelationOption extends BaseUuidEntity implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups, PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = 8905355172705136216L;

    /**
     * Required many-to-one link, loaded lazily; once its value holder exists, the accessors read
     * the holder's value rather than trusting this field.
     */
    @JoinColumn(name = "RELATION_TYPE_ID")
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    protected PackageType relationType;

    /**
     * Defaults to false on new instances and, like copied and mandatory, is declared non-null both
     * on the column and for bean validation.
     */
    @Column(name = "PLURAL", nullable = false)
    @NotNull
    protected Boolean plural = false;

    @Column(name = "COPIED", nullable = false)
    @NotNull
    protected Boolean copied = false;

    @Column(name = "CAN_BE_HEAD")
    protected Boolean canBeHead = false;

    @Column(name = "MANDATORY", nullable = false)
    @NotNull
    protected Boolean mandatory = false;

    /**
     * Second required lazy link to PackageType, independent of relationType and backed by its own
     * value holder.
     */
    @JoinColumn(name = "PACKAGE_TYPE_ID")
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NotNull
    protected PackageType packageType;

    public Boolean getCanBeHead() {
        return _persistence_get_canBeHead();
    }

    /**
     * Fires propertyChanged with the values seen through the getter before and after the write;
     * setting false on a flag that is already false fires nothing, while going from false to true
     * fires ("canBeHead", false, true).
     */
    public void setCanBeHead(Boolean canBeHead) {
        Boolean _tmp_canBeHead_ = getCanBeHead();
        _persistence_set_canBeHead(canBeHead);
        Object _persistence_value = null;
        Boolean _persistence_value1 = getCanBeHead();
        if (!InstanceUtils.propertyValueEquals(_tmp_canBeHead_, _persistence_value1)) ((AbstractInstance)this).propertyChanged("canBeHead", _tmp_canBeHead_, _persistence_value1);
    }

    public Boolean getCopied() {
        return _persistence_get_copied();
    }

    /**
     * Same old/new comparison as setCanBeHead; a null argument is not rejected here and is
     * compared like any other value.
     */
    public void setCopied(Boolean copied) {
        Boolean _tmp_copied_ = getCopied();
        _persistence_set_copied(copied);
        Object _persistence_value = null;
        Boolean _persistence_value1 = getCopied();
        if (!InstanceUtils.propertyValueEquals(_tmp_copied_, _persistence_value1)) ((AbstractInstance)this).propertyChanged("copied", _tmp_copied_, _persistence_value1);
    }

    public PackageType getPackageType() {
        return _persistence_get_packageType();
    }

    /**
     * Because getPackageType reads through the value holder, both values compared here are the
     * holder's contents, and the write updates the field and the holder together.
     */
    public void setPackageType(PackageType packageType) {
        PackageType _tmp_packageType_ = getPackageType();
        _persistence_set_packageType(packageType);
        Object _persistence_value = null;
        PackageType _persistence_value1 = getPackageType();
        if (!InstanceUtils.propertyValueEquals(_tmp_packageType_, _persistence_value1)) ((AbstractInstance)this).propertyChanged("packageType", _tmp_packageType_, _persistence_value1);
    }

    public Boolean getPlural() {
        return _persistence_get_plural();
    }

    /**
     * Calling this twice with true on a new instance produces one propertyChanged event, on the
     * first call only.
     */
    public void setPlural(Boolean plural) {
        Boolean _tmp_plural_ = getPlural();
        _persistence_set_plural(plural);
        Object _persistence_value = null;
        Boolean _persistence_value1 = getPlural();
        if (!InstanceUtils.propertyValueEquals(_tmp_plural_, _persistence_value1)) ((AbstractInstance)this).propertyChanged("plural", _tmp_plural_, _persistence_value1);
    }

    public Boolean getMandatory() {
        return _persistence_get_mandatory();
    }

    public void setMandatory(Boolean mandatory) {
        Boolean _tmp_mandatory_ = getMandatory();
        _persistence_set_mandatory(mandatory);
        Object _persistence_value = null;
        Boolean _persistence_value1 = getMandatory();
        if (!InstanceUtils.propertyValueEquals(_tmp_mandatory_, _persistence_value1)) ((AbstractInstance)this).propertyChanged("mandatory", _tmp_mandatory_, _persistence_value1);
    }

    public PackageType getRelationType() {
        return _persistence_get_relationType();
    }

    /**
     * Old and new are compared with InstanceUtils.propertyValueEquals, unlike the identity checks
     * used by the value-holder methods below.
     */
    public void setRelationType(PackageType relationType) {
        PackageType _tmp_relationType_ = getRelationType();
        _persistence_set_relationType(relationType);
        Object _persistence_value = null;
        PackageType _persistence_value1 = getRelationType();
        if (!InstanceUtils.propertyValueEquals(_tmp_relationType_, _persistence_value1)) ((AbstractInstance)this).propertyChanged("relationType", _tmp_relationType_, _persistence_value1);
    }

    /**
     * Transient mirror of relationType; null until first initialised, and kept out of both the
     * table mapping and XML binding.
     */
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_relationType_vh;
    /**
     * Transient mirror of packageType, with the same lifecycle as the relationType holder.
     */
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_packageType_vh;

    /**
     * After the superclass step, gives the copy its own clone of each existing holder so changing
     * a link on the copy leaves the original's holder alone, then clears the inherited listener,
     * fetch group, session and primary-key references so the copy carries none of the original's.
     */
    @Override
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        if (_persistence_relationType_vh != null) {
            _persistence_relationType_vh = (WeavedAttributeValueHolderInterface)_persistence_relationType_vh.clone();
        }
        if (_persistence_packageType_vh != null) {
            _persistence_packageType_vh = (WeavedAttributeValueHolderInterface)_persistence_packageType_vh.clone();
        }
        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    /**
     * Ignores factory and returns an empty instance with the field defaults: all four flags false
     * and both links null.
     */
    public Object _persistence_new(PersistenceObject factory) {return new RelationOption();}

    /**
     * Returns the raw field for the six attributes declared here, with no fetch check and no
     * value-holder lookup, and hands any other name, including an unknown one, to the superclass.
     */
    @Override
    public Object _persistence_get(String attributeName) {
        if (attributeName == "relationType") {
            return relationType;
        }
        if (attributeName == "plural") {
            return plural;
        }
        if (attributeName == "copied") {
            return copied;
        }
        if (attributeName == "canBeHead") {
            return canBeHead;
        }
        if (attributeName == "mandatory") {
            return mandatory;
        }
        if (attributeName == "packageType") {
            return packageType;
        }
        return super._persistence_get(attributeName);
    }

    /**
     * Assigns the raw field for the six local attributes after a cast, so a value of the wrong
     * type throws ClassCastException; no change notification is raised and the value holders are
     * not touched.
     */
    @Override
    public void _persistence_set(String attributeName, Object value) {
        if (attributeName == "relationType") {
            relationType = (PackageType)value;
            return ;
        }
        if (attributeName == "plural") {
            plural = (Boolean)value;
            return ;
        }
        if (attributeName == "copied") {
            copied = (Boolean)value;
            return ;
        }
        if (attributeName == "canBeHead") {
            canBeHead = (Boolean)value;
            return ;
        }
        if (attributeName == "mandatory") {
            mandatory = (Boolean)value;
            return ;
        }
        if (attributeName == "packageType") {
            packageType = (PackageType)value;
            return ;
        }
        super._persistence_set(attributeName, value);
    }

    /**
     * Creates the holder lazily from the current field the first time it is needed and marks it as
     * newly created; once it exists, later calls leave it as it is.
     */
    protected void _persistence_initialize_relationType_vh() {
        if (_persistence_relationType_vh == null) {
            _persistence_relationType_vh = (new ValueHolder(relationType));
            _persistence_relationType_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    /**
     * Ensures the holder exists; if it tracks the property or was just created, the getter's value
     * is compared by identity with the holder's and pushed through the setter when they differ,
     * and then the holder is returned.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_relationType_vh() {
        _persistence_initialize_relationType_vh();
        if ((_persistence_relationType_vh.isCoordinatedWithProperty() || _persistence_relationType_vh.isNewlyWeavedValueHolder())) {
            PackageType _persistence_new_relationType = _persistence_get_relationType();
            Object _persistence_old_relationType = _persistence_relationType_vh.getValue();
            if (_persistence_new_relationType != _persistence_old_relationType) {
                _persistence_set_relationType(_persistence_new_relationType);
            }
        }
        return _persistence_relationType_vh;
    }

    /**
     * Installs the given holder, which must not be null because isInstantiated is called on it; if
     * it is already loaded, its value is pushed into the property through the setter when it
     * differs by identity from the getter's result, otherwise the field is cleared to null so it
     * holds nothing the holder has not loaded.
     */
    protected void _persistence_set_relationType_vh(WeavedAttributeValueHolderInterface valueHolder) {
        _persistence_relationType_vh = valueHolder;
        if (valueHolder.isInstantiated()) {
            PackageType _persistence_new_relationType = _persistence_get_relationType();
            Object _persistence_old_relationType = valueHolder.getValue();
            if (_persistence_new_relationType != _persistence_old_relationType) {
                _persistence_set_relationType((PackageType)_persistence_old_relationType);
            }
        } else {
            relationType = null;
        }
    }

    /**
     * Runs the fetch check, then reloads the field from the holder before returning it, so the
     * field is refreshed on every read.
     */
    protected PackageType _persistence_get_relationType() {
        _persistence_checkFetched("relationType");
        _persistence_initialize_relationType_vh();
        relationType = (PackageType)_persistence_relationType_vh.getValue();
        return relationType;
    }

    /**
     * Refreshes the field from the holder first so the change call receives the holder's current
     * value as the old one, then writes the new value to both field and holder so the two stay
     * equal; without the refresh a stale field would be reported as the old value.
     */
    protected void _persistence_set_relationType(PackageType relationType) {
        _persistence_checkFetchedForSet("relationType");
        _persistence_initialize_relationType_vh();
        this.relationType = (PackageType)_persistence_relationType_vh.getValue();
        _persistence_propertyChange("relationType", this.relationType, relationType);
        this.relationType = relationType;
        _persistence_relationType_vh.setValue(relationType);
    }

    /**
     * Plain flags need no holder: after the fetch check the field is returned as it is.
     */
    protected Boolean _persistence_get_plural() {
        _persistence_checkFetched("plural");
        return plural;
    }

    /**
     * The change call must run before the assignment so that it still sees the previous field
     * value as the old one.
     */
    protected void _persistence_set_plural(Boolean plural) {
        _persistence_checkFetchedForSet("plural");
        _persistence_propertyChange("plural", this.plural, plural);
        this.plural = plural;
    }

    protected Boolean _persistence_get_copied() {
        _persistence_checkFetched("copied");
        return copied;
    }

    protected void _persistence_set_copied(Boolean copied) {
        _persistence_checkFetchedForSet("copied");
        _persistence_propertyChange("copied", this.copied, copied);
        this.copied = copied;
    }

    protected Boolean _persistence_get_canBeHead() {
        _persistence_checkFetched("canBeHead");
        return canBeHead;
    }

    protected void _persistence_set_canBeHead(Boolean canBeHead) {
        _persistence_checkFetchedForSet("canBeHead");
        _persistence_propertyChange("canBeHead", this.canBeHead, canBeHead);
        this.canBeHead = canBeHead;
    }

    protected Boolean _persistence_get_mandatory() {
        _persistence_checkFetched("mandatory");
        return mandatory;
    }

    protected void _persistence_set_mandatory(Boolean mandatory) {
        _persistence_checkFetchedForSet("mandatory");
        _persistence_propertyChange("mandatory", this.mandatory, mandatory);
        this.mandatory = mandatory;
    }

    /**
     * Same lazy creation as for relationType, applied to the packageType holder.
     */
    protected void _persistence_initialize_packageType_vh() {
        if (_persistence_packageType_vh == null) {
            _persistence_packageType_vh = (new ValueHolder(packageType));
            _persistence_packageType_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    /**
     * Mirror of _persistence_get_relationType_vh for packageType: syncs the property into the
     * holder when they differ by identity, then returns the holder.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_packageType_vh() {
        _persistence_initialize_packageType_vh();
        if ((_persistence_packageType_vh.isCoordinatedWithProperty() || _persistence_packageType_vh.isNewlyWeavedValueHolder())) {
            PackageType _persistence_new_packageType = _persistence_get_packageType();
            Object _persistence_old_packageType = _persistence_packageType_vh.getValue();
            if (_persistence_new_packageType != _persistence_old_packageType) {
                _persistence_set_packageType(_persistence_new_packageType);
            }
        }
        return _persistence_packageType_vh;
    }

    /**
     * Mirror of _persistence_set_relationType_vh: a loaded holder's value wins over the current
     * property, and an unloaded one clears the field.
     */
    protected void _persistence_set_packageType_vh(WeavedAttributeValueHolderInterface valueHolder) {
        _persistence_packageType_vh = valueHolder;
        if (valueHolder.isInstantiated()) {
            PackageType _persistence_new_packageType = _persistence_get_packageType();
            Object _persistence_old_packageType = valueHolder.getValue();
            if (_persistence_new_packageType != _persistence_old_packageType) {
                _persistence_set_packageType((PackageType)_persistence_old_packageType);
            }
        } else {
            packageType = null;
        }
    }

    protected PackageType _persistence_get_packageType() {
        _persistence_checkFetched("packageType");
        _persistence_initialize_packageType_vh();
        packageType = (PackageType)_persistence_packageType_vh.getValue();
        return packageType;
    }

    /**
     * Same ordering as _persistence_set_relationType: refresh from the holder, report the change,
     * then write both field and holder.
     */
    protected void _persistence_set_packageType(PackageType packageType) {
        _persistence_checkFetchedForSet("packageType");
        _persistence_initialize_packageType_vh();
        this.packageType = (PackageType)_persistence_packageType_vh.getValue();
        _persistence_propertyChange("packageType", this.packageType, packageType);
        this.packageType = packageType;
        _persistence_packageType_vh.setValue(packageType);
    }
}
