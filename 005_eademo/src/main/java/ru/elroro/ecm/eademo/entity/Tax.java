/*
 * Persists a tax with a required name and an optional code. Its display name puts the name first
 * and the code after it in square brackets.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@NamePattern("%s [%s]|name,code")
@Table(name = "EADEMO_TAX")
@Entity(name = "eademo_Tax")
public class Tax extends StandardEntity {
    private static final long serialVersionUID = -8353178874331146397L;

    @NotNull
    @Column(name = "NAME", nullable = false)
    protected String name = null;

    /**
     * May be null and is not declared unique, unlike the signer type code.
     */
    @Column(name = "CODE")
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
