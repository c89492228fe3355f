/*
 * Persists an operation type as a reference record with a display name and a code, both required.
 * The code column is unique and at most 100 characters, so it can serve as a stable lookup key.
 * The name is plain text with no uniqueness rule.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@NamePattern("%s|name")
@Table(name = "EADEMO_OPERATION_TYPE")
@Entity(name = "eademo_OperationType")
public class OperationType extends StandardEntity {
    private static final long serialVersionUID = -5454743788186796216L;

    @NotNull
    @Column(name = "NAME", nullable = false)
    protected String name;

    /**
     * A second row with the same code is rejected by the database's unique constraint on insert or
     * update.
     */
    @NotNull
    @Column(name = "CODE", nullable = false, unique = true, length = 100)
    protected String code;

    public void setCode(String code) {
        this.code = code;
    }
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
