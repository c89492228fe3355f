/*
 * Holds one signer line of an attribute assignment as an entity with a UUID key. It has three lazy
 * many-to-one references, each stored as its own foreign-key column. The getters and setters store
 * exactly what they are given.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.cuba.core.entity.BaseUuidEntity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One signer line of an attribute assignment: the employee to set as signer of the given type on
 * each package of the task. Part of AttributeAssignmentData.signerForms.
 */
@Table(name = "EADEMO_ATTRIBUTE_ASSIGNMENT_SIGNER_FORM")
@Entity(name = "eademo_AttributeAssignmentSignerForm")
public class AttributeAssignmentSignerForm extends BaseUuidEntity {
    private static final long serialVersionUID = 2093874465150310977L;

    /**
     * Back reference to the owning assignment. The foreign key lives in this table, so setting
     * this field is what ties a signer line to its assignment.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ATTRIBUTE_ASSIGNMENT_DATA_ID")
    protected AttributeAssignmentData attributeAssignmentData;

    /**
     * Nothing in this class requires a signer type or an employee, so either may be null on a
     * saved line.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SIGNER_TYPE_ID")
    protected SignerType signerType;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EMPLOYEE_ID")
    protected Employee employee;

    public AttributeAssignmentData getAttributeAssignmentData() {
        return attributeAssignmentData;
    }

    public void setAttributeAssignmentData(AttributeAssignmentData attributeAssignmentData) {
        this.attributeAssignmentData = attributeAssignmentData;
    }

    public SignerType getSignerType() {
        return signerType;
    }

    public void setSignerType(SignerType signerType) {
        this.signerType = signerType;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }
}
