/*
 * Persistent JPA entity for a warrant record: a required name, a long free-text description, an
 * optional start and end date, a cancellation flag, and seven many-to-many collections linking it
 * to employees, departments, package types, operation types, contract types, signer types and
 * system user roles. Each collection is stored in its own join table keyed by SECURITY_WARRANT_ID
 * and the target's id. The class only holds state. Its plain getters and setters do no validation
 * or derivation, so nothing here ties the dates, the flag and the links together.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;

import java.time.LocalDate;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * The display name is built from the name field alone, so an instance shows as its name in lists
 * and lookups.
 */
@NamePattern("%s|name")
@Table(name = "EADEMO_SECURITY_WARRANT")
@Entity(name = "eademo_SecurityWarrant")
public class SecurityWarrant extends BaseUuidEntity {
    private static final long serialVersionUID = 4027554353102595473L;

    /**
     * Required by both bean validation and the NOT NULL column, so saving with a null name fails
     * validation or is refused by the database.
     */
    @NotNull
    @Column(name = "NAME", nullable = false)
    protected String name;

    /**
     * Mapped as a large object, so the description is not bounded by an ordinary column length.
     */
    @Lob
    @Column(name = "WARRANT_DOC_DESC")
    protected String warrantDocDesc;

    /**
     * Rows in EADEMO_SECURITY_WARRANT_EMPLOYEE_LINK pair this warrant with an employee. The UNLINK
     * inverse policy means deleting an employee removes its link rows and leaves the warrant in
     * place. The other six collections repeat this pattern, each with its own link table and
     * target id column.
     */
    @Composition
    @JoinTable(name = "EADEMO_SECURITY_WARRANT_EMPLOYEE_LINK",
            joinColumns = @JoinColumn(name = "SECURITY_WARRANT_ID"),
            inverseJoinColumns = @JoinColumn(name = "EMPLOYEE_ID"))
    @OnDeleteInverse(DeletePolicy.UNLINK)
    @ManyToMany
    protected List<Employee> employees;

    @Composition
    @JoinTable(name = "EADEMO_SECURITY_WARRANT_DEPARTMENT_LINK",
            joinColumns = @JoinColumn(name = "SECURITY_WARRANT_ID"),
            inverseJoinColumns = @JoinColumn(name = "DEPARTMENT_ID"))
    @OnDeleteInverse(DeletePolicy.UNLINK)
    @ManyToMany
    protected List<Department> departments;

    /**
     * Both dates map to nullable columns, and nothing in this class relates them, so either end of
     * the range may be absent.
     */
    @Column(name = "START_DATE")
    protected LocalDate startDate;

    @Column(name = "END_DATE")
    protected LocalDate endDate;

    /**
     * The initializer makes new instances start as not canceled. The wrapper type and the nullable
     * column still let null arrive through setCanceled or from a stored row with no value.
     */
    @Column(name = "CANCELED")
    protected Boolean canceled = false;

    @Composition
    @JoinTable(name = "EADEMO_SECURITY_WARRANT_PACKAGE_TYPE_LINK",
            joinColumns = @JoinColumn(name = "SECURITY_WARRANT_ID"),
            inverseJoinColumns = @JoinColumn(name = "PACKAGE_TYPE_ID"))
    @OnDeleteInverse(DeletePolicy.UNLINK)
    @ManyToMany
    protected List<PackageType> packageTypes;

    @Composition
    @JoinTable(name = "EADEMO_SECURITY_WARRANT_OPERATION_TYPE_LINK",
            joinColumns = @JoinColumn(name = "SECURITY_WARRANT_ID"),
            inverseJoinColumns = @JoinColumn(name = "OPERATION_TYPE_ID"))
    @OnDeleteInverse(DeletePolicy.UNLINK)
    @ManyToMany
    protected List<OperationType> operationTypes;

    @Composition
    @JoinTable(name = "EADEMO_SECURITY_WARRANT_CONTRACT_TYPE_LINK",
            joinColumns = @JoinColumn(name = "SECURITY_WARRANT_ID"),
            inverseJoinColumns = @JoinColumn(name = "CONTRACT_TYPE_ID"))
    @OnDeleteInverse(DeletePolicy.UNLINK)
    @ManyToMany
    protected List<ContractType> contractTypes;

    @Composition
    @JoinTable(name = "EADEMO_SECURITY_WARRANT_SIGNER_TYPE_LINK",
            joinColumns = @JoinColumn(name = "SECURITY_WARRANT_ID"),
            inverseJoinColumns = @JoinColumn(name = "SIGNER_TYPE_ID"))
    @OnDeleteInverse(DeletePolicy.UNLINK)
    @ManyToMany
    protected List<SignerType> signerTypes;

    @Composition
    @JoinTable(name = "EADEMO_SECURITY_WARRANT_SYSTEM_USER_ROLE_LINK",
            joinColumns = @JoinColumn(name = "SECURITY_WARRANT_ID"),
            inverseJoinColumns = @JoinColumn(name = "SYSTEM_USER_ROLE_ID"))
    @OnDeleteInverse(DeletePolicy.UNLINK)
    @ManyToMany
    protected List<SystemUserRole> systemUserRoles;

    public String getWarrantDocDesc() {
        return warrantDocDesc;
    }

    public void setWarrantDocDesc(String warrantDocDesc) {
        this.warrantDocDesc = warrantDocDesc;
    }

    /**
     * Returns the mapped list itself, not a copy, so adding or removing elements through it
     * changes the warrant's links when the entity is saved.
     */
    public List<Employee> getEmployees() {
        return employees;
    }

    /**
     * Replaces the whole list reference, so the link table reflects the new list as a whole rather
     * than a merge with the old one.
     */
    public void setEmployees(List<Employee> employees) {
        this.employees = employees;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }

    public List<SystemUserRole> getSystemUserRoles() {
        return systemUserRoles;
    }

    public void setSystemUserRoles(List<SystemUserRole> systemUserRoles) {
        this.systemUserRoles = systemUserRoles;
    }

    public List<SignerType> getSignerTypes() {
        return signerTypes;
    }

    public void setSignerTypes(List<SignerType> signerTypes) {
        this.signerTypes = signerTypes;
    }

    public List<ContractType> getContractTypes() {
        return contractTypes;
    }

    public void setContractTypes(List<ContractType> contractTypes) {
        this.contractTypes = contractTypes;
    }

    public List<OperationType> getOperationTypes() {
        return operationTypes;
    }

    public void setOperationTypes(List<OperationType> operationTypes) {
        this.operationTypes = operationTypes;
    }

    public List<PackageType> getPackageTypes() {
        return packageTypes;
    }

    public void setPackageTypes(List<PackageType> packageTypes) {
        this.packageTypes = packageTypes;
    }

    /**
     * Can return null despite the false default, so callers that unbox the result need to guard
     * against null.
     */
    public Boolean getCanceled() {
        return canceled;
    }

    public void setCanceled(Boolean canceled) {
        this.canceled = canceled;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
