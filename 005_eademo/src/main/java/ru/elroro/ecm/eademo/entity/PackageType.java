/*
 * Persistent entity describing a package type: its required name and code, the operation and
 * attachment types it allows, its default attachment types, the relation options and signer
 * relations that point back to it, and attribute options kept as JSON text. The plain accessors
 * only get and set fields. getAttributeOptions and setAttributeOptions convert between the
 * attributesJson string and a list of AttributeOption with Gson on every call, so the string is
 * the only stored form.
 */
package ru.elroro.ecm.eademo.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsaria.chile.core.annotations.Composition;
import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;

import java.lang.reflect.Type;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import ru.elroro.ecm.eademo.entity.beans.AttributeOption;

@NamePattern("%s|name")
@Table(name = "EADEMO_PACKAGE_TYPE")
@Entity(name = "eademo_PackageType")
public class PackageType extends StandardEntity {
    private static final long serialVersionUID = 8404094859900902598L;

    @NotNull
    @Column(name = "NAME", nullable = false)
    protected String name;

    /**
     * JPA keeps this relation in a separate link table, one row per pair of PACKAGE_TYPE_ID and
     * OPERATION_TYPE_ID.
     */
    @JoinTable(name = "EADEMO_PACKAGE_TYPE_OPERATION_TYPE_LINK",
            joinColumns = @JoinColumn(name = "PACKAGE_TYPE_ID"),
            inverseJoinColumns = @JoinColumn(name = "OPERATION_TYPE_ID"))
    @OnDeleteInverse(DeletePolicy.DENY)
    @OnDelete(DeletePolicy.UNLINK)
    @ManyToMany
    protected List<OperationType> allowedOperationTypes;

    /**
     * Uses a different link table than defaultAttachmentTypes, so one attachment type can be in
     * either list, both, or neither.
     */
    @JoinTable(name = "EADEMO_PACKAGE_TYPE_ALLOWED_ATTACHMENT_TYPE_LINK",
            joinColumns = @JoinColumn(name = "PACKAGE_TYPE_ID"),
            inverseJoinColumns = @JoinColumn(name = "ATTACHMENT_TYPE_ID"))
    @OnDeleteInverse(DeletePolicy.DENY)
    @OnDelete(DeletePolicy.UNLINK)
    @ManyToMany
    protected List<AttachmentType> allowedAttachmentTypes;

    /**
     * The child's packageType field owns this relation, so this list is the inverse side. Adding a
     * child here without setting its packageType does not store the link.
     */
    @Composition
    @OnDelete(DeletePolicy.CASCADE)
    @OneToMany(mappedBy = "packageType")
    protected List<RelationOption> relationOptions;

    // Attribute options serialized as JSON
    @Lob
    @Column(name = "ATTRIBTES_JSON")
    protected String attributesJson;

    @NotNull
    @Column(name = "CODE", nullable = false)
    protected String code;

    /**
     * Same pair of columns as allowedAttachmentTypes, but in its own link table, so the two lists
     * are stored separately.
     */
    @JoinTable(name = "EADEMO_PACKAGE_TYPE_ATTACHMENT_TYPE_LINK",
            joinColumns = @JoinColumn(name = "PACKAGE_TYPE_ID"),
            inverseJoinColumns = @JoinColumn(name = "ATTACHMENT_TYPE_ID"))
    @OnDeleteInverse(DeletePolicy.DENY)
    @OnDelete(DeletePolicy.UNLINK)
    @ManyToMany
    protected List<AttachmentType> defaultAttachmentTypes;

    /**
     * Inverse side like relationOptions: each SignerRelation's packageType field holds the foreign
     * key.
     */
    @OneToMany(mappedBy = "packageType")
    @Composition
    @OnDelete(DeletePolicy.CASCADE)
    protected List<SignerRelation> defaultSignerTypes;

    public List<AttachmentType> getAllowedAttachmentTypes() {
        return allowedAttachmentTypes;
    }

    public void setAllowedAttachmentTypes(List<AttachmentType> allowedAttachmentTypes) {
        this.allowedAttachmentTypes = allowedAttachmentTypes;
    }

    public List<OperationType> getAllowedOperationTypes() {
        return allowedOperationTypes;
    }

    public void setAllowedOperationTypes(List<OperationType> allowedOperationTypes) {
        this.allowedOperationTypes = allowedOperationTypes;
    }

    public void setDefaultSignerTypes(List<SignerRelation> defaultSignerTypes) {
        this.defaultSignerTypes = defaultSignerTypes;
    }

    public List<SignerRelation> getDefaultSignerTypes() {
        return defaultSignerTypes;
    }

    public List<RelationOption> getRelationOptions() {
        return relationOptions;
    }

    public void setRelationOptions(List<RelationOption> relationOptions) {
        this.relationOptions = relationOptions;
    }

    public String getAttributesJson() {
        return attributesJson;
    }

    public void setAttributesJson(String attributesJson) {
        this.attributesJson = attributesJson;
    }

    public List<AttachmentType> getDefaultAttachmentTypes() {
        return defaultAttachmentTypes;
    }

    public void setDefaultAttachmentTypes(List<AttachmentType> defaultAttachmentTypes) {
        this.defaultAttachmentTypes = defaultAttachmentTypes;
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

    /**
     * Returns null, not an empty list, when nothing is stored; stored "[]" gives an empty list.
     * Each call parses a new list, so edits to it are lost unless passed back to
     * setAttributeOptions.
     */
    public List<AttributeOption> getAttributeOptions() {
        if (getAttributesJson() == null)
            return null;
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // AttributeOption objects instead of generic maps.
        Type itemsListType = new TypeToken<List<AttributeOption>>() {}.getType();
        Gson gson = new Gson();
        return gson.fromJson(getAttributesJson(), itemsListType);
    }

    /**
     * A null argument is written as the text "null", not as a null column. Reading that back with
     * fromJson again gives null.
     */
    public void setAttributeOptions(List<AttributeOption> result) {
        Gson gson = new Gson();
        setAttributesJson(gson.toJson(result));
    }
}
