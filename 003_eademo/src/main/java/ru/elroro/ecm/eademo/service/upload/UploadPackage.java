package ru.elroro.ecm.eademo.service.upload;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

/**
 * One unit of data extracted from an uploaded bank-client archive: its type, the files that belong
 * to it and, for payment documents, the date, amount and account data read from them. Instances are
 * made by {@link UploadPackageFactory}; the values are kept as given.
 */
public class UploadPackage {

    private final UploadPackageType type;
    private final List<FileEntry> documents;
    private final String description;
    private final LocalDate date;
    private final BigDecimal amount;
    private final String clientId;
    private final String accountCode;
    private final String accountNo;

    UploadPackage(UploadPackageType type, List<FileEntry> documents, String description, LocalDate date,
                  BigDecimal amount, String clientId, String accountCode, String accountNo) {
        this.type = type;
        this.documents = documents;
        this.description = description;
        this.date = date;
        this.amount = amount;
        this.clientId = clientId;
        this.accountCode = accountCode;
        this.accountNo = accountNo;
    }

    public UploadPackageType getType() {
        return type;
    }

    public List<FileEntry> getDocuments() {
        return documents;
    }

    /**
     * For an incorrect entry, the reason it could not be read; otherwise usually null.
     */
    public String getDescription() {
        return description;
    }

    public LocalDate getDate() {
        return date;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * The bank-client number of the customer, taken from the file name.
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * The account code from the file name; null for international transfers.
     */
    public String getAccountCode() {
        return accountCode;
    }

    /**
     * The account number read from the page; set for international transfers only.
     */
    public String getAccountNo() {
        return accountNo;
    }
}
