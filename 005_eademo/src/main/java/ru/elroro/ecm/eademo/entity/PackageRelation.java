package ru.elroro.ecm.eademo.entity;

import com.telsaria.cuba.core.entity.BaseUuidEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Link from a parent package to a child package of the given type. Slots are made from the parent
 * type's relation options, so the child may still be empty. The head link names the parent's own
 * parent package. The flags start false, since callers read them unboxed.
 */
@Table(name = "EADEMO_PACKAGE_RELATION")
@Entity(name = "eademo_PackageRelation")
public class PackageRelation extends BaseUuidEntity {
    private static final long serialVersionUID = -6079826400327470953L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_ID")
    protected DocPackageModel parent;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CHILD_ID")
    protected DocPackageModel child;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "RELATION_TYPE_ID")
    protected PackageType relationType;

    @Column(name = "HEAD")
    protected Boolean head = false;

    @Column(name = "CAN_BE_HEAD")
    protected Boolean canBeHead = false;

    @Column(name = "MANDATORY")
    protected Boolean mandatory = false;

    @Column(name = "PLURAL")
    protected Boolean plural = false;

    /**
     * A link added by hand rather than made from a relation option.
     */
    @Column(name = "IS_FREE")
    protected Boolean isFree = false;

    public DocPackageModel getParent() {
        return parent;
    }

    public void setParent(DocPackageModel parent) {
        this.parent = parent;
    }

    public DocPackageModel getChild() {
        return child;
    }

    public void setChild(DocPackageModel child) {
        this.child = child;
    }

    public PackageType getRelationType() {
        return relationType;
    }

    public void setRelationType(PackageType relationType) {
        this.relationType = relationType;
    }

    public Boolean getHead() {
        return head;
    }

    public void setHead(Boolean head) {
        this.head = head;
    }

    public Boolean getCanBeHead() {
        return canBeHead;
    }

    public void setCanBeHead(Boolean canBeHead) {
        this.canBeHead = canBeHead;
    }

    public Boolean getMandatory() {
        return mandatory;
    }

    public void setMandatory(Boolean mandatory) {
        this.mandatory = mandatory;
    }

    public Boolean getPlural() {
        return plural;
    }

    public void setPlural(Boolean plural) {
        this.plural = plural;
    }

    public Boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(Boolean isFree) {
        this.isFree = isFree;
    }
}
