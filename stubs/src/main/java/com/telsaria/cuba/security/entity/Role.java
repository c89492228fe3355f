/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.security.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/** A security role, known to the application by its name. */
@Entity(name = "sec$Role")
@Table(name = "SEC_ROLE")
@NamePattern("%s|name")
public class Role extends StandardEntity {
    private static final long serialVersionUID = 1L;

    @Column(name = "NAME", nullable = false, unique = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
