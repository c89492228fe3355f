/*
 * Persists a document package model and its attached entities through the given EntityManager,
 * then the model itself, and returns a running count. The count starts at 1 for the model and adds
 * one for each attachment file, signatory, inverse link, direct link and SAP document persisted.
 */
package ru.elroro.ecm.eademo.utils;

import com.telsaria.cuba.core.EntityManager;

import ru.elroro.ecm.eademo.entity.DocPackageModel;

public class PackageUtils {

    /**
     * Attachments must be non-null, unlike the other collections. Attachments add nothing to the
     * count; only their files do. Example: two attachments, one with a file, and three signatories
     * give 1 + 1 + 3 = 5.
     */
    public static int persistDocModel(DocPackageModel docPackageModel, EntityManager em) {
        IntHolder holder = new IntHolder(1);
        docPackageModel.getAttachments().forEach(attachment -> {
            em.persist(attachment);
            if (attachment.getFile() != null) {
                em.persist(attachment.getFile());
                holder.addValue(1);
            }
        });
        if (docPackageModel.getSignatories() != null) {
            docPackageModel.getSignatories().forEach(s -> {
                em.persist(s);
                holder.addValue(1);
            });
        }
        if (docPackageModel.getInverseLinks() != null) {
            docPackageModel.getInverseLinks().forEach(s -> {
                em.persist(s);
                holder.addValue(1);
            });
        }
        if (docPackageModel.getDirectLinks() != null) {
            docPackageModel.getDirectLinks().forEach(s -> {
                em.persist(s);
                holder.addValue(1);
            });
        }
        if (docPackageModel.getSapDocs() != null) {
            docPackageModel.getSapDocs().forEach(sap -> {
                em.persist(sap);
                holder.addValue(1);
            });
        }
        em.persist(docPackageModel);
        return holder.getValue();
    }

    /**
     * A mutable holder lets the lambdas add to the count, since they cannot assign a local int.
     */
    private static final class IntHolder {
        private int value;

        private IntHolder(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }

        private void addValue(int value) {
            this.value += value;
        }

    }
}
