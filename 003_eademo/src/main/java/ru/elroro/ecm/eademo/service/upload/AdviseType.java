package ru.elroro.ecm.eademo.service.upload;

/**
 * Kind of a bank advice page, as recognised by the advices extractor from the page heading. Only
 * credit and debit advices map to upload package types; the other kinds are skipped.
 */
public enum AdviseType {
    CREDIT,
    DEBIT,
    OPERATION_APPROVAL,
    DEPOSIT_PLACEMENT,
    DEPOSIT_UNKNOWN
}
