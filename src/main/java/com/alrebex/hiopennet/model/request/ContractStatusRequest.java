/*
 * Request body with a single contract identifier, which Gson writes under the key contractId.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractStatusRequest {
    @SerializedName("contractId")
    @Expose
    private String contractId;

    public ContractStatusRequest(String contractId) {
        this.contractId = contractId;
    }

}
