/*
 * Stores one string value of a DocAttribute for one DocPackageModel, and both references are
 * required and lazily loaded. Each reference has two copies: a plain field, and a value holder in
 * a _vh field that EclipseLink uses to defer loading. Getters read the holder and copy its value
 * into the field. Setters update the field and then the holder, so the two stay in step. Public
 * setters add the same read-back propertyChanged step as in DocAttribute. _persistence_post_clone
 * gives a copy its own holders.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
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

/**
 * The instance name joins the attribute, the package and the value, in that order, separated by
 * spaces.
 */
@NamePattern("%s %s %s|attrId,pkgId,attrValue")
@Table(name = "EADEMO_DOC_PACKAGE_ATTRIBUTE_VALUE")
@Entity(name = "eademo_DocPackageAttributeValue")
public class DocPackageAttributeValue extends StandardEntity
        implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups, PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {

    private static final long serialVersionUID = -1414167404210869991L;

    /**
     * Validation and the mapping both make the package mandatory. Because it is LAZY, the package
     * is reached through _persistence_pkgId_vh only when a getter asks for it.
     */
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "PKG_ID_ID")
    protected DocPackageModel pkgId;

    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "ATTR_ID_ID")
    protected DocAttribute attrId;

    /**
     * Stored as a non-null string column; empty strings pass the not-null checks.
     */
    @NotNull
    @Column(name = "ATTR_VALUE", nullable = false)
    protected String attrValue;

    public String getAttrValue() {
        return _persistence_get_attrValue();
    }

    public void setAttrValue(String attrValue) {
        String __prevValue = getAttrValue();
        _persistence_set_attrValue(attrValue);
        Object __newValue = null;
        __newValue = getAttrValue();
        if (!InstanceUtils.propertyValueEquals(__prevValue, __newValue)) {
            propertyChanged("attrValue", __prevValue, __newValue);
        }
    }

    public DocAttribute getAttrId() {
        return _persistence_get_attrId();
    }

    /**
     * Calling getAttrId first resolves the holder, so __prevValue is the current referenced entity
     * rather than a possibly stale field.
     */
    public void setAttrId(DocAttribute attrId) {
        DocAttribute __prevValue = getAttrId();
        _persistence_set_attrId(attrId);
        Object __newValue = null;
        __newValue = getAttrId();
        if (!InstanceUtils.propertyValueEquals(__prevValue, __newValue)) {
            propertyChanged("attrId", __prevValue, __newValue);
        }
    }

    public DocPackageModel getPkgId() {
        return _persistence_get_pkgId();
    }

    /**
     * The same pattern as setAttrId, but for the package reference and its holder.
     */
    public void setPkgId(DocPackageModel pkgId) {
        DocPackageModel __prevValue = getPkgId();
        _persistence_set_pkgId(pkgId);
        Object __newValue = null;
        __newValue = getPkgId();
        if (!InstanceUtils.propertyValueEquals(__prevValue, __newValue)) {
            propertyChanged("pkgId", __prevValue, __newValue);
        }
    }

    /**
     * The holders are cloned rather than shared. Otherwise setting a reference on the copy would
     * write into the original's holder through _persistence_set_attrId or _persistence_set_pkgId.
     */
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        if (this._persistence_attrId_vh != null) {
            this._persistence_attrId_vh = (WeavedAttributeValueHolderInterface) this._persistence_attrId_vh.clone();
        }

        if (this._persistence_pkgId_vh != null) {
            this._persistence_pkgId_vh = (WeavedAttributeValueHolderInterface) this._persistence_pkgId_vh.clone();
        }

        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    public Object _persistence_new(PersistenceObject object) {
        return new DocPackageAttributeValue();
    }

    public Object _persistence_get(String attribute) {
        return attribute == "attrId" ?this.attrId :(attribute == "attrValue" ?this.attrValue :(attribute == "pkgId" ?this.pkgId :super._persistence_get(attribute)));
    }

    public void _persistence_set(String attribute, Object value) {
        if(attribute == "attrId") {
            this.attrId = (DocAttribute)value;
        } else if(attribute == "attrValue") {
            this.attrValue = (String)value;
        } else if(attribute == "pkgId") {
            this.pkgId = (DocPackageModel)value;
        } else {
            super._persistence_set(attribute, value);
        }

    }

    /**
     * Creates a holder only when none exists, as on an instance built with new. It wraps the
     * current field value and is flagged newly created, so _persistence_get_attrId_vh will
     * synchronise it.
     */
    protected void _persistence_initialize_attrId_vh() {
        if(this._persistence_attrId_vh == null) {
            this._persistence_attrId_vh = new ValueHolder(this.attrId);
            this._persistence_attrId_vh.setIsNewlyWeavedValueHolder(true);
        }

    }

    /**
     * For a holder that is coordinated or newly created, the current value is pushed through the
     * setter whenever it differs from the holder's value, so the returned holder matches the
     * field.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_attrId_vh() {
        this._persistence_initialize_attrId_vh();
        if(this._persistence_attrId_vh.isCoordinatedWithProperty() || this._persistence_attrId_vh.isNewlyWeavedValueHolder()) {
            DocAttribute attribute = this._persistence_get_attrId();
            if(attribute != this._persistence_attrId_vh.getValue()) {
                this._persistence_set_attrId(attribute);
            }
        }

        return this._persistence_attrId_vh;
    }

    /**
     * Installs a holder supplied from outside. If it is instantiated, its value is copied into the
     * field through the setter, which fires the listener. If not, the field is nulled so that
     * later reads take the value from the holder.
     */
    protected void _persistence_set_attrId_vh(WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_attrId_vh = valueHolder;
        if(valueHolder.isInstantiated()) {
            DocAttribute attribute = this._persistence_get_attrId();
            Object value = valueHolder.getValue();
            if(attribute != value) {
                this._persistence_set_attrId((DocAttribute)value);
            }
        } else {
            this.attrId = null;
        }

    }

    /**
     * The holder is the source of truth: the field is overwritten from it on every read, so a
     * direct write to this.attrId is lost at the next get.
     */
    protected DocAttribute _persistence_get_attrId() {
        this._persistence_checkFetched("attrId");
        this._persistence_initialize_attrId_vh();
        this.attrId =(DocAttribute) this._persistence_attrId_vh.getValue();
        return this.attrId;
    }

    /**
     * The field is refreshed from the holder before the event, so the listener's old value is the
     * real current reference. Then the field and the holder both receive the new one.
     */
    protected void _persistence_set_attrId(DocAttribute attrId) {
        this._persistence_checkFetchedForSet("attrId");
        this._persistence_initialize_attrId_vh();
        this.attrId =(DocAttribute) this._persistence_attrId_vh.getValue();
        this._persistence_propertyChange("attrId", this.attrId, attrId);
        this.attrId = attrId;
        this._persistence_attrId_vh.setValue(attrId);
    }

    protected String _persistence_get_attrValue() {
        this._persistence_checkFetched("attrValue");
        return this.attrValue;
    }

    /**
     * A plain column with no holder, so it uses only the fetch check and the listener.
     */
    protected void _persistence_set_attrValue(String attrValue) {
        this._persistence_checkFetchedForSet("attrValue");
        this._persistence_propertyChange("attrValue", this.attrValue, attrValue);
        this.attrValue = attrValue;
    }

    /**
     * Mirrors _persistence_initialize_attrId_vh for the package reference.
     */
    protected void _persistence_initialize_pkgId_vh() {
        if(this._persistence_pkgId_vh == null) {
            this._persistence_pkgId_vh = new ValueHolder(this.pkgId);
            this._persistence_pkgId_vh.setIsNewlyWeavedValueHolder(true);
        }

    }

    /**
     * Same synchronisation as _persistence_get_attrId_vh, applied to the package holder.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_pkgId_vh() {
        this._persistence_initialize_pkgId_vh();
        if(this._persistence_pkgId_vh.isCoordinatedWithProperty() || this._persistence_pkgId_vh.isNewlyWeavedValueHolder()) {
            DocPackageModel model = this._persistence_get_pkgId();
            if(model != this._persistence_pkgId_vh.getValue()) {
                this._persistence_set_pkgId(model);
            }
        }

        return this._persistence_pkgId_vh;
    }

    /**
     * Same install rule as for attrId: an uninstantiated holder leaves pkgId null until it is read
     * through the holder.
     */
    protected void _persistence_set_pkgId_vh(WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_pkgId_vh = valueHolder;
        if(valueHolder.isInstantiated()) {
            DocPackageModel model = this._persistence_get_pkgId();
            Object value = valueHolder.getValue();
            if(model != value) {
                this._persistence_set_pkgId((DocPackageModel)value);
            }
        } else {
            this.pkgId = null;
        }

    }

    /**
     * Like _persistence_get_attrId, the field is re-read from the holder each time.
     */
    protected DocPackageModel _persistence_get_pkgId() {
        this._persistence_checkFetched("pkgId");
        this._persistence_initialize_pkgId_vh();
        this.pkgId = (DocPackageModel) this._persistence_pkgId_vh.getValue();
        return this.pkgId;
    }

    /**
     * Old value taken from the holder, event raised, then the field and the holder updated in that
     * order.
     */
    protected void _persistence_set_pkgId(DocPackageModel pkgId) {
        this._persistence_checkFetchedForSet("pkgId");
        this._persistence_initialize_pkgId_vh();
        this.pkgId = (DocPackageModel) this._persistence_pkgId_vh.getValue();
        this._persistence_propertyChange("pkgId", this.pkgId, pkgId);
        this.pkgId = pkgId;
        this._persistence_pkgId_vh.setValue(pkgId);
    }

    /**
     * Creates an instance with no holders; they are built on first access through the initialize
     * methods.
     */
    public DocPackageAttributeValue() {
    }

    /**
     * The holders are excluded from the column mapping and from XML but are not Java transient, so
     * serialization writes them.
     */
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_attrId_vh;
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_pkgId_vh;
}
