/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

import com.telsaria.cuba.core.entity.annotation.SystemLevel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** An attribute of a category, kept in the category's list by its order number; an entity-valued one names its entity class. */
@Entity(name = "sys$CategoryAttribute")
@Table(name = "SYS_CATEGORY_ATTR")
@SystemLevel
public class CategoryAttribute extends StandardEntity {
    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CATEGORY_ID")
    protected Category category;

    @Column(name = "ORDER_NO")
    protected Integer orderNo;

    @Column(name = "ENTITY_CLASS")
    protected String entityClass;

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public String getEntityClass() {
        return entityClass;
    }

    public void setEntityClass(String entityClass) {
        this.entityClass = entityClass;
    }

    /** The Java class named by entityClass. */
    public Class<?> getJavaClassForEntity() {
        try {
            return Class.forName(entityClass);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot find entity class " + entityClass, e);
        }
    }
}
