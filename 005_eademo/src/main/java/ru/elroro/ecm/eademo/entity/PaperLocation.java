/*
 * PaperLocation is a persisted entity for a named location with a barcode, a type kept as a string
 * id, and a lazily loaded link to another PaperLocation that holds it. The public getters and
 * setters go through protected _persistence_ accessors, which run the fetch check for the
 * attribute, report the change to the persistence layer and then update the field. The public
 * setters also fire propertyChanged, but only when the value read back differs from the old one.
 * The storage link is kept both in a field and in a value holder, and its accessors keep the two
 * in step.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedLazy;

@NamePattern("%s|name")
@Table(name = "EADEMO_PAPER_LOCATION")
@Entity(name = "eademo_PaperLocation")
public class PaperLocation extends StandardEntity implements PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = -5965716108541197751L;

    @Column(name = "BARCODE")
    protected String barcode;

    @OnDeleteInverse(DeletePolicy.DENY)
    @OnDelete(DeletePolicy.DENY)
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "STORAGE_ID")
    protected PaperLocation storage;

    @Column(name = "NAME")
    protected String name;

    @Column(name = "TYPE_")
    protected String type;


    /**
     * Reads through the value holder, so the first call may load the lazy link.
     */
    public PaperLocation getStorage() {
        return _persistence_get_storage();
    }

    /**
     * The old value is read before the write and the new value after it, so setting the same
     * location again fires no event. Reading the old value can itself load the lazy link.
     */
    public void setStorage(PaperLocation storage) {
        PaperLocation oldValue = getStorage();
        _persistence_set_storage(storage);
        PaperLocation newValue = getStorage();
        if (!InstanceUtils.propertyValueEquals(oldValue, newValue)) {
            propertyChanged("storage", oldValue, newValue);
        }
    }

    /**
     * The column holds the enum id, not the enum. A null id gives null, and so does an id that
     * matches no constant: "TRAY" maps to TRAY, while "Tray" maps to null because fromId compares
     * case-sensitively.
     */
    public PaperLocationType getType() {
        return _persistence_get_type() == null ? null : PaperLocationType.fromId(_persistence_get_type());
    }

    /**
     * Stores only the id, so BOX is written as "BOX". Old and new values are compared as enums
     * after the round trip through the string column.
     */
    public void setType(PaperLocationType type) {
        PaperLocationType oldValue = getType();
        _persistence_set_type(type == null ? null : type.getId());
        PaperLocationType newValue = getType();
        if (!InstanceUtils.propertyValueEquals(oldValue, newValue)) {
            propertyChanged("type", oldValue, newValue);
        }
    }

    public String getName() {
        return _persistence_get_name();
    }

    /**
     * Same read, write, read-back pattern as setStorage, with no value holder involved.
     */
    public void setName(String name) {
        String oldValue = getName();
        _persistence_set_name(name);
        String newValue = getName();
        if (!InstanceUtils.propertyValueEquals(oldValue, newValue)) {
            propertyChanged("name", oldValue, newValue);
        }
    }

    public String getBarcode() {
        return _persistence_get_barcode();
    }

    public void setBarcode(String barcode) {
        String oldValue = getBarcode();
        _persistence_set_barcode(barcode);
        String newValue = getBarcode();
        if (!InstanceUtils.propertyValueEquals(oldValue, newValue)) {
            propertyChanged("barcode", oldValue, newValue);
        }
    }


    /**
     * Gives the copy its own clone of the storage value holder, so it does not share one with the
     * source. It then clears the listener, fetch group, session and primary key so that the copy
     * carries none of the source's tracking state.
     */
    @Override
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        if (_persistence_storage_vh != null) {
            _persistence_storage_vh = ((WeavedAttributeValueHolderInterface) _persistence_storage_vh.clone());
        }
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    /**
     * Returns a fresh, empty instance. The parent argument is not used.
     */
    public Object _persistence_new(PersistenceObject parent) {
        return new PaperLocation();
    }

    /**
     * Returns the raw field with no fetch check and no value holder read, so for storage it may
     * differ from what getStorage would return. Names not listed here go to the superclass.
     */
    @Override
    public Object _persistence_get(String name) {
        if (name == "name") {
            return this.name;
        } else if (name == "storage") {
            return storage;
        } else if (name == "type") {
            return type;
        } else if (name == "barcode") {
            return barcode;
        }
        return super._persistence_get(name);
    }

    /**
     * Writes the field directly. No change is reported, and for storage the value holder is left
     * untouched.
     */
    @Override
    public void _persistence_set(String name, Object value) {
        if (name == "name") {
            this.name = ((String) (value));
        } else if (name == "storage") {
            storage = ((PaperLocation) (value));
        } else if (name == "type") {
            type = ((String) (value));
        } else if (name == "barcode") {
            barcode = ((String) (value));
        } else {
            super._persistence_set(name, value);
        }
    }

    protected String _persistence_get_name() {
        _persistence_checkFetched("name");
        return name;
    }

    protected void _persistence_set_name(String name) {
        _persistence_checkFetchedForSet("name");
        // The change must be reported before the assignment, because afterwards the old value is
        // gone.
        _persistence_propertyChange("name", this.name, name);
        this.name = name;
    }

    /**
     * Marked transient for both JPA and JAXB, so the holder is neither mapped to a column nor
     * written to XML.
     */
    @Transient

    @XmlTransient

    protected WeavedAttributeValueHolderInterface _persistence_storage_vh;

    /**
     * Does nothing once a holder exists. A new holder wraps the current field value and is flagged
     * as newly created, which _persistence_get_storage_vh checks.
     */
    protected void _persistence_initialize_storage_vh() {
        if (_persistence_storage_vh == null) {
            _persistence_storage_vh = new ValueHolder(storage);
            ((ValueHolder) (_persistence_storage_vh)).setIsNewlyWeavedValueHolder(true);
        }
    }

    /**
     * When the holder is coordinated with the property or newly created, the current value is
     * compared with the holder's value by reference, and on a mismatch it is written back through
     * the setter before the holder is returned.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_storage_vh() {
        _persistence_initialize_storage_vh();
        if (((_persistence_storage_vh.isCoordinatedWithProperty()) || (_persistence_storage_vh.isNewlyWeavedValueHolder()))) {
            PaperLocation OriginalLocalstorage = this._persistence_get_storage();
            if ((OriginalLocalstorage != (((PaperLocation) (_persistence_storage_vh.getValue()))))) {
                this._persistence_set_storage(OriginalLocalstorage);
            }
        }
        return _persistence_storage_vh;
    }

    /**
     * An instantiated holder has its value copied into the field through the setter, which reports
     * the change. An uninstantiated one clears the field, so the next read goes to the holder.
     */
    protected void _persistence_set_storage_vh(WeavedAttributeValueHolderInterface valueHolder) {
        _persistence_storage_vh = valueHolder;
        if (valueHolder.isInstantiated()) {
            PaperLocation OriginalLocalstorage = this._persistence_get_storage();
            if ((OriginalLocalstorage != (valueHolder.getValue()))) {
                this._persistence_set_storage(((PaperLocation) (valueHolder.getValue())));
            }
        } else {
            this.storage = null;
        }
    }

    /**
     * The field is overwritten from the holder on every read, so the holder's value wins over any
     * value set directly on the field.
     */
    protected PaperLocation _persistence_get_storage() {
        _persistence_checkFetched("storage");
        _persistence_initialize_storage_vh();
        storage = ((PaperLocation) (_persistence_storage_vh.getValue()));
        return storage;
    }

    /**
     * The field is first refreshed from the holder, so the old value sent to
     * _persistence_propertyChange is the holder's current value. Only after that are the field and
     * the holder both set to the new value.
     */
    protected void _persistence_set_storage(PaperLocation storage) {
        _persistence_checkFetchedForSet("storage");
        _persistence_initialize_storage_vh();
        this.storage = ((PaperLocation) (_persistence_storage_vh.getValue()));
        _persistence_propertyChange("storage", this.storage, storage);
        this.storage = storage;
        _persistence_storage_vh.setValue(storage);
    }

    protected String _persistence_get_type() {
        _persistence_checkFetched("type");
        return type;
    }

    /**
     * Takes the raw id string, which setType produces from the enum.
     */
    protected void _persistence_set_type(String type) {
        _persistence_checkFetchedForSet("type");
        _persistence_propertyChange("type", this.type, type);
        this.type = type;
    }

    protected String _persistence_get_barcode() {
        _persistence_checkFetched("barcode");
        return barcode;
    }

    protected void _persistence_set_barcode(String barcode) {
        _persistence_checkFetchedForSet("barcode");
        _persistence_propertyChange("barcode", this.barcode, barcode);
        this.barcode = barcode;
    }
}
