/*
 * RelatedAttachmentRelation is a persisted link between one DocPackageModel and one
 * PackageAttachment, both required and both loaded lazily. Each reference lives in a field and in
 * its own value holder. The protected accessors read the holder into the field on every get and
 * update both on every set. The public setters read the old value, write through the accessor,
 * read back, and fire propertyChanged only when the two differ. Name-keyed _persistence_get and
 * _persistence_set touch the fields directly, skipping holders, fetch checks and change events.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.sys.CubaEnhanced;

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

@NamePattern("%s|releatedAttachment")
@Table(name = "EADEMO_RELEATED_ATTACHMENT_RELATION")
@Entity(name = "eademo_RelatedAttachmentRelation")
public class RelatedAttachmentRelation extends BaseUuidEntity implements PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = -569643375000236870L;

    /**
     * NotNull makes bean validation reject a missing package, and optional = false marks the JPA
     * association as required. Both apply together.
     */
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "RELATED_PACKAGE_ID")
    protected DocPackageModel relatedPackage;

    /**
     * Same required, lazy mapping as relatedPackage, joined on the RELEATED_ATTACHMENT_ID column.
     */
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "RELEATED_ATTACHMENT_ID")
    protected PackageAttachment releatedAttachment;

    /**
     * Transient for JPA and JAXB, so it is neither persisted nor written to XML. It is created on
     * first use by _persistence_initialize_relatedPackage_vh.
     */
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_relatedPackage_vh;

    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_releatedAttachment_vh;


    /**
     * Goes through the value holder, so the first call may load the attachment.
     */
    public PackageAttachment getReleatedAttachment() {
        return _persistence_get_releatedAttachment();
    }

    /**
     * Reading the old value first can load the lazy reference. The event fires only when
     * propertyValueEquals reports a difference, so assigning the same attachment twice notifies
     * once.
     */
    public void setReleatedAttachment(PackageAttachment releatedAttachment) {
        PackageAttachment oldValue = getReleatedAttachment();
        _persistence_set_releatedAttachment(releatedAttachment);
        PackageAttachment newValue = getReleatedAttachment();
        if (!InstanceUtils.propertyValueEquals(oldValue, newValue)) {
            propertyChanged("releatedAttachment", oldValue, newValue);
        }
    }

    public DocPackageModel getRelatedPackage() {
        return _persistence_get_relatedPackage();
    }

    /**
     * Same read, write, read-back pattern as setReleatedAttachment, applied to the package
     * reference.
     */
    public void setRelatedPackage(DocPackageModel relatedPackage) {
        DocPackageModel oldValue = getRelatedPackage();
        _persistence_set_relatedPackage(relatedPackage);
        DocPackageModel newValue = getRelatedPackage();
        if (!InstanceUtils.propertyValueEquals(oldValue, newValue)) {
            propertyChanged("relatedPackage", oldValue, newValue);
        }
    }


    /**
     * Each non-null holder is replaced by its own clone, so the copy and the source do not share
     * references through a holder. Listener, fetch group, session and primary key are cleared so
     * that the copy starts untracked.
     */
    @Override
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        if (_persistence_relatedPackage_vh != null) {
            _persistence_relatedPackage_vh = ((WeavedAttributeValueHolderInterface) _persistence_relatedPackage_vh.clone());
        }
        if (_persistence_releatedAttachment_vh != null) {
            _persistence_releatedAttachment_vh = ((WeavedAttributeValueHolderInterface) _persistence_releatedAttachment_vh.clone());
        }
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    /**
     * Always returns a new empty relation. The parent is ignored.
     */
    public Object _persistence_new(PersistenceObject parent) {
        return new RelatedAttachmentRelation();
    }

    /**
     * Returns the raw fields without loading through the holders, so a lazy reference not yet read
     * may come back as null here. Other names go to BaseUuidEntity's handling.
     */
    @Override
    public Object _persistence_get(String name) {
        if (name == "relatedPackage") {
            return relatedPackage;
        } else if (name == "releatedAttachment") {
            return releatedAttachment;
        }
        return super._persistence_get(name);
    }

    /**
     * Sets only the field. The matching holder keeps its old value, and the next accessor read
     * replaces the field from the holder.
     */
    @Override
    public void _persistence_set(String name, Object value) {
        if (name == "relatedPackage") {
            relatedPackage = ((DocPackageModel) (value));
        } else if (name == "releatedAttachment") {
            releatedAttachment = ((PackageAttachment) (value));
        } else {
            super._persistence_set(name, value);
        }
    }

    /**
     * Idempotent: the holder is built once from the current field and flagged as newly created.
     */
    protected void _persistence_initialize_relatedPackage_vh() {
        if (_persistence_relatedPackage_vh == null) {
            _persistence_relatedPackage_vh = new ValueHolder(relatedPackage);
            ((ValueHolder) (_persistence_relatedPackage_vh)).setIsNewlyWeavedValueHolder(true);
        }
    }

    /**
     * For a coordinated or newly created holder, the value read through the accessor is compared
     * by reference with the holder's value, and any mismatch is pushed back through the setter
     * before the holder is returned.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_relatedPackage_vh() {
        _persistence_initialize_relatedPackage_vh();
        if (((_persistence_relatedPackage_vh.isCoordinatedWithProperty()) || (_persistence_relatedPackage_vh.isNewlyWeavedValueHolder()))) {
            DocPackageModel OriginalLocalrelatedPackage = this._persistence_get_relatedPackage();
            if ((OriginalLocalrelatedPackage != (((DocPackageModel) (_persistence_relatedPackage_vh.getValue()))))) {
                this._persistence_set_relatedPackage(OriginalLocalrelatedPackage);
            }
        }
        return _persistence_relatedPackage_vh;
    }

    /**
     * An instantiated holder's value is copied into the field through the setter, which reports
     * the change only when the references differ. An uninstantiated holder leaves the field null
     * until the next read.
     */
    protected void _persistence_set_relatedPackage_vh(WeavedAttributeValueHolderInterface valueHolder) {
        _persistence_relatedPackage_vh = valueHolder;
        if (valueHolder.isInstantiated()) {
            DocPackageModel OriginalLocalrelatedPackage = this._persistence_get_relatedPackage();
            if ((OriginalLocalrelatedPackage != (valueHolder.getValue()))) {
                this._persistence_set_relatedPackage(((DocPackageModel) (valueHolder.getValue())));
            }
        } else {
            this.relatedPackage = null;
        }
    }

    /**
     * The holder is the source of the value: the field is reassigned from it on every call.
     */
    protected DocPackageModel _persistence_get_relatedPackage() {
        _persistence_checkFetched("relatedPackage");
        _persistence_initialize_relatedPackage_vh();
        relatedPackage = ((DocPackageModel) (_persistence_relatedPackage_vh.getValue()));
        return relatedPackage;
    }

    /**
     * The field is refreshed from the holder first, so the reported old value matches what the
     * holder held. Then the field and the holder both take the new package.
     */
    protected void _persistence_set_relatedPackage(DocPackageModel relatedPackage) {
        _persistence_checkFetchedForSet("relatedPackage");
        _persistence_initialize_relatedPackage_vh();
        this.relatedPackage = ((DocPackageModel) (_persistence_relatedPackage_vh.getValue()));
        _persistence_propertyChange("relatedPackage", this.relatedPackage, relatedPackage);
        this.relatedPackage = relatedPackage;
        _persistence_relatedPackage_vh.setValue(relatedPackage);
    }

    /**
     * Same one-time holder creation as for relatedPackage, seeded from the attachment field.
     */
    protected void _persistence_initialize_releatedAttachment_vh() {
        if (_persistence_releatedAttachment_vh == null) {
            _persistence_releatedAttachment_vh = new ValueHolder(releatedAttachment);
            ((ValueHolder) (_persistence_releatedAttachment_vh)).setIsNewlyWeavedValueHolder(true);
        }
    }

    /**
     * Same coordination step as _persistence_get_relatedPackage_vh, using the attachment
     * accessors.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_releatedAttachment_vh() {
        _persistence_initialize_releatedAttachment_vh();
        if (((_persistence_releatedAttachment_vh.isCoordinatedWithProperty()) || (_persistence_releatedAttachment_vh.isNewlyWeavedValueHolder()))) {
            PackageAttachment OriginalLocalreleatedAttachment = this._persistence_get_releatedAttachment();
            if ((OriginalLocalreleatedAttachment != (((PackageAttachment) (_persistence_releatedAttachment_vh.getValue()))))) {
                this._persistence_set_releatedAttachment(OriginalLocalreleatedAttachment);
            }
        }
        return _persistence_releatedAttachment_vh;
    }

    /**
     * Same install rule as for relatedPackage: an instantiated holder copies its value in through
     * the setter, and otherwise the field is cleared.
     */
    protected void _persistence_set_releatedAttachment_vh(WeavedAttributeValueHolderInterface valueHolder) {
        _persistence_releatedAttachment_vh = valueHolder;
        if (valueHolder.isInstantiated()) {
            PackageAttachment OriginalLocalreleatedAttachment = this._persistence_get_releatedAttachment();
            if ((OriginalLocalreleatedAttachment != (valueHolder.getValue()))) {
                this._persistence_set_releatedAttachment(((PackageAttachment) (valueHolder.getValue())));
            }
        } else {
            this.releatedAttachment = null;
        }
    }

    /**
     * Runs the fetch check, then overwrites the field from the holder, which may load the
     * attachment.
     */
    protected PackageAttachment _persistence_get_releatedAttachment() {
        _persistence_checkFetched("releatedAttachment");
        _persistence_initialize_releatedAttachment_vh();
        releatedAttachment = ((PackageAttachment) (_persistence_releatedAttachment_vh.getValue()));
        return releatedAttachment;
    }

    /**
     * Refreshes the field from the holder before reporting the change, so listeners receive the
     * holder's old value, and then updates the field and the holder in that order.
     */
    protected void _persistence_set_releatedAttachment(PackageAttachment releatedAttachment) {
        _persistence_checkFetchedForSet("releatedAttachment");
        _persistence_initialize_releatedAttachment_vh();
        this.releatedAttachment = ((PackageAttachment) (_persistence_releatedAttachment_vh.getValue()));
        _persistence_propertyChange("releatedAttachment", this.releatedAttachment, releatedAttachment);
        this.releatedAttachment = releatedAttachment;
        _persistence_releatedAttachment_vh.setValue(releatedAttachment);
    }
}
