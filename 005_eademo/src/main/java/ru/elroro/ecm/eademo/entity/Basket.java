/*
 * Maps the basket table, its employee link table and its attachment children to one entity. Status
 * is stored as a string id and read back through BasketState. The working group is a many-to-many
 * over its own link table, and the attachments are owned children whose rows point back at the
 * basket.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.Listeners;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A basket of package attachments gathered for export. The initiator, the dispatcher and the
 * working group get access to it; the listener numbers it on insert. The working group starts
 * empty, not null, since the editor compares it after commit.
 */
@NamePattern("%s|number")
@Listeners("eademo_BasketEntityListener")
@Table(name = "EADEMO_BASKET")
@Entity(name = "eademo_Basket")
public class Basket extends StandardEntity {
    private static final long serialVersionUID = 8823716410972436251L;

    @Column(name = "NUMBER_")
    protected String number;

    /**
     * Raw id of a BasketState. Code outside this class goes through getStatus and setStatus, which
     * convert it; null stays null in both directions.
     */
    @Column(name = "STATUS")
    protected String status;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "INITIATOR_ID")
    protected Employee initiator;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DISPATCHER_ID")
    protected Employee dispatcher;

    /**
     * Each member is one row of EADEMO_BASKET_EMPLOYEE_LINK that pairs BASKET_ID with EMPLOYEE_ID.
     */
    @ManyToMany
    @JoinTable(name = "EADEMO_BASKET_EMPLOYEE_LINK",
            joinColumns = @JoinColumn(name = "BASKET_ID"),
            inverseJoinColumns = @JoinColumn(name = "EMPLOYEE_ID"))
    protected List<Employee> workingGroup = new ArrayList<>();

    /**
     * Mapped by the basket field of BasketAttachment, so the foreign key sits in the attachment
     * table. Unlike the working group, this list starts null on a new basket.
     */
    @Composition
    @OneToMany(mappedBy = "basket")
    protected List<BasketAttachment> attachments;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public BasketState getStatus() {
        return status == null ? null : BasketState.fromId(status);
    }

    public void setStatus(BasketState status) {
        this.status = status == null ? null : status.getId();
    }

    public Employee getInitiator() {
        return initiator;
    }

    public void setInitiator(Employee initiator) {
        this.initiator = initiator;
    }

    public Employee getDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(Employee dispatcher) {
        this.dispatcher = dispatcher;
    }

    public List<Employee> getWorkingGroup() {
        return workingGroup;
    }

    /**
     * Stores the given list itself, not a copy, so passing null gives up the empty starting list.
     */
    public void setWorkingGroup(List<Employee> workingGroup) {
        this.workingGroup = workingGroup;
    }

    public List<BasketAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<BasketAttachment> attachments) {
        this.attachments = attachments;
    }
}
