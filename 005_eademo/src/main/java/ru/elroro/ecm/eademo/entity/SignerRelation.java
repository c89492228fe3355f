/*
 * Stores which signer type belongs to a package type, optionally naming a fixed employee and a
 * flag for taking the employee from the package instead. The package type and signer type are
 * required and loaded lazily, while the employee may stay null. Its display name comes from the
 * package type alone.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.BaseUuidEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Only the package type fills %s, so relations of one package type show the same name.
 */
@NamePattern("%s|packageType")
@Table(name = "EADEMO_SIGNER_RELATION")
@Entity(name = "eademo_SignerRelation")
public class SignerRelation extends BaseUuidEntity {
    private static final long serialVersionUID = 4925951281446346853L;

    /**
     * Required by both the validation constraint and the non-optional join.
     */
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "PACKAGE_TYPE_ID")
    protected PackageType packageType = null;

    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "SIGNER_TYPE_ID")
    protected SignerType signerType = null;

    /**
     * Optional join, with no nullability constraint on the column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EMPLOYEE_ID")
    protected Employee employee = null;

    /**
     * New instances start at false, but the column allows null, so loaded rows may hold null.
     */
    @Column(name = "FILL_EMPLOYEE_FROM_PACKAGE")
    protected Boolean fillEmployeeFromPackage = false;

    public void setFillEmployeeFromPackage(Boolean fillEmployeeFromPackage) {
        this.fillEmployeeFromPackage = fillEmployeeFromPackage;
    }

    public Boolean getFillEmployeeFromPackage() {
        return fillEmployeeFromPackage;
    }

    public void setPackageType(PackageType packageType) {
        this.packageType = packageType;
    }

    public PackageType getPackageType() {
        return packageType;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setSignerType(SignerType signerType) {
        this.signerType = signerType;
    }

    public SignerType getSignerType() {
        return signerType;
    }
}
