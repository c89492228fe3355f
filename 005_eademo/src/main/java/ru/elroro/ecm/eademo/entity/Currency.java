package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Currency reference book. Accounts and packages refer to it; uploads find it by code, pickers by
 * name.
 */
@NamePattern("%s|name")
@Table(name = "EADEMO_CURRENCY")
@Entity(name = "eademo_Currency")
public class Currency extends StandardEntity {
    private static final long serialVersionUID = 3605581337482945731L;

    @Column(name = "CODE")
    protected String code;

    @Column(name = "NAME")
    protected String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
