/*
 * Shared string constants, grouped by nested interfaces, that name role codes, keys of an
 * application mapping configuration and session attribute names. Fields of an interface are
 * implicitly public, static and final, so callers read them without an instance, for example as
 * EaDemoObjectNames.Roles.READER. These values are what gets compared against stored data.
 * Changing a value, and not just a constant's name, therefore changes what every user of that
 * constant looks up.
 */
package ru.elroro.ecm.eademo.common;

public interface EaDemoObjectNames {
    /**
     * The only constant declared outside a nested group.
     */
    String APP_MAPPING_CONFIG_CODE = "appMappingConfigCode";

    interface Roles {
        String SIMPLE_USER = "SimpleUser";
        String ALL_ROLES_PLACEHOLDER = "_all_";

        String BUSINESS_ADMIN = "BusinessAdmin";
        String PROCESS_ADMIN = "ProcessAdmin";
        String SECURITY_ADMIN = "SecurityAdmin";

        String AUTO = "Auto";
        String PACKAGE_CONTROL = "PackageControl";
        String ARCHIVIST = "Archivist";

        String TAX_SPECIALIST = "TaxSpecialist";
        String READER = "Reader";
        String INITIATOR = "Initiator";
        String SIGNER = "Signer";
        String ACCOUNTANT = "Accountant";

        String BASKET_READER = "BasketReader";
        String BASKET_INITIATOR = "BasketInitiator";
        String BASKET_DISPATCHER = "BasketDispatcher";
        String BASKET_WORKGROUP = "BasketWorkGroup";
        String ATTR_ASSIGNMENT = "AttributeAssignment";
    }

    /**
     * Each key in this group and the mapping groups after it starts with its group's own prefix,
     * such as diadoc. or common. This keeps keys from different groups distinct even where
     * constant names repeat.
     */
    interface DiadocMappingKeys {
        String PROTOCOL_ATTACHMENT = "diadoc.protocolAttachment";
        String ARCHIVE_ATTACHMENT = "diadoc.archiveAttachment";
        String PRINT_FORM_ATTACHMENT = "diadoc.printFormAttachment";
        String UNKNOWN_ATTACHMENT = "diadoc.unknownAttachment";
    }

    interface CommonMappingKeys {
        String SYSTEM_DEPARTMENT = "common.systemDepartmentCode";
        String FINANCE_DEPARTMENT = "common.financeDepartmentCode";
        String FINANCE_TREASURY_DEPARTMENT = "common.financeTreasuryDepartmentCode";
        String SYSTEM_MAIN_BANK = "common.systemMainBankCode";
        String USER_FOR_AUTOMATISATION = "common.userForAutomatisationLogin";
        String RUB_ACCOUNT_CODES = "common.RUBAccountCodes";
    }

    interface AttachmentTypeMappingKeys {
        String INCOMING_PAYMENTS = "attachmentType.incomingPayment";
        String OUTGOING_PAYMENTS = "attachmentType.outgoingPayment";
        /**
         * Here the constant name and its value differ: CASH_ORDER resolves to
         * attachmentType.outgoingIncPayment, so search for the value when tracing where it is
         * used.
         */
        String CASH_ORDER = "attachmentType.outgoingIncPayment";
        String ADVICE = "attachmentType.advice";
        String INTERNATIONAL_TRANSFER = "attachmentType.internationalTransfer";
        String BANK_CLIENT_INCORRECT = "attachmentType.bankClientIncorrect";
        String BANK_CLIENT_COMMON = "attachmentType.bankClientCommon";
        String BARCODE_PROBLEM = "attachmentType.barcodeProblem";
        String FOR_SCAN = "attachmentType.forScan";
    }

    interface OperationTypeMappingKeys {
        String BANK_ACCOUNT_BALANCE = "operationType.bankAccountBalance";
        String INCOMING_PAYMENTS = "operationType.incomingPayment";
        String OUTGOING_PAYMENTS = "operationType.outgoingPayment";
        String ADVICE = "operationType.advice";
        String INTERNATIONAL_TRANSFER = "operationType.internationalTransfer";
        String BANK_CLIENT_INCORRECT = "operationType.bankClientIncorrect";
        String BARCODE_PROBLEM = "operationType.barcodeProblem";
    }

    /**
     * Declares the same seven constant names as OperationTypeMappingKeys but with different
     * values. ADVICE is operationType.advice there and packageType.advicePackageType here, so
     * callers must name the enclosing interface to get the right one.
     */
    interface PackageTypeMappingKeys {
        String BANK_ACCOUNT_BALANCE = "packageType.bankAccountBalancePackageType";
        String INCOMING_PAYMENTS = "packageType.incomingPaymentPackageType";
        String OUTGOING_PAYMENTS = "packageType.outgoingPaymentPackageType";
        String ADVICE = "packageType.advicePackageType";
        String INTERNATIONAL_TRANSFER = "packageType.internationalTransferPackageType";
        String BANK_CLIENT_INCORRECT = "packageType.bankClientIncorrectPackageType";
        String BARCODE_PROBLEM = "packageType.barcodeProblemPackageType";
    }

    /**
     * The attribute values are short forms that do not match the constant names; for example,
     * PACKAGE_TYPES_IDS is pkgTypeIds.
     */
    interface SessionAttributes {
        String DEPARTMENT_IDS = "departmentIds";
        String PACKAGE_TYPES_IDS = "pkgTypeIds";
        String OPERATION_TYPES_IDS = "operationTypeIds";
        String CONTRACT_TYPES_IDS = "contractTypeIds";
    }
}
