/*
 * Maps one payment record to a row of the EADEMO_SAP_PAYMENT table through JPA annotations, with
 * each field stored in its own column and exposed by a plain getter and setter pair.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.cuba.core.entity.BaseUuidEntity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Table(name = "EADEMO_SAP_PAYMENT")
@Entity(name = "eademo_SapPayment")
public class SapPayment extends BaseUuidEntity {
    /**
     * Kept fixed so that serialized instances stay readable after compatible edits to the class;
     * changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -5569777111874625628L;

    @Column(name = "GL_ACCOUNT")
    protected String glAccount;

    /**
     * Holds a bare UUID with no association mapping, so JPA neither loads nor checks any entity it
     * may refer to.
     */
    @Column(name = "PACKAGE_ID")
    protected UUID packageId;

    @Column(name = "DOCUMENT_TYPE")
    protected String documentType;

    @Column(name = "DOCUMENT_NUMBER")
    protected String documentNumber;

    /**
     * LocalDate carries no time or zone, so posting and entry dates hold only a calendar day.
     */
    @Column(name = "POSTING_DATE")
    protected LocalDate postingDate;

    /**
     * The trailing underscore keeps the column name distinct from the SQL keyword YEAR.
     */
    @Column(name = "YEAR_")
    protected Integer year;

    @Column(name = "VENDOR_CUSTOMER")
    protected String vendorCustomer;

    @Column(name = "REFERENCE")
    protected String reference;

    @Column(name = "REVERSED_WITH")
    protected String reversedWith;

    /**
     * No precision or scale is declared here, so the column takes the provider's or schema's
     * defaults.
     */
    @Column(name = "AMOUNT")
    protected BigDecimal amount;

    @Column(name = "ENTRY_DATE")
    protected LocalDate entryDate;

    /**
     * Accessors copy nothing and check nothing; null and any other value pass straight through to
     * the field and its column.
     */
    public UUID getPackageId() {
        return packageId;
    }

    public void setPackageId(UUID packageId) {
        this.packageId = packageId;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getYear() {
        return year;
    }

    public void setPostingDate(LocalDate postingDate) {
        this.postingDate = postingDate;
    }

    public LocalDate getPostingDate() {
        return postingDate;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setEntryDate(LocalDate entryDate) {
        this.entryDate = entryDate;
    }

    public LocalDate getEntryDate() {
        return entryDate;
    }

    public String getReversedWith() {
        return reversedWith;
    }

    public void setReversedWith(String reversedWith) {
        this.reversedWith = reversedWith;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getVendorCustomer() {
        return vendorCustomer;
    }

    public void setVendorCustomer(String vendorCustomer) {
        this.vendorCustomer = vendorCustomer;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getGlAccount() {
        return glAccount;
    }

    public void setGlAccount(String glAccount) {
        this.glAccount = glAccount;
    }
}
