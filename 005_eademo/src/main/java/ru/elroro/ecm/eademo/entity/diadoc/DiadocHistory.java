/*
 * Persistent entity storing a box id, a last event id and an update time, mapped to table
 * EADEMO_DIADOC_HISTORY with an index on BOX_ID.
 */
package ru.elroro.ecm.eademo.entity.diadoc;

import com.telsaria.cuba.core.entity.BaseUuidEntity;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Table(name = "EADEMO_DIADOC_HISTORY", indexes = {
        @Index(name = "IDX_EADEMO_DIADOC_HISTORY_BOX_ID", columnList = "BOX_ID")
})
@Entity(name = "eademo_DiadocHistory")
public class DiadocHistory extends BaseUuidEntity {

    private static final long serialVersionUID = 5691687063281599197L;

    @Column(name = "UPDATE_DATE")
    protected LocalDateTime updateDate;

    // The unique constraint allows at most one row per box id, and since the column is nullable,
    // no value is required.
    @Column(name = "BOX_ID", unique = true)
    protected String boxId;

    // The value is required both by bean validation and by the schema, limited to 50 characters,
    // and unique, so no two rows can hold the same event id.
    @NotNull
    @Column(name = "LAST_EVENT_ID", nullable = false, unique = true, length = 50)
    protected String lastEventId;

    public LocalDateTime getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(LocalDateTime updateDate) {
        this.updateDate = updateDate;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getLastEventId() {
        return lastEventId;
    }

    public void setLastEventId(String lastEventId) {
        this.lastEventId = lastEventId;
    }


}
