/*
 * Links one Basket to one PackageAttachment and records who added it, stored in table
 * EADEMO_BASKET_ATTACHMENT. Both references are required, loaded lazily, and each is kept in two
 * places: a plain field and a value holder. The getters refresh the field from the holder before
 * returning it. The setters refresh the field, report the change, then update both field and
 * holder. The persistence layer swaps holders in and out through the _vh accessors. Because of
 * CASCADE, deleting the referenced basket or attachment also deletes this link.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;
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

@Table(name = "EADEMO_BASKET_ATTACHMENT")
@Entity(name = "eademo_BasketAttachment")
public class BasketAttachment extends BaseUuidEntity implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups, PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = 762187870979595362L;

    /**
     * When the referenced Basket is deleted, this link row is deleted with it rather than blocking
     * the delete.
     */
    @OnDeleteInverse(DeletePolicy.CASCADE)
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional=false)
    @JoinColumn(name = "BASKET_ID")
    protected Basket basket;

    @OnDeleteInverse(DeletePolicy.CASCADE)
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional=false)
    @JoinColumn(name = "ATTACHMENT_ID")
    protected PackageAttachment attachment;

    /**
     * Required by both validation and the NOT NULL column; the value is a free-form string.
     */
    @NotNull
    @Column(name = "ADDED_BY", nullable = false)
    protected String addedBy;

    /**
     * Holder that backs the basket reference; transient and XML-transient, so it is neither
     * persisted as a column nor serialized to XML.
     */
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_basket_vh;

    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_attachment_vh;

    public PackageAttachment getAttachment() {
        return _persistence_get_attachment();
    }

    // Setters notify instance listeners only when the stored value actually changed
    public void setAttachment(PackageAttachment attachment) {
        // Calling the getter goes through the value holder, so the old value is the one the holder
        // currently supplies, not a possibly stale field.
        PackageAttachment oldAttachment = getAttachment();
        _persistence_set_attachment(attachment);
        PackageAttachment newAttachment = getAttachment();
        if (!InstanceUtils.propertyValueEquals(oldAttachment, newAttachment)) {
            propertyChanged("attachment", oldAttachment, newAttachment);
        }
    }

    public Basket getBasket() {
        return _persistence_get_basket();
    }

    public void setBasket(Basket basket) {
        Basket oldBasket = getBasket();
        _persistence_set_basket(basket);
        Basket newBasket = getBasket();
        if (!InstanceUtils.propertyValueEquals(oldBasket, newBasket)) {
            propertyChanged("basket", oldBasket, newBasket);
        }
    }

    public String getAddedBy() {
        return _persistence_get_addedBy();
    }

    public void setAddedBy(String addedBy) {
        String oldAddedBy = getAddedBy();
        _persistence_set_addedBy(addedBy);
        String newAddedBy = getAddedBy();
        if (!InstanceUtils.propertyValueEquals(oldAddedBy, newAddedBy)) {
            propertyChanged("addedBy", oldAddedBy, newAddedBy);
        }
    }

    // Property names arrive interned, so identity comparison is used
    @Override
    public Object _persistence_get(String property) {
        // Returns the field as it stands without consulting the value holder, so a reference not
        // yet read through its getter comes back as whatever the field last held.
        if (property == "basket") {
            return this.basket;
        }
        if (property == "attachment") {
            return this.attachment;
        }
        if (property == "addedBy") {
            return this.addedBy;
        }
        return super._persistence_get(property);
    }

    @Override
    public void _persistence_set(String property, Object value) {
        if (property == "basket") {
            this.basket = (Basket) value;
            return;
        }
        if (property == "attachment") {
            this.attachment = (PackageAttachment) value;
            return;
        }
        if (property == "addedBy") {
            this.addedBy = (String) value;
            return;
        }
        super._persistence_set(property, value);
    }

    /**
     * The holder is created once, wrapping the current field value, and is flagged as newly
     * created so the next _vh read resynchronises it with the property.
     */
    protected void _persistence_initialize_basket_vh() {
        if (_persistence_basket_vh == null) {
            _persistence_basket_vh = new ValueHolder(this.basket);
            _persistence_basket_vh.setIsNewlyWeavedValueHolder(true);
        }

    }

    /**
     * If the holder is coordinated with the property or newly created, the property value is
     * compared by identity with the holder's value; on a mismatch it is pushed back through the
     * setter so both agree before the holder is handed out.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_basket_vh() {
        _persistence_initialize_basket_vh();
        if (_persistence_basket_vh.isCoordinatedWithProperty() || _persistence_basket_vh.isNewlyWeavedValueHolder()) {
            Basket basket = _persistence_get_basket();
            if (basket != _persistence_basket_vh.getValue()) {
                _persistence_set_basket(basket);
            }
        }

        return _persistence_basket_vh;
    }

    /**
     * After installing a new holder, a loaded holder's value is copied into the field through the
     * setter, which reports the change. An unloaded holder clears the field so the next getter
     * call loads through the holder.
     */
    protected void _persistence_set_basket_vh(WeavedAttributeValueHolderInterface basket_vh) {
        _persistence_basket_vh = basket_vh;
        if (basket_vh.isInstantiated()) {
            Basket basket = _persistence_get_basket();
            Object value = basket_vh.getValue();
            if (basket != value) {
                _persistence_set_basket((Basket)value);
            }
        } else {
            // Nulling the field here does not lose the reference; the next getter call reassigns
            // it from the holder.
            this.basket = null;
        }

    }

    /**
     * Same lazy creation as for basket, wrapping the current attachment field.
     */
    protected void _persistence_initialize_attachment_vh() {
        if (_persistence_attachment_vh == null) {
            _persistence_attachment_vh = new ValueHolder(this.attachment);
            _persistence_attachment_vh.setIsNewlyWeavedValueHolder(true);
        }

    }

    protected WeavedAttributeValueHolderInterface _persistence_get_attachment_vh() {
        _persistence_initialize_attachment_vh();
        // Same resynchronisation as for basket before the attachment holder is returned.
        if (_persistence_attachment_vh.isCoordinatedWithProperty() || _persistence_attachment_vh.isNewlyWeavedValueHolder()) {
            PackageAttachment attachment = _persistence_get_attachment();
            if (attachment != _persistence_attachment_vh.getValue()) {
                _persistence_set_attachment(attachment);
            }
        }

        return _persistence_attachment_vh;
    }

    /**
     * Loaded holders push their value into the field through the setter; unloaded ones leave the
     * field null until the next read.
     */
    protected void _persistence_set_attachment_vh(WeavedAttributeValueHolderInterface attachment_vh) {
        _persistence_attachment_vh = attachment_vh;
        if (attachment_vh.isInstantiated()) {
            PackageAttachment attachment = _persistence_get_attachment();
            Object value = attachment_vh.getValue();
            if (attachment != value) {
                _persistence_set_attachment((PackageAttachment)value);
            }
        } else {
            this.attachment = null;
        }

    }

    /**
     * Every read reassigns the field from the holder, which lets a holder installed by the
     * persistence layer supply the lazily loaded Basket.
     */
    protected Basket _persistence_get_basket() {
        _persistence_checkFetched("basket");
        _persistence_initialize_basket_vh();
        this.basket = (Basket)_persistence_basket_vh.getValue();
        return this.basket;
    }

    protected void _persistence_set_basket(Basket basket) {
        _persistence_checkFetchedForSet("basket");
        _persistence_initialize_basket_vh();
        // The field is refreshed from the holder first so the change event carries the real
        // previous Basket.
        this.basket = (Basket)_persistence_basket_vh.getValue();
        _persistence_propertyChange("basket", this.basket, basket);
        this.basket = basket;
        // The holder is updated last; without this, the next getter call would overwrite the field
        // with the holder's old Basket.
        _persistence_basket_vh.setValue(basket);
    }

    protected PackageAttachment _persistence_get_attachment() {
        _persistence_checkFetched("attachment");
        _persistence_initialize_attachment_vh();
        // Reads of attachment refresh the field from its holder in the same way as basket.
        this.attachment = (PackageAttachment)_persistence_attachment_vh.getValue();
        return this.attachment;
    }

    protected void _persistence_set_attachment(PackageAttachment attachment) {
        _persistence_checkFetchedForSet("attachment");
        _persistence_initialize_attachment_vh();
        // The real old attachment is taken from the holder before the change is reported.
        this.attachment = (PackageAttachment)_persistence_attachment_vh.getValue();
        _persistence_propertyChange("attachment", this.attachment, attachment);
        this.attachment = attachment;
        // Keeps the holder in step with the field so later reads return the new attachment.
        _persistence_attachment_vh.setValue(attachment);
    }

    protected String _persistence_get_addedBy() {
        // A plain column with no holder; only the fetch check runs before the field is returned.
        _persistence_checkFetched("addedBy");
        return this.addedBy;
    }

    protected void _persistence_set_addedBy(String addedBy) {
        _persistence_checkFetchedForSet("addedBy");
        // The change is reported before assignment, so the old value is still in the field.
        _persistence_propertyChange("addedBy", this.addedBy, addedBy);
        this.addedBy = addedBy;
    }

    @Override
    public Object _persistence_post_clone() {
        // Each non-null holder is cloned so that setting a reference on the copy cannot change the
        // original's holder.
        super._persistence_post_clone();
        if (_persistence_basket_vh != null) {
            _persistence_basket_vh = (WeavedAttributeValueHolderInterface)_persistence_basket_vh.clone();
        }

        if (_persistence_attachment_vh != null) {
            _persistence_attachment_vh = (WeavedAttributeValueHolderInterface)_persistence_attachment_vh.clone();
        }

        // Tracking state is cleared so the clone starts detached from the original's listener,
        // fetch group, session and key.
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    /**
     * The argument is unused; a new, empty BasketAttachment is returned.
     */
    public Object _persistence_new(PersistenceObject obj) {
        return new BasketAttachment();
    }
}
