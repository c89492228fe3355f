package ru.elroro.ecm.eademo.service.diadoc;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Identifies one Diadoc document by its message and entity ids, in the JSON form the Diadoc API
 * takes, e.g. {"MessageId":"…","EntityId":"…"}.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
public class DocumentId {
    /**
     * Serialized under the key "MessageId".
     */
    @SerializedName("MessageId")
    private String messageId;
    /**
     * Serialized under the key "EntityId".
     */
    @SerializedName("EntityId")
    private String entityId;
}
