/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.security.entity;

import com.telsaria.cuba.core.entity.StandardEntity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** An access constraint that belongs to a user group. */
@Entity(name = "sec$Constraint")
@Table(name = "SEC_CONSTRAINT")
public class Constraint extends StandardEntity {
    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "GROUP_ID")
    protected Group group;

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
