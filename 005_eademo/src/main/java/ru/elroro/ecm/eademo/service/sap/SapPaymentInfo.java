/*
 * Holds one payment line with ten columns, matching the column header in the comment above the
 * fields: GL account, document type and number, posting date, year, vendor or customer, reference,
 * reversal reference, amount and entry date. It has no behaviour beyond field access, value
 * equality, hashing and text output. Like the process helper classes, it declares @Data but writes
 * every accessor, equals, hashCode and toString by hand, so those are what run. All fields are
 * nullable reference types, and every method handles null without failing.
 */
package ru.elroro.ecm.eademo.service.sap;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class SapPaymentInfo {
    // GL account	Document Type	Document Number	Posting Date	Year	Vendor/Customer	Reference	Reversed with	Amount	Entry Date
    protected String glAccount;
    /**
     * Fields are protected, so subclasses and classes in this package can read them directly,
     * bypassing the getters.
     */
    protected String documentType;
    protected String documentNumber;
    /**
     * Both dates are plain LocalDate values without time or zone; nothing here relates postingDate
     * to entryDate.
     */
    protected LocalDate postingDate;
    /**
     * Year is a boxed Integer, so it may be null; it is stored separately and not derived from
     * postingDate.
     */
    protected Integer year;
    protected String vendorCustomer;
    protected String reference;
    protected String reversedWith;
    /**
     * The amount is a BigDecimal, so its value keeps its scale exactly as set.
     */
    protected BigDecimal amount;
    protected LocalDate entryDate;

    /**
     * Getters return the stored references as they are, with no defaults for null.
     */
    public String getGlAccount() {
        return glAccount;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public LocalDate getPostingDate() {
        return postingDate;
    }

    public Integer getYear() {
        return year;
    }

    public String getVendorCustomer() {
        return vendorCustomer;
    }

    public String getReference() {
        return reference;
    }

    public String getReversedWith() {
        return reversedWith;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public LocalDate getEntryDate() {
        return entryDate;
    }

    /**
     * Setters store whatever they receive, null included, without validation or trimming.
     */
    public void setGlAccount(String glAccount) {
        this.glAccount = glAccount;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public void setPostingDate(LocalDate postingDate) {
        this.postingDate = postingDate;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public void setVendorCustomer(String vendorCustomer) {
        this.vendorCustomer = vendorCustomer;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setReversedWith(String reversedWith) {
        this.reversedWith = reversedWith;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setEntryDate(LocalDate entryDate) {
        this.entryDate = entryDate;
    }

    /**
     * Compares all ten fields null-safely through their getters, in declaration order, stopping at
     * the first difference.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SapPaymentInfo)) return false;
        final SapPaymentInfo other = (SapPaymentInfo) o;
        // The reverse canEqual call keeps equality symmetric when a subclass narrows canEqual.
        if (!other.canEqual((Object) this)) return false;
        final Object this$glAccount = this.getGlAccount();
        final Object other$glAccount = other.getGlAccount();
        if (this$glAccount == null ? other$glAccount != null : !this$glAccount.equals(other$glAccount))
            return false;
        final Object this$documentType = this.getDocumentType();
        final Object other$documentType = other.getDocumentType();
        if (this$documentType == null ? other$documentType != null : !this$documentType.equals(other$documentType))
            return false;
        final Object this$documentNumber = this.getDocumentNumber();
        final Object other$documentNumber = other.getDocumentNumber();
        if (this$documentNumber == null ? other$documentNumber != null : !this$documentNumber.equals(other$documentNumber))
            return false;
        final Object this$postingDate = this.getPostingDate();
        final Object other$postingDate = other.getPostingDate();
        if (this$postingDate == null ? other$postingDate != null : !this$postingDate.equals(other$postingDate))
            return false;
        final Object this$year = this.getYear();
        final Object other$year = other.getYear();
        // Year values compare with Integer.equals, so two boxed years with the same value are
        // equal even when they are different objects.
        if (this$year == null ? other$year != null : !this$year.equals(other$year)) return false;
        final Object this$vendorCustomer = this.getVendorCustomer();
        final Object other$vendorCustomer = other.getVendorCustomer();
        if (this$vendorCustomer == null ? other$vendorCustomer != null : !this$vendorCustomer.equals(other$vendorCustomer))
            return false;
        final Object this$reference = this.getReference();
        final Object other$reference = other.getReference();
        if (this$reference == null ? other$reference != null : !this$reference.equals(other$reference))
            return false;
        final Object this$reversedWith = this.getReversedWith();
        final Object other$reversedWith = other.getReversedWith();
        if (this$reversedWith == null ? other$reversedWith != null : !this$reversedWith.equals(other$reversedWith))
            return false;
        final Object this$amount = this.getAmount();
        final Object other$amount = other.getAmount();
        // BigDecimal.equals also checks scale, so an amount of 1.0 does not equal 1.00 here, and
        // their hash codes differ as well.
        if (this$amount == null ? other$amount != null : !this$amount.equals(other$amount)) return false;
        final Object this$entryDate = this.getEntryDate();
        final Object other$entryDate = other.getEntryDate();
        if (this$entryDate == null ? other$entryDate != null : !this$entryDate.equals(other$entryDate))
            return false;
        return true;
    }

    /**
     * Overridable by subclasses that must not equal a plain SapPaymentInfo.
     */
    protected boolean canEqual(Object other) {
        return other instanceof SapPaymentInfo;
    }

    /**
     * Combines the ten fields in equals order. Each step multiplies by 59 and adds the field's
     * hashCode, or 43 for null. With glAccount and documentType both null, the first two steps
     * give 1*59+43=102, then 102*59+43=6061. Because equals and hashCode read the same fields,
     * equal instances always share a hash. Int overflow wraps silently.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $glAccount = this.getGlAccount();
        result = result * PRIME + ($glAccount == null ? 43 : $glAccount.hashCode());
        final Object $documentType = this.getDocumentType();
        result = result * PRIME + ($documentType == null ? 43 : $documentType.hashCode());
        final Object $documentNumber = this.getDocumentNumber();
        result = result * PRIME + ($documentNumber == null ? 43 : $documentNumber.hashCode());
        final Object $postingDate = this.getPostingDate();
        result = result * PRIME + ($postingDate == null ? 43 : $postingDate.hashCode());
        final Object $year = this.getYear();
        result = result * PRIME + ($year == null ? 43 : $year.hashCode());
        final Object $vendorCustomer = this.getVendorCustomer();
        result = result * PRIME + ($vendorCustomer == null ? 43 : $vendorCustomer.hashCode());
        final Object $reference = this.getReference();
        result = result * PRIME + ($reference == null ? 43 : $reference.hashCode());
        final Object $reversedWith = this.getReversedWith();
        result = result * PRIME + ($reversedWith == null ? 43 : $reversedWith.hashCode());
        final Object $amount = this.getAmount();
        result = result * PRIME + ($amount == null ? 43 : $amount.hashCode());
        final Object $entryDate = this.getEntryDate();
        result = result * PRIME + ($entryDate == null ? 43 : $entryDate.hashCode());
        return result;
    }

    /**
     * Prints every field name and value in declaration order; null fields appear as "null".
     */
    @Override
    public String toString() {
        return "SapPaymentInfo(glAccount=" + this.getGlAccount() + ", documentType=" + this.getDocumentType() + ", documentNumber=" + this.getDocumentNumber() + ", postingDate=" + this.getPostingDate() + ", year=" + this.getYear() + ", vendorCustomer=" + this.getVendorCustomer() + ", reference=" + this.getReference() + ", reversedWith=" + this.getReversedWith() + ", amount=" + this.getAmount() + ", entryDate=" + this.getEntryDate() + ")";
    }
}
