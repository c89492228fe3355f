/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

import com.telsaria.chile.core.annotations.NamePattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** An application folder: a named, ordered tree node with a filter and the scripts that show it and count its items. */
@Entity(name = "sys$AppFolder")
@Table(name = "SYS_APP_FOLDER")
@NamePattern("%s|name")
public class AppFolder extends StandardEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Every column, these four included, is mapped to SYS_APP_FOLDER in this stub. In the
     * platform, a folder's parent, name, tab name and sort order live in SYS_FOLDER, and
     * SYS_APP_FOLDER joins that table by key.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_ID")
    protected AppFolder parent;

    @Column(name = "NAME", length = 100)
    protected String name;

    @Column(name = "TAB_NAME", length = 100)
    protected String tabName;

    @Column(name = "SORT_ORDER")
    protected Integer sortOrder;

    @Column(name = "FILTER_COMPONENT", length = 200)
    protected String filterComponentId;

    @Column(name = "APPLY_DEFAULT")
    protected Boolean applyDefault;

    @Lob
    @Column(name = "FILTER_XML")
    protected String filterXml;

    @Lob
    @Column(name = "VISIBILITY_SCRIPT")
    protected String visibilityScript;

    @Lob
    @Column(name = "QUANTITY_SCRIPT")
    protected String quantityScript;

    public AppFolder getParent() {
        return parent;
    }

    public void setParent(AppFolder parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getFilterComponentId() {
        return filterComponentId;
    }

    public void setFilterComponentId(String filterComponentId) {
        this.filterComponentId = filterComponentId;
    }

    public Boolean getApplyDefault() {
        return applyDefault;
    }

    public void setApplyDefault(Boolean applyDefault) {
        this.applyDefault = applyDefault;
    }

    public String getFilterXml() {
        return filterXml;
    }

    public void setFilterXml(String filterXml) {
        this.filterXml = filterXml;
    }

    public String getVisibilityScript() {
        return visibilityScript;
    }

    public void setVisibilityScript(String visibilityScript) {
        this.visibilityScript = visibilityScript;
    }

    public String getQuantityScript() {
        return quantityScript;
    }

    public void setQuantityScript(String quantityScript) {
        this.quantityScript = quantityScript;
    }
}
