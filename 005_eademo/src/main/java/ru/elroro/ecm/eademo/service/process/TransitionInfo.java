/*
 * Describes one workflow transition offered for a document package, as returned in lists by
 * DocPackageProcessService.getAllowedStates. It holds a name and label plus five booleans for auto
 * execution, button visibility, success, non-success and a required comment. Like DocEditableInfo,
 * it carries @Data but defines every accessor, equals, hashCode and toString explicitly, so those
 * hand-written bodies are what run.
 */
package ru.elroro.ecm.eademo.service.process;

import java.io.Serializable;

import lombok.Data;

@Data
public class TransitionInfo implements Serializable {
    private static final long serialVersionUID = -1673359967307301249L;

    private String name;
    private String label;
    /**
     * The boolean fields carry an "is" prefix, yet the getters are isAuto, isSuccess and
     * isNotSuccess and the setters are setAuto, setSuccess and setNotSuccess. Bean-style property
     * names therefore drop the prefix.
     */
    private boolean isAuto;
    private boolean showButton;
    private boolean isSuccess;
    private boolean isNotSuccess;
    private boolean needComment;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isAuto() {
        return isAuto;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public boolean isNotSuccess() {
        return isNotSuccess;
    }

    public boolean isNeedComment() {
        return needComment;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Writes the isAuto field; the parameter name lacks the field's "is" prefix.
     */
    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setNotSuccess(boolean notSuccess) {
        isNotSuccess = notSuccess;
    }

    public void setNeedComment(boolean needComment) {
        this.needComment = needComment;
    }

    /**
     * Equality covers all seven fields: name and label are compared null-safely, then the five
     * flags are compared directly.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TransitionInfo)) return false;
        final TransitionInfo other = (TransitionInfo) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        // Two null names count as equal; a null name against a non-null one does not.
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$label = this.getLabel();
        final Object other$label = other.getLabel();
        if (this$label == null ? other$label != null : !this$label.equals(other$label)) return false;
        if (this.isAuto() != other.isAuto()) return false;
        if (this.isShowButton() != other.isShowButton()) return false;
        if (this.isSuccess() != other.isSuccess()) return false;
        if (this.isNotSuccess() != other.isNotSuccess()) return false;
        if (this.isNeedComment() != other.isNeedComment()) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof TransitionInfo;
    }

    /**
     * Mixes the fields in equals order, multiplying by 59 each step. A null name or label adds 43
     * and a flag adds 79 or 97. For example, a null name gives 1*59+43=102 before the label is
     * folded in.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $label = this.getLabel();
        result = result * PRIME + ($label == null ? 43 : $label.hashCode());
        result = result * PRIME + (this.isAuto() ? 79 : 97);
        result = result * PRIME + (this.isShowButton() ? 79 : 97);
        result = result * PRIME + (this.isSuccess() ? 79 : 97);
        result = result * PRIME + (this.isNotSuccess() ? 79 : 97);
        result = result * PRIME + (this.isNeedComment() ? 79 : 97);
        return result;
    }

    /**
     * Prints the fields under their Java field names, including the "is" prefixes, in equals
     * order.
     */
    @Override
    public String toString() {
        return "TransitionInfo(name=" + this.getName() + ", label=" + this.getLabel() + ", isAuto=" + this.isAuto() + ", showButton=" + this.isShowButton() + ", isSuccess=" + this.isSuccess() + ", isNotSuccess=" + this.isNotSuccess() + ", needComment=" + this.isNeedComment() + ")";
    }
}
