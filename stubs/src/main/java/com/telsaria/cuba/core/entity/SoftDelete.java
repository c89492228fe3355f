/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

import java.util.Date;

/** An entity that is marked deleted instead of removed. */
public interface SoftDelete {
    boolean isDeleted();

    Date getDeleteTs();

    void setDeleteTs(Date deleteTs);

    String getDeletedBy();

    void setDeletedBy(String deletedBy);
}
