/*
 * String codes naming the actions a document package can offer, from editing its attributes to
 * adding attachments to a basket.
 */
package ru.elroro.ecm.eademo.service.process;

public interface DocPackageAvailableActions {
    String EDIT_ATTRIBUTES = "editAttributes";
    String SIGN_PACKAGE = "signPackage";
    String VERIFY_ATTACHMENTS = "verifyAttachments";
    String ARCHIVE_ATTACHMENTS = "archiveAttachments";
    String EDIT_TAX_ATTRIBUTES = "editTaxAttributes";
    String ADD_ATTACHMENTS_TO_BASKET = "addAttachmentsToBasket";
}
