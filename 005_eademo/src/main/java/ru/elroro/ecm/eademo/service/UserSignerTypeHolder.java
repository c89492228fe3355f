package ru.elroro.ecm.eademo.service;

import java.util.Set;
import java.util.UUID;

/**
 * Result of getUserSignerTypesForPackage: either full access to every signer type or a set of
 * allowed ones.
 */
public class UserSignerTypeHolder {

    /* Флаг, что пользователь может добавить в любой тип подписанта. Нужно на UI, чтобы показывать в lookup весь список заказчиков*/
    private boolean allTypes = false;

    /**
     * Ids of the signer types the employee belongs to; holds the set that is passed in, not a
     * copy.
     */
    private Set<UUID> signerTypeIds;

    /**
     * The set is stored as given, so later changes to it by the caller show up here.
     */
    public UserSignerTypeHolder(boolean allTypes, Set<UUID> signerTypeIds) {
        this.allTypes = allTypes;
        this.signerTypeIds = signerTypeIds;
    }

    public boolean isAllTypes() {
        return allTypes;
    }

    public void setAllTypes(boolean allTypes) {
        this.allTypes = allTypes;
    }

    public Set<UUID> getSignerTypeIds() {
        return signerTypeIds;
    }

    public void setSignerTypeIds(Set<UUID> signerTypeIds) {
        this.signerTypeIds = signerTypeIds;
    }
}
