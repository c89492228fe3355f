/*
 * Persistent record of an attribute-assignment request, linking one task, an initiating employee,
 * an operation type, four contractor roles and a cascading list of signer forms. Each public
 * setter reads the old value, stores the new one through a protected persistence accessor, and
 * fires propertyChanged only when InstanceUtils reports the two values differ. Every to-one
 * reference is read and written through its own EclipseLink value holder, so lazy loading, fetch
 * checks and change tracking happen inside the accessors rather than in the public API. The
 * signer-form collection has no holder and is read and written directly on its field. Clone,
 * generic get/set by name and instance creation hooks let the persistence layer copy and populate
 * instances without the public setters.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.global.DeletePolicy;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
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

/**
 * Rows live in EADEMO_ATTRIBUTE_ASSIGNMENT_DATA, and queries must use the entity name
 * eademo_AttributeAssignmentData rather than the class name.
 */
@Table(name = "EADEMO_ATTRIBUTE_ASSIGNMENT_DATA")
@Entity(name = "eademo_AttributeAssignmentData")
public class AttributeAssignmentData extends BaseUuidEntity implements PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedLazy, PersistenceWeavedChangeTracking, CubaEnhanced {
    private static final long serialVersionUID = 1333783596041175709L;

    /**
     * Inverse side of a one-to-one: the join column belongs to the task's data attribute, so
     * assigning this field alone does not change which task row points here.
     */
    @OneToOne(fetch = FetchType.LAZY, mappedBy = "data")
    protected AttributeAssignmentTask task;

    /**
     * Owning reference to the initiating employee, stored as INITIATOR_ID and loaded lazily
     * through _persistence_initiator_vh.
     */
    @JoinColumn(name = "INITIATOR_ID")
    @ManyToOne(fetch = FetchType.LAZY)
    protected Employee initiator;

    /**
     * Contractor, supplier, recipient and custom all reference Contractor through separate join
     * columns, so one contractor may fill several roles at once.
     */
    @JoinColumn(name = "CONTRACTOR_ID")
    @ManyToOne(fetch = FetchType.LAZY)
    protected Contractor contractor;

    /**
     * Lazily loaded operation type kept in OPERATION_TYPE_ID; reads go through
     * _persistence_get_operationType so the holder is consulted first.
     */
    @JoinColumn(name = "OPERATION_TYPE_ID")
    @ManyToOne(fetch = FetchType.LAZY)
    protected OperationType operationType;

    @JoinColumn(name = "SUPPLIER_ID")
    @ManyToOne(fetch = FetchType.LAZY)
    protected Contractor supplier;

    @JoinColumn(name = "RECIPIENT_ID")
    @ManyToOne(fetch = FetchType.LAZY)
    protected Contractor recipient;

    @JoinColumn(name = "CUSTOM_ID")
    @ManyToOne(fetch = FetchType.LAZY)
    protected Contractor custom;

    /**
     * Signer forms are owned by this record: deleting it cascades to every form, and the forms'
     * attributeAssignmentData attribute holds the foreign key.
     */
    @Composition
    @OnDelete(DeletePolicy.CASCADE)
    @OneToMany(mappedBy = "attributeAssignmentData")
    protected List<AttributeAssignmentSignerForm> signerForms;

    /**
     * The old list is read before the write so the comparison sees the prior collection; the
     * persistence setter notifies the persistence listener, while propertyChanged notifies entity
     * listeners only when the lists differ.
     */
    public void setSignerForms(List<AttributeAssignmentSignerForm> signerForms) {
        List oldSignerForms = getSignerForms();
        this._persistence_set_signerForms(signerForms);
        Object field = null;
        List newSignerForms = this.getSignerForms();
        if(!InstanceUtils.propertyValueEquals(oldSignerForms, newSignerForms)) {
            this.propertyChanged("signerForms", oldSignerForms, newSignerForms);
        }

    }

    /**
     * Returns the field after the fetch check; no value holder sits in between, so the list is
     * whatever was last assigned or loaded.
     */
    public List<AttributeAssignmentSignerForm> getSignerForms() {
        return this._persistence_get_signerForms();
    }

    /**
     * Reading the task goes through its value holder and may load the lazy one-to-one on first
     * access.
     */
    public AttributeAssignmentTask getTask() {
        return this._persistence_get_task();
    }

    /**
     * Because the task side is the inverse, this updates only the in-memory reference and
     * listeners; the join column on the task is unchanged.
     */
    public void setTask(AttributeAssignmentTask task) {
        AttributeAssignmentTask oldTask = this.getTask();
        this._persistence_set_task(task);
        Object field = null;
        AttributeAssignmentTask newTask = this.getTask();
        if(!InstanceUtils.propertyValueEquals(oldTask, newTask)) {
            this.propertyChanged("task", oldTask, newTask);
        }

    }

    /**
     * Delegates to the holder-backed accessor, so a not-yet-loaded custom contractor is fetched
     * here rather than returned as null.
     */
    public Contractor getCustom() {
        return this._persistence_get_custom();
    }

    /**
     * Example: if custom already holds contractor C and setCustom(C) is called, the persistence
     * listener still sees C to C, but propertyValueEquals is true so propertyChanged is not fired.
     */
    public void setCustom(Contractor custom) {
        Contractor oldCustom = this.getCustom();
        this._persistence_set_custom(custom);
        Object field = null;
        Contractor newCustom = this.getCustom();
        if(!InstanceUtils.propertyValueEquals(oldCustom, newCustom)) {
            this.propertyChanged("custom", oldCustom, newCustom);
        }

    }

    public Contractor getRecipient() {
        return this._persistence_get_recipient();
    }

    /**
     * Same read-store-compare sequence as the other setters; the new value is read back through
     * the getter, so the comparison uses what the holder actually keeps.
     */
    public void setRecipient(Contractor recipient) {
        Contractor oldRecipient = this.getRecipient();
        this._persistence_set_recipient(recipient);
        Object field = null;
        Contractor newRecipient = this.getRecipient();
        if(!InstanceUtils.propertyValueEquals(oldRecipient, newRecipient)) {
            this.propertyChanged("recipient", oldRecipient, newRecipient);
        }

    }

    public Contractor getSupplier() {
        return this._persistence_get_supplier();
    }

    /**
     * Supplier changes are reported under the property name "supplier"; listeners match on this
     * exact string.
     */
    public void setSupplier(Contractor supplier) {
        Contractor oldSupplier = this.getSupplier();
        this._persistence_set_supplier(supplier);
        Object field = null;
        Contractor newSupplier = this.getSupplier();
        if(!InstanceUtils.propertyValueEquals(oldSupplier, newSupplier)) {
            this.propertyChanged("supplier", oldSupplier, newSupplier);
        }

    }

    public OperationType getOperationType() {
        return this._persistence_get_operationType();
    }

    /**
     * A null argument is stored as-is and reported as a change only when the previous operation
     * type was not null.
     */
    public void setOperationType(OperationType operationType) {
        OperationType oldOperationType = this.getOperationType();
        this._persistence_set_operationType(operationType);
        Object field = null;
        OperationType newOperationType = this.getOperationType();
        if(!InstanceUtils.propertyValueEquals(oldOperationType, newOperationType)) {
            this.propertyChanged("operationType", oldOperationType, newOperationType);
        }

    }

    public Contractor getContractor() {
        return this._persistence_get_contractor();
    }

    /**
     * Contractor and supplier share a type but keep separate holders, so setting one never affects
     * the other.
     */
    public void setContractor(Contractor contractor) {
        Contractor oldContractor = this.getContractor();
        this._persistence_set_contractor(contractor);
        Object field = null;
        Contractor newContractor = this.getContractor();
        if(!InstanceUtils.propertyValueEquals(oldContractor, newContractor)) {
            this.propertyChanged("contractor", oldContractor, newContractor);
        }

    }

    public Employee getInitiator() {
        return this._persistence_get_initiator();
    }

    /**
     * Only the initiator slot is updated; the employee itself is not modified.
     */
    public void setInitiator(Employee initiator) {
        Employee oldInitiator = this.getInitiator();
        this._persistence_set_initiator(initiator);
        Object field = null;
        Employee newInitiator = this.getInitiator();
        if(!InstanceUtils.propertyValueEquals(oldInitiator, newInitiator)) {
            this.propertyChanged("initiator", oldInitiator, newInitiator);
        }

    }

    /**
     * After a shallow copy the clone would share value holders with the source, so each non-null
     * holder is cloned to give the copy its own lazy state.
     */
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        if(this._persistence_contractor_vh != null) {
            this._persistence_contractor_vh = (WeavedAttributeValueHolderInterface)this._persistence_contractor_vh.clone();
        }

        if(this._persistence_task_vh != null) {
            this._persistence_task_vh = (WeavedAttributeValueHolderInterface)this._persistence_task_vh.clone();
        }

        if(this._persistence_initiator_vh != null) {
            this._persistence_initiator_vh = (WeavedAttributeValueHolderInterface)this._persistence_initiator_vh.clone();
        }

        if(this._persistence_supplier_vh != null) {
            this._persistence_supplier_vh = (WeavedAttributeValueHolderInterface)this._persistence_supplier_vh.clone();
        }

        if(this._persistence_custom_vh != null) {
            this._persistence_custom_vh = (WeavedAttributeValueHolderInterface)this._persistence_custom_vh.clone();
        }

        if(this._persistence_recipient_vh != null) {
            this._persistence_recipient_vh = (WeavedAttributeValueHolderInterface)this._persistence_recipient_vh.clone();
        }

        if(this._persistence_operationType_vh != null) {
            this._persistence_operationType_vh = (WeavedAttributeValueHolderInterface)this._persistence_operationType_vh.clone();
        }

        // Listener, fetch group, session and primary key are cleared so the copy is not tied to
        // the source instance's change tracking or session.
        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    /**
     * Factory used by the persistence layer; the argument is ignored and a fresh empty instance is
     * returned.
     */
    public Object _persistence_new(PersistenceObject object) {
        return new AttributeAssignmentData();
    }

    /**
     * Raw field read by attribute name: the names are tried in a fixed order and any unknown name
     * falls through to the superclass, with no fetch check or holder access.
     */
    public Object _persistence_get(String name) {
        return name == "contractor"?this.contractor:(name == "task"?this.task:(name == "initiator"?this.initiator:(name == "supplier"?this.supplier:(name == "custom"?this.custom:(name == "signerForms"?this.signerForms:(name == "recipient"?this.recipient:(name == "operationType"?this.operationType:super._persistence_get(name))))))));
    }

    /**
     * Raw field write by attribute name that bypasses the holders and both change notifications;
     * the value is cast to the field's type, so a value of the wrong type raises
     * ClassCastException.
     */
    public void _persistence_set(String name, Object value) {
        if(name == "contractor") {
            this.contractor = (Contractor)value;
        } else if(name == "task") {
            this.task = (AttributeAssignmentTask)value;
        } else if(name == "initiator") {
            this.initiator = (Employee)value;
        } else if(name == "supplier") {
            this.supplier = (Contractor)value;
        } else if(name == "custom") {
            this.custom = (Contractor)value;
        } else if(name == "signerForms") {
            this.signerForms = (List)value;
        } else if(name == "recipient") {
            this.recipient = (Contractor)value;
        } else if(name == "operationType") {
            this.operationType = (OperationType)value;
        } else {
            super._persistence_set(name, value);
        }

    }

    /**
     * Creates the holder lazily from the current field value and marks it newly created, so the
     * first read of the holder resyncs it with the field.
     */
    protected void _persistence_initialize_contractor_vh() {
        if(this._persistence_contractor_vh == null) {
            this._persistence_contractor_vh = new ValueHolder(this.contractor);
            this._persistence_contractor_vh.setIsNewlyWeavedValueHolder(true);
        }

    }

    /**
     * When the holder is coordinated with the property or newly created, the field value is read
     * and pushed back into the holder if they differ, so callers never get a holder that lags
     * behind a direct field write.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_contractor_vh() {
        this._persistence_initialize_contractor_vh();
        if(this._persistence_contractor_vh.isCoordinatedWithProperty() || this._persistence_contractor_vh.isNewlyWeavedValueHolder()) {
            Contractor currentContractor = this._persistence_get_contractor();
            if(currentContractor != this._persistence_contractor_vh.getValue()) {
                this._persistence_set_contractor(currentContractor);
            }
        }

        return this._persistence_contractor_vh;
    }

    /**
     * An instantiated holder already carries a value, so the field is synced to it; an
     * uninstantiated one means the value must be loaded later.
     */
    protected void _persistence_set_contractor_vh(WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_contractor_vh = valueHolder;
        if(valueHolder.isInstantiated()) {
            Contractor currentContractor = this._persistence_get_contractor();
            Object value = valueHolder.getValue();
            if(currentContractor != value) {
                this._persistence_set_contractor((Contractor)value);
            }
        } else {
            // The field is cleared so the next getter read pulls the value through the holder
            // instead of keeping a stale reference.
            this.contractor = null;
        }

    }

    /**
     * The field is refreshed from the holder on every read, which is where a lazy contractor
     * actually gets loaded.
     */
    protected Contractor _persistence_get_contractor() {
        this._persistence_checkFetched("contractor");
        this._persistence_initialize_contractor_vh();
        this.contractor = (Contractor)this._persistence_contractor_vh.getValue();
        return this.contractor;
    }

    /**
     * The fetch check and holder initialisation come first so the old value read from the holder
     * is real before any notification.
     */
    protected void _persistence_set_contractor(Contractor contractor) {
        this._persistence_checkFetchedForSet("contractor");
        this._persistence_initialize_contractor_vh();
        this.contractor = (Contractor)this._persistence_contractor_vh.getValue();
        // The field is reloaded from the holder just before notifying, so the change event reports
        // the true previous contractor even if the field was stale.
        this._persistence_propertyChange("contractor", this.contractor, contractor);
        this.contractor = contractor;
        // Holder and field are both set to the new value; skipping the holder would let the next
        // getter read overwrite the field with the old contractor.
        this._persistence_contractor_vh.setValue(contractor);
    }

    /**
     * Task holder starts from the task field, which on a new instance is null.
     */
    protected void _persistence_initialize_task_vh() {
        if(this._persistence_task_vh == null) {
            this._persistence_task_vh = new ValueHolder(this.task);
            this._persistence_task_vh.setIsNewlyWeavedValueHolder(true);
        }

    }

    /**
     * Same resync rule as the contractor holder: a coordinated or new holder is aligned with the
     * field before being returned.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_task_vh() {
        this._persistence_initialize_task_vh();
        if(this._persistence_task_vh.isCoordinatedWithProperty() || this._persistence_task_vh.isNewlyWeavedValueHolder()) {
            AttributeAssignmentTask currentTask = this._persistence_get_task();
            if(currentTask != this._persistence_task_vh.getValue()) {
                this._persistence_set_task(currentTask);
            }
        }

        return this._persistence_task_vh;
    }

    /**
     * Installing an uninstantiated task holder drops the cached task reference so it is loaded on
     * demand.
     */
    protected void _persistence_set_task_vh(WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_task_vh = valueHolder;
        if(valueHolder.isInstantiated()) {
            AttributeAssignmentTask currentTask = this._persistence_get_task();
            Object value = valueHolder.getValue();
            if(currentTask != value) {
                this._persistence_set_task((AttributeAssignmentTask)value);
            }
        } else {
            this.task = null;
        }

    }

    /**
     * Each read overwrites the task field with the holder's value, so direct field assignments are
     * lost unless the holder is updated too.
     */
    protected AttributeAssignmentTask _persistence_get_task() {
        this._persistence_checkFetched("task");
        this._persistence_initialize_task_vh();
        this.task = (AttributeAssignmentTask)this._persistence_task_vh.getValue();
        return this.task;
    }

    /**
     * Order matters: load the old task, notify, then set field and holder together.
     */
    protected void _persistence_set_task(AttributeAssignmentTask task) {
        this._persistence_checkFetchedForSet("task");
        this._persistence_initialize_task_vh();
        this.task = (AttributeAssignmentTask)this._persistence_task_vh.getValue();
        this._persistence_propertyChange("task", this.task, task);
        this.task = task;
        this._persistence_task_vh.setValue(task);
    }

    /**
     * Initiator holder creation; isNewlyWeavedValueHolder stays true until the persistence layer
     * replaces the holder.
     */
    protected void _persistence_initialize_initiator_vh() {
        if(this._persistence_initiator_vh == null) {
            this._persistence_initiator_vh = new ValueHolder(this.initiator);
            this._persistence_initiator_vh.setIsNewlyWeavedValueHolder(true);
        }

    }

    /**
     * May call the initiator setter internally, which fires a persistence change event even though
     * the caller only asked for the holder.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_initiator_vh() {
        this._persistence_initialize_initiator_vh();
        if(this._persistence_initiator_vh.isCoordinatedWithProperty() || this._persistence_initiator_vh.isNewlyWeavedValueHolder()) {
            Employee currentInitiator = this._persistence_get_initiator();
            if(currentInitiator != this._persistence_initiator_vh.getValue()) {
                this._persistence_set_initiator(currentInitiator);
            }
        }

        return this._persistence_initiator_vh;
    }

    /**
     * A loaded holder whose value differs from the field triggers the full setter, including its
     * change event.
     */
    protected void _persistence_set_initiator_vh(WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_initiator_vh = valueHolder;
        if(valueHolder.isInstantiated()) {
            Employee currentInitiator = this._persistence_get_initiator();
            Object value = valueHolder.getValue();
            if(currentInitiator != value) {
                this._persistence_set_initiator((Employee)value);
            }
        } else {
            this.initiator = null;
        }

    }

    /**
     * Fetch check, holder init and field refresh in that order; the returned employee is the
     * holder's value.
     */
    protected Employee _persistence_get_initiator() {
        this._persistence_checkFetched("initiator");
        this._persistence_initialize_initiator_vh();
        this.initiator = (Employee)this._persistence_initiator_vh.getValue();
        return this.initiator;
    }

    /**
     * Old value for the event comes from the holder, not from the possibly outdated field.
     */
    protected void _persistence_set_initiator(Employee initiator) {
        this._persistence_checkFetchedForSet("initiator");
        this._persistence_initialize_initiator_vh();
        this.initiator = (Employee)this._persistence_initiator_vh.getValue();
        this._persistence_propertyChange("initiator", this.initiator, initiator);
        this.initiator = initiator;
        this._persistence_initiator_vh.setValue(initiator);
    }

    /**
     * Supplier holder follows the same lazy-creation rule as the other to-one references.
     */
    protected void _persistence_initialize_supplier_vh() {
        if(this._persistence_supplier_vh == null) {
            this._persistence_supplier_vh = new ValueHolder(this.supplier);
            this._persistence_supplier_vh.setIsNewlyWeavedValueHolder(true);
        }

    }

    /**
     * Example: if the field holds supplier S while the new holder still holds null, the getter
     * reads S, sees it differs, and sets S into the holder before returning.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_supplier_vh() {
        this._persistence_initialize_supplier_vh();
        if(this._persistence_supplier_vh.isCoordinatedWithProperty() || this._persistence_supplier_vh.isNewlyWeavedValueHolder()) {
            Contractor currentSupplier = this._persistence_get_supplier();
            if(currentSupplier != this._persistence_supplier_vh.getValue()) {
                this._persistence_set_supplier(currentSupplier);
            }
        }

        return this._persistence_supplier_vh;
    }

    /**
     * The supplier holder is replaced unconditionally; only the field is adjusted depending on
     * whether it is loaded.
     */
    protected void _persistence_set_supplier_vh(WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_supplier_vh = valueHolder;
        if(valueHolder.isInstantiated()) {
            Contractor currentSupplier = this._persistence_get_supplier();
            Object value = valueHolder.getValue();
            if(currentSupplier != value) {
                this._persistence_set_supplier((Contractor)value);
            }
        } else {
            this.supplier = null;
        }

    }

    /**
     * Reading supplier may load it from the holder and overwrite the supplier field.
     */
    protected Contractor _persistence_get_supplier() {
        this._persistence_checkFetched("supplier");
        this._persistence_initialize_supplier_vh();
        this.supplier = (Contractor)this._persistence_supplier_vh.getValue();
        return this.supplier;
    }

    /**
     * Field and holder end up holding the same supplier object after this call.
     */
    protected void _persistence_set_supplier(Contractor supplier) {
        this._persistence_checkFetchedForSet("supplier");
        this._persistence_initialize_supplier_vh();
        this.supplier = (Contractor)this._persistence_supplier_vh.getValue();
        this._persistence_propertyChange("supplier", this.supplier, supplier);
        this.supplier = supplier;
        this._persistence_supplier_vh.setValue(supplier);
    }

    /**
     * Custom contractor holder, created from the current field on first use.
     */
    protected void _persistence_initialize_custom_vh() {
        if(this._persistence_custom_vh == null) {
            this._persistence_custom_vh = new ValueHolder(this.custom);
            this._persistence_custom_vh.setIsNewlyWeavedValueHolder(true);
        }

    }

    /**
     * Keeps the custom holder aligned with the field when the holder is coordinated or newly
     * created.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_custom_vh() {
        this._persistence_initialize_custom_vh();
        if(this._persistence_custom_vh.isCoordinatedWithProperty() || this._persistence_custom_vh.isNewlyWeavedValueHolder()) {
            Contractor currentCustom = this._persistence_get_custom();
            if(currentCustom != this._persistence_custom_vh.getValue()) {
                this._persistence_set_custom(currentCustom);
            }
        }

        return this._persistence_custom_vh;
    }

    /**
     * Unloaded custom holder resets the field to null to defer loading.
     */
    protected void _persistence_set_custom_vh(WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_custom_vh = valueHolder;
        if(valueHolder.isInstantiated()) {
            Contractor currentCustom = this._persistence_get_custom();
            Object value = valueHolder.getValue();
            if(currentCustom != value) {
                this._persistence_set_custom((Contractor)value);
            }
        } else {
            this.custom = null;
        }

    }

    /**
     * Custom contractor read path: check, init holder, copy holder value into the field.
     */
    protected Contractor _persistence_get_custom() {
        this._persistence_checkFetched("custom");
        this._persistence_initialize_custom_vh();
        this.custom = (Contractor)this._persistence_custom_vh.getValue();
        return this.custom;
    }

    /**
     * Custom contractor write path with the old value reloaded before notification.
     */
    protected void _persistence_set_custom(Contractor custom) {
        this._persistence_checkFetchedForSet("custom");
        this._persistence_initialize_custom_vh();
        this.custom = (Contractor)this._persistence_custom_vh.getValue();
        this._persistence_propertyChange("custom", this.custom, custom);
        this.custom = custom;
        this._persistence_custom_vh.setValue(custom);
    }

    /**
     * Collection read without a holder: after the fetch check the field is returned as stored,
     * including null if nothing was assigned.
     */
    protected List _persistence_get_signerForms() {
        this._persistence_checkFetched("signerForms");
        return this.signerForms;
    }

    /**
     * The persistence listener sees the previous list object before replacement; element changes
     * inside the same list are not reported here.
     */
    protected void _persistence_set_signerForms(List signerForms) {
        this._persistence_checkFetchedForSet("signerForms");
        this._persistence_propertyChange("signerForms", this.signerForms, signerForms);
        this.signerForms = signerForms;
    }

    /**
     * Recipient holder seeded from the recipient field.
     */
    protected void _persistence_initialize_recipient_vh() {
        if(this._persistence_recipient_vh == null) {
            this._persistence_recipient_vh = new ValueHolder(this.recipient);
            this._persistence_recipient_vh.setIsNewlyWeavedValueHolder(true);
        }

    }

    /**
     * Recipient holder getter with the same resync step as the other references.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_recipient_vh() {
        this._persistence_initialize_recipient_vh();
        if(this._persistence_recipient_vh.isCoordinatedWithProperty() || this._persistence_recipient_vh.isNewlyWeavedValueHolder()) {
            Contractor currentRecipient = this._persistence_get_recipient();
            if(currentRecipient != this._persistence_recipient_vh.getValue()) {
                this._persistence_set_recipient(currentRecipient);
            }
        }

        return this._persistence_recipient_vh;
    }

    /**
     * Loaded recipient holder syncs the field; unloaded one clears it.
     */
    protected void _persistence_set_recipient_vh(WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_recipient_vh = valueHolder;
        if(valueHolder.isInstantiated()) {
            Contractor currentRecipient = this._persistence_get_recipient();
            Object value = valueHolder.getValue();
            if(currentRecipient != value) {
                this._persistence_set_recipient((Contractor)value);
            }
        } else {
            this.recipient = null;
        }

    }

    /**
     * Recipient read refreshes the field from the holder each time.
     */
    protected Contractor _persistence_get_recipient() {
        this._persistence_checkFetched("recipient");
        this._persistence_initialize_recipient_vh();
        this.recipient = (Contractor)this._persistence_recipient_vh.getValue();
        return this.recipient;
    }

    /**
     * Recipient write: reload the old value, notify, then update field and holder together.
     */
    protected void _persistence_set_recipient(Contractor recipient) {
        this._persistence_checkFetchedForSet("recipient");
        this._persistence_initialize_recipient_vh();
        this.recipient = (Contractor)this._persistence_recipient_vh.getValue();
        this._persistence_propertyChange("recipient", this.recipient, recipient);
        this.recipient = recipient;
        this._persistence_recipient_vh.setValue(recipient);
    }

    /**
     * Operation type holder, lazily created and flagged as newly created.
     */
    protected void _persistence_initialize_operationType_vh() {
        if(this._persistence_operationType_vh == null) {
            this._persistence_operationType_vh = new ValueHolder(this.operationType);
            this._persistence_operationType_vh.setIsNewlyWeavedValueHolder(true);
        }

    }

    /**
     * Operation type holder getter; may write through the setter when the holder and field
     * disagree.
     */
    protected WeavedAttributeValueHolderInterface _persistence_get_operationType_vh() {
        this._persistence_initialize_operationType_vh();
        if(this._persistence_operationType_vh.isCoordinatedWithProperty() || this._persistence_operationType_vh.isNewlyWeavedValueHolder()) {
            OperationType currentOperationType = this._persistence_get_operationType();
            if(currentOperationType != this._persistence_operationType_vh.getValue()) {
                this._persistence_set_operationType(currentOperationType);
            }
        }

        return this._persistence_operationType_vh;
    }

    /**
     * Replacing the operation type holder adjusts the field only when the holder's value is
     * loaded.
     */
    protected void _persistence_set_operationType_vh(WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_operationType_vh = valueHolder;
        if(valueHolder.isInstantiated()) {
            OperationType currentOperationType = this._persistence_get_operationType();
            Object value = valueHolder.getValue();
            if(currentOperationType != value) {
                this._persistence_set_operationType((OperationType)value);
            }
        } else {
            this.operationType = null;
        }

    }

    /**
     * Operation type read path through the fetch check and the holder.
     */
    protected OperationType _persistence_get_operationType() {
        this._persistence_checkFetched("operationType");
        this._persistence_initialize_operationType_vh();
        this.operationType = (OperationType)this._persistence_operationType_vh.getValue();
        return this.operationType;
    }

    /**
     * Operation type write path; the holder must receive the new value or the next read would
     * restore the old one.
     */
    protected void _persistence_set_operationType(OperationType operationType) {
        this._persistence_checkFetchedForSet("operationType");
        this._persistence_initialize_operationType_vh();
        this.operationType = (OperationType)this._persistence_operationType_vh.getValue();
        this._persistence_propertyChange("operationType", this.operationType, operationType);
        this.operationType = operationType;
        this._persistence_operationType_vh.setValue(operationType);
    }

    // Value holders backing the lazily loaded to-one references
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_contractor_vh;
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_task_vh;
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_initiator_vh;
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_supplier_vh;
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_custom_vh;
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_recipient_vh;
    @Transient
    @XmlTransient
    protected WeavedAttributeValueHolderInterface _persistence_operationType_vh;
}
