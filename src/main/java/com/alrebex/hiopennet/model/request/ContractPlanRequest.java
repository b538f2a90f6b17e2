/*
 * Request body holding one contractId string, set in the constructor and serialized under that
 * key.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractPlanRequest {
    @SerializedName("contractId")
    @Expose
    private String contractId;

    public ContractPlanRequest(String contractId) {
        this.contractId = contractId;
    }

}
