/*
 * JPA entity for a contract type with a display name and a unique code, arranged as a tree through
 * an optional self-reference to a parent type. Deletion rules on that reference keep the tree
 * consistent.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * The instance name is built by formatting the name attribute into "%s", so pickers and lists show
 * the type's name.
 */
@NamePattern("%s|name")
@Table(name = "EADEMO_CONTRACT_TYPE")
@Entity(name = "eademo_ContractType")
public class ContractType extends StandardEntity {
    private static final long serialVersionUID = -7026103982427589297L;

    @NotNull
    @Column(name = "NAME", nullable = false)
    protected String name;

    /**
     * Unique at the database level, so saving a second type with the same code fails on the
     * constraint.
     */
    @NotNull
    @Column(name = "CODE", nullable = false, unique = true)
    protected String code;

    /**
     * DENY on the inverse side blocks deleting a type while other types still name it as their
     * parent, so its children must be moved or deleted first; UNLINK means deleting this type
     * leaves the parent itself in place.
     */
    @OnDeleteInverse(DeletePolicy.DENY)
    @OnDelete(DeletePolicy.UNLINK)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_ID")
    protected ContractType parent;

    public ContractType getParent() {
        return parent;
    }

    public void setParent(ContractType parent) {
        this.parent = parent;
    }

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
