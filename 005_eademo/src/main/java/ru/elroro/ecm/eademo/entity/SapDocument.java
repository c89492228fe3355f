/*
 * Persists a document record in EADEMO_SAP_DOCUMENT with a required number, an optional date, a
 * required lazy link to DocPackageModel and a status. The status field holds the String id of a
 * SapDocStatus and is converted to and from the enum only in getStatus and setStatus. Public
 * setters compare the getter's value before and after the write and call propertyChanged only when
 * the two differ. The _persistence_ methods give the persistence layer fetch-checked field access,
 * a ValueHolder mirror for docPackageModel, access to attributes by name, and detachment of
 * clones.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.impl.AbstractInstance;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.time.LocalDate;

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

@Table(name = "EADEMO_SAP_DOCUMENT")
@Entity(name = "eademo_SapDocument")
@NamePattern("%s|sapDocNumber")
public class SapDocument extends StandardEntity implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups, PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = -1164080976753207059L;

    @NotNull
    @Column(name = "SAP_DOC_NUMBER", nullable = false)
    protected String sapDocNumber;

    /**
     * Holds the enum id, not the enum; new rows start with NEW's id, and a string that matches no
     * constant reads back as a null status.
     */
    @Column(name = "STATUS")
    protected String status = SapDocStatus.NEW.getId();

    /**
     * Required link loaded lazily; once the value holder exists, reads take its value.
     */
    @JoinColumn(name = "DOC_PACKAGE_MODEL_ID")
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    protected DocPackageModel docPackageModel;

    /**
     * Optional date with no constraint, so null leaves the column empty.
     */
    @Column(name = "SAP_DOC_DATE")
    protected LocalDate sapDocDate;

    /**
     * Maps the stored id through SapDocStatus.fromId, calling the fetch-checked getter twice; a
     * stored "Sent" gives SENT, and null or an unrecognised string gives null.
     */
    public SapDocStatus getStatus() {
        return _persistence_get_status() == null ? null : SapDocStatus.fromId(_persistence_get_status());
    }

    /**
     * Stores status.getId(), or null for a null argument, then fires propertyChanged with enum
     * values; on a new document setStatus(SENT) stores "Sent" and fires ("status", NEW, SENT),
     * while setStatus(NEW) fires nothing.
     */
    public void setStatus(SapDocStatus status) {
        SapDocStatus _tmp_status_ = getStatus();
        _persistence_set_status(status == null ? null : status.getId());
        Object _persistence_value = null;
        SapDocStatus _persistence_value1 = getStatus();
        if (!InstanceUtils.propertyValueEquals(_tmp_status_, _persistence_value1)) ((AbstractInstance)this).propertyChanged("status", _tmp_status_, _persistence_value1);
    }

    public LocalDate getSapDocDate() {
        return _persistence_get_sapDocDate();
    }

    /**
     * Accepts null because the column is optional; an event is raised only when the values before
     * and after the write differ.
     */
    public void setSapDocDate(LocalDate sapDocDate) {
        LocalDate _tmp_sapDocDate_ = getSapDocDate();
        _persistence_set_sapDocDate(sapDocDate);
        Object _persistence_value = null;
        LocalDate _persistence_value1 = getSapDocDate();
        if (!InstanceUtils.propertyValueEquals(_tmp_sapDocDate_, _persistence_value1)) ((AbstractInstance)this).propertyChanged("sapDocDate", _tmp_sapDocDate_, _persistence_value1);
    }

    public DocPackageModel getDocPackageModel() {
        return _persistence_get_docPackageModel();
    }

    /**
     * Both values compared here come from the value holder through getDocPackageModel.
     */
    public void setDocPackageModel(DocPackageModel docPackageModel) {
        DocPackageModel _tmp_docPackageModel_ = getDocPackageModel();
        _persistence_set_docPackageModel(docPackageModel);
        Object _persistence_value = null;
        DocPackageModel _persistence_value1 = getDocPackageModel();
        if (!InstanceUtils.propertyValueEquals(_tmp_docPackageModel_, _persistence_value1)) ((AbstractInstance)this).propertyChanged("docPackageModel", _tmp_docPackageModel_, _persistence_value1);
    }

    public String getSapDocNumber() {
        return _persistence_get_sapDocNumber();
    }

    public void setSapDocNumber(String sapDocNumber) {
        String _tmp_sapDocNumber_ = getSapDocNumber();
        _persistence_set_sapDocNumber(sapDocNumber);
        Object _persistence_value = null;
        String _persistence_value1 = getSapDocNumber();
        if (!InstanceUtils.propertyValueEquals(_tmp_sapDocNumber_, _persistence_value1)) ((AbstractInstance)this).propertyChanged("sapDocNumber", _tmp_sapDocNumber_, _persistence_value1);
    }

    /**
     * Transient mirror of docPackageModel; null until first initialised and kept out of both the
     * table mapping and XML binding.
     */
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_docPackageModel_vh;

    /**
     * After the superclass step, clones an existing holder so the copy does not share it with the
     * original, then clears the inherited listener, fetch group, session and primary-key
     * references.
     */
    @Override
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        if (_persistence_docPackageModel_vh != null) {
            _persistence_docPackageModel_vh = (WeavedAttributeValueHolderInterface)_persistence_docPackageModel_vh.clone();
        }
        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    /**
     * Ignores factory and returns an empty instance whose status already holds NEW's id.
     */
    public Object _persistence_new(PersistenceObject factory) {return new SapDocument();}

    /**
     * Returns the raw field for the four local attributes, with status as its stored String and
     * not as the enum, and hands every other name to the superclass.
     */
    @Override
    public Object _persistence_get(String attributeName) {
        if (attributeName == "sapDocDate") {
            return sapDocDate;
        }
        if (attributeName == "sapDocNumber") {
            return sapDocNumber;
        }
        if (attributeName == "docPackageModel") {
            return docPackageModel;
        }
        if (attributeName == "status") {
            return status;
        }
        return super._persistence_get(attributeName);
    }

    /**
     * Assigns raw fields after a cast with no change notification; status must be given as a
     * String id, since an enum value here throws ClassCastException.
     */
    @Override
    public void _persistence_set(String attributeName, Object value) {
        if (attributeName == "sapDocDate") {
            sapDocDate = (LocalDate)value;
            return ;
        }
        if (attributeName == "sapDocNumber") {
            sapDocNumber = (String)value;
            return ;
        }
        if (attributeName == "docPackageModel") {
            docPackageModel = (DocPackageModel)value;
            return ;
        }
        if (attributeName == "status") {
            status = (String)value;
            return ;
        }
        super._persistence_set(attributeName, value);
    }

    /**
     * The fetch check runs before the field is read.
     */
    protected LocalDate _persistence_get_sapDocDate() {
        _persistence_checkFetched("sapDocDate");
        return sapDocDate;
    }

    protected void _persistence_set_sapDocDate(LocalDate sapDocDate) {
        _persistence_checkFetchedForSet("sapDocDate");
        _persistence_propertyChange("sapDocDate", this.sapDocDate, sapDocDate);
        this.sapDocDate = sapDocDate;
    }

    protected String _persistence_get_sapDocNumber() {
        _persistence_checkFetched("sapDocNumber");
        return sapDocNumber;
    }

    protected void _persistence_set_sapDocNumber(String sapDocNumber) {
        _persistence_checkFetchedForSet("sapDocNumber");
        _persistence_propertyChange("sapDocNumber", this.sapDocNumber, sapDocNumber);
        this.sapDocNumber = sapDocNumber;
    }

    /**
     * Creates the holder from the current field on first need and marks it as newly created; an
     * existing holder is left unchanged.
     */
    protected void _persistence_initialize_docPackageModel_vh() {
        if (_persistence_docPackageModel_vh == null) {
            _persistence_docPackageModel_vh = (new ValueHolder(docPackageModel));
            _persistence_docPackageModel_vh.setIsNewlyWeavedValueHolder(true);
        }
    }

    /**
     * If the holder tracks the property or was just created, the getter's value is compared by
     * identity with the holder's and pushed through the setter when they differ; the holder is
     * then returned.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_docPackageModel_vh() {
        _persistence_initialize_docPackageModel_vh();
        if ((_persistence_docPackageModel_vh.isCoordinatedWithProperty() || _persistence_docPackageModel_vh.isNewlyWeavedValueHolder())) {
            DocPackageModel _persistence_new_docPackageModel = _persistence_get_docPackageModel();
            Object _persistence_old_docPackageModel = _persistence_docPackageModel_vh.getValue();
            if (_persistence_new_docPackageModel != _persistence_old_docPackageModel) {
                _persistence_set_docPackageModel(_persistence_new_docPackageModel);
            }
        }
        return _persistence_docPackageModel_vh;
    }

    /**
     * Installs a holder that must not be null; a loaded holder's value replaces the property when
     * it differs by identity, and an unloaded one clears the field.
     */
    protected void _persistence_set_docPackageModel_vh(WeavedAttributeValueHolderInterface valueHolder) {
        _persistence_docPackageModel_vh = valueHolder;
        if (valueHolder.isInstantiated()) {
            DocPackageModel _persistence_new_docPackageModel = _persistence_get_docPackageModel();
            Object _persistence_old_docPackageModel = valueHolder.getValue();
            if (_persistence_new_docPackageModel != _persistence_old_docPackageModel) {
                _persistence_set_docPackageModel((DocPackageModel)_persistence_old_docPackageModel);
            }
        } else {
            docPackageModel = null;
        }
    }

    /**
     * Reloads the field from the holder on every read, after the fetch check.
     */
    protected DocPackageModel _persistence_get_docPackageModel() {
        _persistence_checkFetched("docPackageModel");
        _persistence_initialize_docPackageModel_vh();
        docPackageModel = (DocPackageModel)_persistence_docPackageModel_vh.getValue();
        return docPackageModel;
    }

    /**
     * Refreshes the field from the holder before the change call so the old value reported is the
     * holder's, then writes both field and holder so they stay equal.
     */
    protected void _persistence_set_docPackageModel(DocPackageModel docPackageModel) {
        _persistence_checkFetchedForSet("docPackageModel");
        _persistence_initialize_docPackageModel_vh();
        this.docPackageModel = (DocPackageModel)_persistence_docPackageModel_vh.getValue();
        _persistence_propertyChange("docPackageModel", this.docPackageModel, docPackageModel);
        this.docPackageModel = docPackageModel;
        _persistence_docPackageModel_vh.setValue(docPackageModel);
    }

    protected String _persistence_get_status() {
        _persistence_checkFetched("status");
        return status;
    }

    /**
     * The change call gets the raw String ids, such as ("status", "New", "Sent"), which is
     * separate from the enum-valued propertyChanged raised by setStatus.
     */
    protected void _persistence_set_status(String status) {
        _persistence_checkFetchedForSet("status");
        _persistence_propertyChange("status", this.status, status);
        this.status = status;
    }
}
