package ru.elroro.ecm.eademo.entity;

import com.telsaria.cuba.core.entity.StandardEntity;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One signer of a package: the employee who signs as the given signer type, and the outcome.
 * Superseded signers stay as history with latest cleared. A new signer starts latest and
 * unsigned, and is not copied to a new package unless marked.
 */
@Table(name = "EADEMO_SIGNATORY")
@Entity(name = "eademo_Signatory")
public class Signatory extends StandardEntity {
    private static final long serialVersionUID = -1953076427791185538L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DOC_PACKAGE_MODEL_ID")
    protected DocPackageModel docPackageModel;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EMPLOYEE_ID")
    protected Employee employee;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SIGNER_TYPE_ID")
    protected SignerType signerType;

    @Column(name = "STATUS")
    protected String status = SignerStatus.UNSIGNED.getId();

    @Column(name = "LATEST")
    protected Boolean latest = true;

    /**
     * Whether the package initiator is put in as the employee.
     */
    @Column(name = "CAN_BE_COPIED")
    protected Boolean canBeCopied = false;

    @Column(name = "COMMENT_")
    protected String comment;

    /**
     * When the signer signed or rejected.
     */
    @Column(name = "DATE_")
    protected LocalDateTime date;

    public DocPackageModel getDocPackageModel() {
        return docPackageModel;
    }

    public void setDocPackageModel(DocPackageModel docPackageModel) {
        this.docPackageModel = docPackageModel;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public SignerType getSignerType() {
        return signerType;
    }

    public void setSignerType(SignerType signerType) {
        this.signerType = signerType;
    }

    public SignerStatus getStatus() {
        return status == null ? null : SignerStatus.fromId(status);
    }

    public void setStatus(SignerStatus status) {
        this.status = status == null ? null : status.getId();
    }

    public Boolean getLatest() {
        return latest;
    }

    public void setLatest(Boolean latest) {
        this.latest = latest;
    }

    public Boolean getCanBeCopied() {
        return canBeCopied;
    }

    public void setCanBeCopied(Boolean canBeCopied) {
        this.canBeCopied = canBeCopied;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public void setDate(LocalDateTime date) {
        this.date = date;
    }
}
