package ru.elroro.ecm.eademo.service.upload;

/**
 * Kind of an upload package taken from a bank-client archive: an entry that could not be read, the
 * archive itself, or one of the document kinds that the package creator turns into packages.
 */
public enum UploadPackageType {
    INCORRECT,
    ZIP,
    COMMON,
    INCOMING_PAYMENTS,
    OUTGOING_PAYMENTS,
    CASH_ORDER,
    CREDIT_ADVICE,
    DEBIT_ADVICE,
    INTERNATIONAL_FUNDS_TRANSFER;

    /**
     * Tells whether the given package is of exactly this type; a null package is of no type.
     */
    public boolean isTypeOf(UploadPackage uploadPackage) {
        return uploadPackage != null && uploadPackage.getType() == this;
    }
}
