/*
 * Persists a role with a required name and a required title, keyed by UUID. The name alone forms
 * the display name.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.BaseUuidEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@NamePattern("%s|name")
@Table(name = "EADEMO_SYSTEM_USER_ROLE")
@Entity(name = "eademo_SystemUserRole")
public class SystemUserRole extends BaseUuidEntity {
    private static final long serialVersionUID = 2799348700193759209L;

    /**
     * Required by validation and by the column definition, but not declared unique.
     */
    @NotNull
    @Column(name = "NAME", nullable = false)
    protected String name = null;

    @NotNull
    @Column(name = "TITLE", nullable = false)
    protected String title = null;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
