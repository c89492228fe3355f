/*
 * Typed access to application settings that the platform reads from the database, as @Source(type
 * = DATABASE) declares. Each getter is bound by @Property to one key. Where @Default is present,
 * its string is converted to the getter's return type and used when no value is stored. The String
 * constants repeat the same keys as separate literals, so renaming a key means updating both the
 * constant and the annotation. Settings fall into client-bank, scan, Diadoc and SAP groups, each
 * with its constants declared before its getters.
 */
package ru.elroro.ecm.eademo.config;

import com.telsaria.cuba.core.config.Config;
import com.telsaria.cuba.core.config.Property;
import com.telsaria.cuba.core.config.Source;
import com.telsaria.cuba.core.config.SourceType;
import com.telsaria.cuba.core.config.defaults.Default;

@Source(type = SourceType.DATABASE)
public interface EaDemoConfig extends Config {
    String UPLOAD_FOLDER = "eademo.client-bank.uploadFolder";
    String BROKEN_ARCHIVE_FOLDER = "eademo.client-bank.brokenArchiveFolder";

    @Property("eademo.client-bank.brokenArchiveFolder")
    String getBrokenArchiveFolder();

    @Property("eademo.client-bank.uploadFolder")
    String getUploadFolder();

    String SCAN_UPLOAD_FOLDER = "eademo.scan.uploadFolder";
    String SCAN_UNIDENTIFIED_FOLDER = "eademo.scan.unidentifiedFolder";
    String SCAN_QR_CODE_PREFIX = "eademo.scan.qr.prefix";
    String SCAN_QR_CODE_KEY = "eademo.scan.qr.key";
    String SCAN_QR_CODE_KEY_CHECK_DISABLED = "eademo.scan.qr.keyCheckDisabled";

    @Property("eademo.scan.uploadFolder")
    String getScanUploadFolder();

    @Property("eademo.scan.unidentifiedFolder")
    String getScanUnidentifiedFolder();

    @Property("eademo.scan.qr.prefix")
    @Default("h")
    String getScanQrCodePrefix();

    @Property("eademo.scan.qr.key")
    @Default("<SCAN_QR_CODE_KEY>")
    String getScanQrCodeKey();

    /**
     * Returns a boxed Boolean, unlike the primitive boolean of getDiadocApiLogging; false is
     * supplied when nothing is stored.
     */
    @Property("eademo.scan.qr.keyCheckDisabled")
    @Default("false")
    Boolean getScanQrCodeKeyCheckDisabled();


    String DIADOC_TIMEOUT_SEC = "eademo.diadoc.timeoutSec";
    String DIADOC_API_LOGGING = "eademo.diadoc.apiLogging";
    String DIADOC_CLIENT_ID = "eademo.diadoc.clientId";
    String DIADOC_URL = "eademo.diadoc.url";
    String DIADOC_LOGIN = "eademo.diadoc.login";
    String DIADOC_PASSWORD = "eademo.diadoc.password";
    String DIADOC_DOC_URL_TPL = "eademo.diadoc.docUrlTemplate";
    /**
     * The constant's name omits InDays, but its value is the same key that getDiadocControlPeriod
     * reads, with a default of 60.
     */
    String DIADOC_CONTROL_PERIOD = "eademo.diadoc.controlPeriodInDays";
    String DIADOC_UPLOAD_THRESHOLD_DATE = "eademo.diadoc.uploadThresholdDate";

    @Property("eademo.diadoc.clientId")
    String getDiadocClientId();
    @Property("eademo.diadoc.url")
    String getDiadocUrl();
    @Property("eademo.diadoc.login")
    String getDiadocLogin();
    @Property("eademo.diadoc.password")
    String getDiadocPassword();
    /**
     * The template has three %s slots that a formatter fills by position: first the path segment,
     * then letterId, then documentId.
     */
    @Property("eademo.diadoc.docUrlTemplate")
    @Default("https://diadoc.kontur.ru/%s/Document/Show?letterId=%s&documentId=%s")
    String getDiadocDocUrlTpl();

    @Property("eademo.diadoc.timeoutSec")
    @Default("0")
    int getDiadocTimeoutSec();

    @Property("eademo.diadoc.apiLogging")
    @Default("true")
    boolean getDiadocApiLogging();

    @Property("eademo.diadoc.controlPeriodInDays")
    @Default("60")
    int getDiadocControlPeriod();

    /**
     * Returned as a String rather than a date type, so any caller must parse it, following the
     * dotted pattern of the default.
     */
    @Property("eademo.diadoc.uploadThresholdDate")
    @Default("10.03.2020")
    String getDiadocUploadThresholdDate();

    String SAP_UPLOAD_FOLDER = "eademo.sap.upload.folder";
    String SAP_UPLOAD_COMPANY_CODE = "eademo.sap.upload.companyCode";
    String SAP_UPLOAD_TITLE = "eademo.sap.upload.title";
    String SAP_PAYMENTS_FOLDER = "eademo.sap.payments.folder";

    @Property("eademo.sap.upload.folder")
    String getSapUploadFolder();

    @Property("eademo.sap.upload.companyCode")
    @Default("HA08")
    String getSapUploadCompanyCode();

    @Property("eademo.sap.upload.title")
    @Default("eDMS URL")
    String getSapUploadTitle();

    @Property("eademo.sap.payments.folder")
    String getSapPaymentsFolder();


}
