/*
 * Carries six booleans, each telling whether one part of a document package form may be edited.
 * DocPackageProcessService.getEditableInfo returns it, and the form reads the flags through the
 * getters. Lombok @Data is declared, but every accessor, equals, hashCode and toString is written
 * out by hand. Lombok skips generating a method that already exists, so these hand-written bodies
 * are the ones that run. A new field therefore needs its own getter, setter, equals check, hash
 * step and toString entry added by hand.
 */
package ru.elroro.ecm.eademo.service.process;

import java.io.Serializable;

import lombok.Data;

/**
 * Класс-помощник для permitted-this-object. Помогает определить возможность
 * редактирования сведений на форме для текущего пользователя
 * <p>
 * Заполняется в processService.getEditableInfo(this)
 */
@Data
public class DocEditableInfo implements Serializable {

    /**
     * Fixed serial id, so serialized forms stay compatible while the field set is unchanged.
     */
    private static final long serialVersionUID = 2451880355868347737L;

    /**
     * Every flag defaults to false, so a freshly built instance allows no editing until a setter
     * grants it.
     */
    private boolean attributesEditable;
    private boolean signerStatusEditable;
    private boolean attachmentStatusEditable;
    private boolean attachmentArchiveStatusEditable;
    private boolean taxAttributesEditable;
    private boolean addAttachmentsToBasketEditable;
    public boolean isAttributesEditable() {
        return attributesEditable;
    }

    public boolean isSignerStatusEditable() {
        return signerStatusEditable;
    }

    public boolean isAttachmentStatusEditable() {
        return attachmentStatusEditable;
    }

    public boolean isAttachmentArchiveStatusEditable() {
        return attachmentArchiveStatusEditable;
    }

    public boolean isTaxAttributesEditable() {
        return taxAttributesEditable;
    }

    public boolean isAddAttachmentsToBasketEditable() {
        return addAttachmentsToBasketEditable;
    }

    /**
     * Setters only store the value; nothing ties one flag to another.
     */
    public void setAttributesEditable(boolean attributesEditable) {
        this.attributesEditable = attributesEditable;
    }

    public void setSignerStatusEditable(boolean signerStatusEditable) {
        this.signerStatusEditable = signerStatusEditable;
    }

    public void setAttachmentStatusEditable(boolean attachmentStatusEditable) {
        this.attachmentStatusEditable = attachmentStatusEditable;
    }

    public void setAttachmentArchiveStatusEditable(boolean attachmentArchiveStatusEditable) {
        this.attachmentArchiveStatusEditable = attachmentArchiveStatusEditable;
    }

    public void setTaxAttributesEditable(boolean taxAttributesEditable) {
        this.taxAttributesEditable = taxAttributesEditable;
    }

    public void setAddAttachmentsToBasketEditable(boolean addAttachmentsToBasketEditable) {
        this.addAttachmentsToBasketEditable = addAttachmentsToBasketEditable;
    }

    /**
     * Two instances are equal only when all six flags match, checked one by one, with the first
     * mismatch returning false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DocEditableInfo)) return false;
        final DocEditableInfo other = (DocEditableInfo) o;
        // The reverse canEqual check keeps equals symmetric if a subclass overrides canEqual to
        // refuse plain DocEditableInfo instances.
        if (!other.canEqual((Object) this)) return false;
        if (this.isAttributesEditable() != other.isAttributesEditable()) return false;
        if (this.isSignerStatusEditable() != other.isSignerStatusEditable()) return false;
        if (this.isAttachmentStatusEditable() != other.isAttachmentStatusEditable()) return false;
        if (this.isAttachmentArchiveStatusEditable() != other.isAttachmentArchiveStatusEditable())
            return false;
        if (this.isTaxAttributesEditable() != other.isTaxAttributesEditable()) return false;
        if (this.isAddAttachmentsToBasketEditable() != other.isAddAttachmentsToBasketEditable())
            return false;
        return true;
    }

    /**
     * Subclasses that add state can override this so that they never compare equal to a base
     * instance.
     */
    protected boolean canEqual(Object other) {
        return other instanceof DocEditableInfo;
    }

    /**
     * Folds the six flags in field order: each step multiplies by 59 and adds 79 for true or 97
     * for false. All false gives 1*59+97=156, then 156*59+97=9301, and so on. Int overflow wraps
     * silently, which is harmless for hashing. Equal objects use the same flags in the same order,
     * so they always hash alike.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isAttributesEditable() ? 79 : 97);
        result = result * PRIME + (this.isSignerStatusEditable() ? 79 : 97);
        result = result * PRIME + (this.isAttachmentStatusEditable() ? 79 : 97);
        result = result * PRIME + (this.isAttachmentArchiveStatusEditable() ? 79 : 97);
        result = result * PRIME + (this.isTaxAttributesEditable() ? 79 : 97);
        result = result * PRIME + (this.isAddAttachmentsToBasketEditable() ? 79 : 97);
        return result;
    }

    /**
     * Lists every flag by name, in the same order equals and hashCode use.
     */
    @Override
    public String toString() {
        return "DocEditableInfo(attributesEditable=" + this.isAttributesEditable() + ", signerStatusEditable=" + this.isSignerStatusEditable() + ", attachmentStatusEditable=" + this.isAttachmentStatusEditable() + ", attachmentArchiveStatusEditable=" + this.isAttachmentArchiveStatusEditable() + ", taxAttributesEditable=" + this.isTaxAttributesEditable() + ", addAttachmentsToBasketEditable=" + this.isAddAttachmentsToBasketEditable() + ")";
    }
}
