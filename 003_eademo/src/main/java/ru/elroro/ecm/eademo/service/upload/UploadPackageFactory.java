package ru.elroro.ecm.eademo.service.upload;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Makes the upload packages of each type with the data that type carries.
 */
@Component("eademo_UploadPackageFactory")
public class UploadPackageFactory {

    /**
     * The uploaded archive itself, kept beside the packages extracted from it.
     */
    public UploadPackage createZip(List<FileEntry> documents, String description) {
        return new UploadPackage(UploadPackageType.ZIP, documents, description, null, null, null, null, null);
    }

    /**
     * Files that could not be read; the description says why.
     */
    public UploadPackage createIncorrect(List<FileEntry> documents, String description) {
        return new UploadPackage(UploadPackageType.INCORRECT, documents, description, null, null, null, null, null);
    }

    public UploadPackage createIncoming(LocalDate date, BigDecimal amount, String clientId, String accountCode,
                                        List<FileEntry> documents) {
        return new UploadPackage(UploadPackageType.INCOMING_PAYMENTS, documents, null, date, amount, clientId, accountCode, null);
    }

    public UploadPackage createOutgoing(LocalDate date, BigDecimal amount, String clientId, String accountCode,
                                        List<FileEntry> documents) {
        return new UploadPackage(UploadPackageType.OUTGOING_PAYMENTS, documents, null, date, amount, clientId, accountCode, null);
    }

    public UploadPackage createCashOrder(LocalDate date, BigDecimal amount, String clientId, String accountCode,
                                         List<FileEntry> documents) {
        return new UploadPackage(UploadPackageType.CASH_ORDER, documents, null, date, amount, clientId, accountCode, null);
    }

    /**
     * A credit advice gives a CREDIT_ADVICE package and a debit advice a DEBIT_ADVICE package; other
     * advice kinds have no package type and are refused with IllegalArgumentException.
     */
    public UploadPackage createAdvice(AdviseType adviseType, LocalDate date, BigDecimal amount, String clientId,
                                      String accountCode, List<FileEntry> documents) {
        UploadPackageType type;
        if (adviseType == AdviseType.CREDIT) {
            type = UploadPackageType.CREDIT_ADVICE;
        } else if (adviseType == AdviseType.DEBIT) {
            type = UploadPackageType.DEBIT_ADVICE;
        } else {
            throw new IllegalArgumentException("No upload package type for advice type " + adviseType);
        }
        return new UploadPackage(type, documents, null, date, amount, clientId, accountCode, null);
    }

    /**
     * International transfers carry the account number read from the page instead of an account
     * code.
     */
    public UploadPackage createInternationalFundsTransfer(LocalDate date, BigDecimal amount, String clientId,
                                                          String accountNo, List<FileEntry> documents) {
        return new UploadPackage(UploadPackageType.INTERNATIONAL_FUNDS_TRANSFER, documents, null, date, amount, clientId, null, accountNo);
    }
}
