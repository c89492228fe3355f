/*
 * Maps one fixed asset row with a display name, a number and an optional parent asset. The
 * NamePattern shows an instance by its name field. The parent is a lazy many-to-one to the same
 * table through PARENT_ID, so assets can form a tree, and a null parent marks an asset with no
 * parent. The accessors only read and write the three fields.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Fixed asset reference book, found by its number. An asset may belong to a parent asset.
 */
@NamePattern("%s|name")
@Table(name = "EADEMO_FIXED_ASSET")
@Entity(name = "eademo_FixedAsset")
public class FixedAsset extends StandardEntity {
    private static final long serialVersionUID = -2275493946043868155L;

    @Column(name = "NAME")
    protected String name;

    /**
     * A plain string column; nothing in this class makes the number unique or checks its form.
     */
    @Column(name = "NUM")
    protected String num;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_ID")
    protected FixedAsset parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public FixedAsset getParent() {
        return parent;
    }

    public void setParent(FixedAsset parent) {
        this.parent = parent;
    }
}
