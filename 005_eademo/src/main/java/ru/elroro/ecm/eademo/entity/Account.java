/*
 * JPA entity for an account, stored in EADEMO_ACCOUNT, which inherits its id and the platform's
 * standard fields from StandardEntity. The number, bank and currency are required. Code and
 * clientId may be null.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Displays an instance by its num value alone.
 */
@NamePattern("%s|num")
@Table(name = "EADEMO_ACCOUNT", indexes = {
        @Index(name = "IDX_EADEMO_ACCOUNT_UNQ", columnList = "CLIENT_ID, BANK_ID, CODE", unique = true)
})
@Entity(name = "eademo_Account")
public class Account extends StandardEntity {
    private static final long serialVersionUID = 6516822216645347093L;

    @NotNull
    @Column(name = "NUM", nullable = false)
    protected String num;

    @Column(name = "CODE")
    protected String code;

    @Column(name = "CLIENT_ID")
    protected String clientId;

    // Loaded lazily, so the bank must be fetched before it is read outside an open persistence
    // context. Both @NotNull and optional = false require it.
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "BANK_ID")
    protected Bank bank;

    // Required and lazily loaded in the same way as bank.
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "CURRENCY_ID")
    protected Currency currency;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

}
