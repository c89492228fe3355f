/*
 * Maps the document package table and its child collections to one entity. References are lazy
 * many-to-one foreign keys. Status and tax control status are stored as string ids and converted
 * by their accessors. Each one-to-many list is mapped by a field on the child side and is deleted
 * with the package, except inverseLinks, which is only unlinked. Setters store what they are given
 * without copies or checks, so rules such as hasSAP following sapDocs are kept by the listener.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.Listeners;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.global.DeletePolicy;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A document package: typed, numbered on insert, with its attachments, attribute values,
 * signatories, SAP documents and links to other packages. Setting processTransition asks the
 * listener to run that process transition when the package is saved; the listener also records
 * the status history.
 */
@NamePattern("%s|pkgNum")
@Listeners("eademo_DocPackageModelEntityListener")
@Table(name = "EADEMO_DOC_PACKAGE_MODEL")
@Entity(name = "eademo_DocPackageModel")
public class DocPackageModel extends StandardEntity {
    private static final long serialVersionUID = -3519021764305853912L;

    /**
     * Instance name through the name pattern. The listener fills it on insert, so before the first
     * save it holds only what the caller set.
     */
    @Column(name = "PKG_NUM")
    protected String pkgNum;

    /**
     * A date only, with no time of day or zone.
     */
    @Column(name = "PKG_DATE")
    protected LocalDate pkgDate;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PKG_TYPE_ID")
    protected PackageType pkgType;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "OPERATION_TYPE_ID")
    protected OperationType operationType;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CONTRACT_TYPE_ID")
    protected ContractType contractType;

    /**
     * Raw id of a DocPackageState. Read and write it through getStatus and setStatus, which map
     * null to null.
     */
    @Column(name = "STATUS")
    protected String status;

    /**
     * Raw id of a TaxControlStatus, handled the same way as status.
     */
    @Column(name = "TAX_CONTROL_STATUS")
    protected String taxControlStatus;

    /**
     * The transition to run on the next save; the listener acts when this attribute changed.
     */
    @Column(name = "PROCESS_TRANSITION")
    protected String processTransition;

    /**
     * Text for the status history record written with the next transition.
     */
    @Lob
    @Column(name = "COMMENT_")
    protected String comment;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DEPARTMENT_ID")
    protected Department department;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "INITIATOR_ID")
    protected Employee initiator;

    /**
     * The four contractor roles are four separate foreign keys to the same reference book. One
     * contractor may therefore fill several roles, and any role may be left null.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CONTRACTOR_ID")
    protected Contractor contractor;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SUPPLIER_ID")
    protected Contractor supplier;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "RECIPIENT_ID")
    protected Contractor recipient;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CUSTOM_ID")
    protected Contractor custom;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "BANK_ID")
    protected Bank bank;

    /**
     * Account and currency are separate references; nothing here keeps the package currency equal
     * to the account's.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ACCOUNT_ID")
    protected Account account;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CURRENCY_ID")
    protected Currency currency;

    /**
     * BigDecimal keeps the exact decimal amount. The currency it is in comes from the currency
     * reference, not from this value.
     */
    @Column(name = "AMOUNT")
    protected BigDecimal amount;

    /**
     * The text columns that follow hold external numbers and codes. None of them is validated or
     * declared unique here.
     */
    @Column(name = "MAIN_DOCUMENT_NUM")
    protected String mainDocumentNum;

    @Column(name = "PO")
    protected String po;

    @Column(name = "LOT")
    protected String lot;

    @Column(name = "UNK")
    protected String unk;

    @Column(name = "SAP_CONTRACT")
    protected String sapContract;

    /**
     * Boolean wrapper, so unset (null) differs from false. Code that should treat null as false
     * has to test Boolean.TRUE.equals.
     */
    @Column(name = "MAIN_CONTRACT")
    protected Boolean mainContract;

    @Column(name = "DIADOC_LINK")
    protected String diadocLink;

    @Column(name = "RFA")
    protected String rfa;

    /**
     * Kept equal to whether sapDocs is non-empty by the listener.
     */
    @Column(name = "HAS_SAP")
    protected Boolean hasSAP;

    /**
     * The child package of the head link.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_PACKAGE_ID")
    protected DocPackageModel parentPackage;

    /**
     * Starts empty, not null: loaders clear it and add to it after building a package.
     */
    @Composition
    @OnDelete(DeletePolicy.CASCADE)
    @OneToMany(mappedBy = "docPackageModel")
    protected List<PackageAttachment> attachments = new ArrayList<>();

    /**
     * Mapped by pkgId, the relation field on the attribute value that points back here. Like the
     * lists after it, this list starts null on a new package, so it must be created before
     * anything is added.
     */
    @Composition
    @OnDelete(DeletePolicy.CASCADE)
    @OneToMany(mappedBy = "pkgId")
    protected List<DocPackageAttributeValue> attributes;

    /**
     * Owned child list; the signatories are deleted together with the package.
     */
    @Composition
    @OnDelete(DeletePolicy.CASCADE)
    @OneToMany(mappedBy = "docPackageModel")
    protected List<Signatory> signatories;

    /**
     * hasSAP follows this list only through the listener on save. Adding or removing entries in
     * memory leaves the flag unchanged until then.
     */
    @Composition
    @OnDelete(DeletePolicy.CASCADE)
    @OneToMany(mappedBy = "docPackageModel")
    protected List<SapDocument> sapDocs;

    /**
     * Mapped by relatedPackage on the relation entity, so each entry is a row in that entity's
     * table pointing at this package.
     */
    @Composition
    @OnDelete(DeletePolicy.CASCADE)
    @OneToMany(mappedBy = "relatedPackage")
    protected List<RelatedAttachmentRelation> relatedAttachments;

    /**
     * Not marked as a composition, unlike the other child lists, but the records are still deleted
     * with the package.
     */
    @OnDelete(DeletePolicy.CASCADE)
    @OneToMany(mappedBy = "docPackageModel")
    protected List<DocPackageStatusRecord> statusHistory;

    /**
     * Links from this package to its child packages.
     */
    @Composition
    @OnDelete(DeletePolicy.CASCADE)
    @OneToMany(mappedBy = "parent")
    protected List<PackageRelation> directLinks;

    /**
     * Links from other packages to this one; deleting this package empties those links.
     */
    @OnDelete(DeletePolicy.UNLINK)
    @OneToMany(mappedBy = "child")
    protected List<PackageRelation> inverseLinks;

    /**
     * Many-to-many through EADEMO_DOC_PACKAGE_MODEL_FIXED_ASSET_LINK, so one fixed asset can
     * belong to several packages. It is not a composition, so the assets are not owned by the
     * package.
     */
    @ManyToMany
    @JoinTable(name = "EADEMO_DOC_PACKAGE_MODEL_FIXED_ASSET_LINK",
            joinColumns = @JoinColumn(name = "DOC_PACKAGE_MODEL_ID"),
            inverseJoinColumns = @JoinColumn(name = "FIXED_ASSET_ID"))
    protected List<FixedAsset> sapAsset;

    public String getPkgNum() {
        return pkgNum;
    }

    public void setPkgNum(String pkgNum) {
        this.pkgNum = pkgNum;
    }

    public LocalDate getPkgDate() {
        return pkgDate;
    }

    public void setPkgDate(LocalDate pkgDate) {
        this.pkgDate = pkgDate;
    }

    public PackageType getPkgType() {
        return pkgType;
    }

    public void setPkgType(PackageType pkgType) {
        this.pkgType = pkgType;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    public ContractType getContractType() {
        return contractType;
    }

    public void setContractType(ContractType contractType) {
        this.contractType = contractType;
    }

    /**
     * Converts the stored id on each call; null stays null.
     */
    public DocPackageState getStatus() {
        return status == null ? null : DocPackageState.fromId(status);
    }

    public void setStatus(DocPackageState status) {
        this.status = status == null ? null : status.getId();
    }

    public TaxControlStatus getTaxControlStatus() {
        return taxControlStatus == null ? null : TaxControlStatus.fromId(taxControlStatus);
    }

    public void setTaxControlStatus(TaxControlStatus taxControlStatus) {
        this.taxControlStatus = taxControlStatus == null ? null : taxControlStatus.getId();
    }

    public String getProcessTransition() {
        return processTransition;
    }

    /**
     * Storing a value here is what makes the listener run that transition on the next save. The
     * value is not checked against known transitions at this point.
     */
    public void setProcessTransition(String processTransition) {
        this.processTransition = processTransition;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public Employee getInitiator() {
        return initiator;
    }

    public void setInitiator(Employee initiator) {
        this.initiator = initiator;
    }

    public Contractor getContractor() {
        return contractor;
    }

    public void setContractor(Contractor contractor) {
        this.contractor = contractor;
    }

    public Contractor getSupplier() {
        return supplier;
    }

    public void setSupplier(Contractor supplier) {
        this.supplier = supplier;
    }

    public Contractor getRecipient() {
        return recipient;
    }

    public void setRecipient(Contractor recipient) {
        this.recipient = recipient;
    }

    public Contractor getCustom() {
        return custom;
    }

    public void setCustom(Contractor custom) {
        this.custom = custom;
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getMainDocumentNum() {
        return mainDocumentNum;
    }

    public void setMainDocumentNum(String mainDocumentNum) {
        this.mainDocumentNum = mainDocumentNum;
    }

    public String getPo() {
        return po;
    }

    public void setPo(String po) {
        this.po = po;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public String getUnk() {
        return unk;
    }

    public void setUnk(String unk) {
        this.unk = unk;
    }

    public String getSapContract() {
        return sapContract;
    }

    public void setSapContract(String sapContract) {
        this.sapContract = sapContract;
    }

    public Boolean getMainContract() {
        return mainContract;
    }

    public void setMainContract(Boolean mainContract) {
        this.mainContract = mainContract;
    }

    public String getDiadocLink() {
        return diadocLink;
    }

    public void setDiadocLink(String diadocLink) {
        this.diadocLink = diadocLink;
    }

    public String getRfa() {
        return rfa;
    }

    public void setRfa(String rfa) {
        this.rfa = rfa;
    }

    public Boolean getHasSAP() {
        return hasSAP;
    }

    public void setHasSAP(Boolean hasSAP) {
        this.hasSAP = hasSAP;
    }

    public DocPackageModel getParentPackage() {
        return parentPackage;
    }

    public void setParentPackage(DocPackageModel parentPackage) {
        this.parentPackage = parentPackage;
    }

    public List<PackageAttachment> getAttachments() {
        return attachments;
    }

    /**
     * Stores the given list as it is. Passing null gives up the empty starting list that loaders
     * clear and add to.
     */
    public void setAttachments(List<PackageAttachment> attachments) {
        this.attachments = attachments;
    }

    public List<DocPackageAttributeValue> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<DocPackageAttributeValue> attributes) {
        this.attributes = attributes;
    }

    public List<Signatory> getSignatories() {
        return signatories;
    }

    public void setSignatories(List<Signatory> signatories) {
        this.signatories = signatories;
    }

    public List<SapDocument> getSapDocs() {
        return sapDocs;
    }

    /**
     * Does not touch hasSAP; the listener brings the flag in line on save.
     */
    public void setSapDocs(List<SapDocument> sapDocs) {
        this.sapDocs = sapDocs;
    }

    public List<RelatedAttachmentRelation> getRelatedAttachments() {
        return relatedAttachments;
    }

    public void setRelatedAttachments(List<RelatedAttachmentRelation> relatedAttachments) {
        this.relatedAttachments = relatedAttachments;
    }

    public List<DocPackageStatusRecord> getStatusHistory() {
        return statusHistory;
    }

    public void setStatusHistory(List<DocPackageStatusRecord> statusHistory) {
        this.statusHistory = statusHistory;
    }

    public List<PackageRelation> getDirectLinks() {
        return directLinks;
    }

    public void setDirectLinks(List<PackageRelation> directLinks) {
        this.directLinks = directLinks;
    }

    public List<PackageRelation> getInverseLinks() {
        return inverseLinks;
    }

    public void setInverseLinks(List<PackageRelation> inverseLinks) {
        this.inverseLinks = inverseLinks;
    }

    public List<FixedAsset> getSapAsset() {
        return sapAsset;
    }

    public void setSapAsset(List<FixedAsset> sapAsset) {
        this.sapAsset = sapAsset;
    }
}
