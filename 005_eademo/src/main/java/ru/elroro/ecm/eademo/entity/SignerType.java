/*
 * Persists a signer type with a required name, used as its display name, and a required code.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@NamePattern("%s|name")
@Table(name = "EADEMO_SIGNER_TYPE")
@Entity(name = "eademo_SignerType")
public class SignerType extends StandardEntity {
    private static final long serialVersionUID = -2500403689980932532L;

    @NotNull
    @Column(name = "NAME", nullable = false)
    protected String name = null;

    /**
     * Declared unique and not null on the column, so each signer type is meant to carry its own
     * code. Any lookup by code relies on this.
     */
    @NotNull
    @Column(name = "CODE", nullable = false, unique = true)
    protected String code = null;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
