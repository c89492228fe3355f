/*
 * JPA entity for a task that applies attribute values to a list of document package models; the
 * task also holds its department, user, package type and error text. The status is kept in the
 * STATUS column as the string id of an AttributeAssignmentsState, and getStatus and setStatus
 * convert between that id and the enum. The task owns its AttributeAssignmentData, which is
 * deleted together with it.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.global.DeletePolicy;
import com.telsaria.cuba.security.entity.User;

import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity(name = "eademo_AttributeAssignmentTask")
@Table(name = "EADEMO_ATTRIBUTE_ASSIGNMENT_TASK")
public class AttributeAssignmentTask extends StandardEntity {
    private static final long serialVersionUID = 9111120920434616695L;

    /**
     * Owned one-to-one part loaded lazily, so it is read only when first accessed; the cascade
     * policy deletes this data row whenever the task is deleted.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DATA_ID")
    @Composition
    @OnDelete(DeletePolicy.CASCADE)
    protected AttributeAssignmentData data;

    /**
     * Linked through a separate join table, so one package model can belong to many tasks; the
     * list stays null on a new task until it is set.
     */
    @JoinTable(name = "EADEMO_ATTRIBUTE_ASSIGNMENT_TASK_DOC_PACKAGE_MODEL_LINK",
            joinColumns = @JoinColumn(name = "ATTRIBUTE_ASSIGNMENT_TASK_ID"),
            inverseJoinColumns = @JoinColumn(name = "DOC_PACKAGE_MODEL_ID"))
    @ManyToMany
    protected List<DocPackageModel> packages;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PACKAGE_TYPE_ID")
    protected PackageType packageType;

    /**
     * These field defaults apply only to newly built instances: needAdd false, needReplace true
     * and needProcessAfter true. Rows loaded from the database take their stored values, which may
     * be null.
     */
    @Column(name = "ADD_VALUES")
    protected Boolean needAdd = false;

    @Column(name = "REPLACE_VALUES")
    protected Boolean needReplace = true;

    @Column(name = "LAST_STATUS_CHANGE")
    protected LocalDateTime lastStatusChange;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DEPARTMENT_ID")
    protected Department department;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "USER_ID")
    protected User user;

    /**
     * Mapped as a large object so error text of any length fits.
     */
    @Lob
    @Column(name = "ERRORS")
    protected String errors;

    @Column(name = "NEED_PROCESS_AFTER")
    protected Boolean needProcessAfter = true;

    /**
     * A new task starts in DRAFT because the field holds that constant's string id.
     */
    @Column(name = "STATUS")
    protected String status = AttributeAssignmentsState.DRAFT.getId();

    public AttributeAssignmentsState getStatus() {
        // A null return can mean either an empty column or an id that no constant matches, since
        // fromId also returns null in the second case.
        return status == null ? null : AttributeAssignmentsState.fromId(status);
    }

    public void setStatus(AttributeAssignmentsState status) {
        // Passing null clears the column rather than storing a default.
        this.status = status == null ? null : status.getId();
    }


    public Boolean getNeedProcessAfter() {
        return needProcessAfter;
    }

    public void setNeedProcessAfter(Boolean needProcessAfter) {
        this.needProcessAfter = needProcessAfter;
    }


    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }


    public String getErrors() {
        return errors;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }


    public PackageType getPackageType() {
        return packageType;
    }

    public void setPackageType(PackageType packageType) {
        this.packageType = packageType;
    }


    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }


    public LocalDateTime getLastStatusChange() {
        return lastStatusChange;
    }

    /**
     * setStatus does not touch this timestamp, so callers that change the status must also set it
     * themselves.
     */
    public void setLastStatusChange(LocalDateTime lastStatusChange) {
        this.lastStatusChange = lastStatusChange;
    }


    public List<DocPackageModel> getPackages() {
        return packages;
    }

    public void setPackages(List<DocPackageModel> packages) {
        this.packages = packages;
    }


    public AttributeAssignmentData getData() {
        return data;
    }

    public void setData(AttributeAssignmentData data) {
        this.data = data;
    }

    public Boolean getNeedReplace() {
        return needReplace;
    }

    public void setNeedReplace(Boolean needReplace) {
        this.needReplace = needReplace;
    }


    public Boolean getNeedAdd() {
        return needAdd;
    }

    public void setNeedAdd(Boolean needAdd) {
        this.needAdd = needAdd;
    }




}
