/*
 * Gson request body with a list of document-flow lookups, each wrapping one DocumentId, written
 * under the keys Requests and DocumentId.
 */
package ru.elroro.ecm.eademo.service.diadoc;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class DocFlowsRequest {

    /**
     * Starts empty so callers can add lookups without creating the list.
     */
    @SerializedName("Requests")
    private List<GetDocflowRequest> requests = new ArrayList<>();

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class GetDocflowRequest {
        @SerializedName("DocumentId")
        private DocumentId documentId;
    }
}
