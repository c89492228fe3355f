/*
 * Maps the counterparty table to an entity of plain string columns, with getters and setters that
 * store values as given. The name becomes the instance name through the name pattern. Nothing here
 * declares a length, a unique key or a required value, so a search by name, tax number or code may
 * find several rows or none.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Counterparty reference book. A package names counterparties in four roles (contractor,
 * supplier, recipient, custom); they are found by name, tax numbers (INN, KPP) or the SAP
 * customer, supplier and recipient codes.
 */
@NamePattern("%s|name")
@Table(name = "EADEMO_CONTRACTOR")
@Entity(name = "eademo_Contractor")
public class Contractor extends StandardEntity {
    private static final long serialVersionUID = 7094383626405207426L;

    /**
     * Shown wherever a contractor is displayed as text, through the name pattern above.
     */
    @Column(name = "NAME")
    protected String name;

    /**
     * The underscore is part of the attribute name, so views and queries use name_en and
     * name_full, matching getName_en and getName_full.
     */
    @Column(name = "NAME_EN")
    protected String name_en;

    @Column(name = "NAME_FULL")
    protected String name_full;

    /**
     * Kept as text rather than a number, so leading zeros and the exact digit count survive.
     */
    @Column(name = "INN")
    protected String inn;

    @Column(name = "KPP")
    protected String kpp;

    @Column(name = "OGRN")
    protected String ogrn;

    /**
     * Free text rather than a reference to a country entity, so values are not checked against any
     * list.
     */
    @Column(name = "COUNTRY")
    protected String country;

    @Column(name = "ID_DIADOC")
    protected String idDiadoc;

    /**
     * The three SAP codes are separate columns, one per role, so the same contractor can carry a
     * recipient, a supplier and a customer code at once.
     */
    @Column(name = "RECIPIENT_CODE")
    protected String recipientCode;

    @Column(name = "SUPPLIER_CODE")
    protected String supplierCode;

    @Column(name = "CUSTOMER_CODE")
    protected String customerCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getName_full() {
        return name_full;
    }

    public void setName_full(String name_full) {
        this.name_full = name_full;
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public String getKpp() {
        return kpp;
    }

    public void setKpp(String kpp) {
        this.kpp = kpp;
    }

    public String getOgrn() {
        return ogrn;
    }

    public void setOgrn(String ogrn) {
        this.ogrn = ogrn;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIdDiadoc() {
        return idDiadoc;
    }

    public void setIdDiadoc(String idDiadoc) {
        this.idDiadoc = idDiadoc;
    }

    public String getRecipientCode() {
        return recipientCode;
    }

    public void setRecipientCode(String recipientCode) {
        this.recipientCode = recipientCode;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }
}
