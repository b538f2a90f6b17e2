package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Serializes as {"contractId": ...}.
 */
public class ContractCheckRequest {
    @SerializedName("contractId")
    @Expose
    private String contractId;

    /**
     * Instantiates a new contractId request.
     *
     * @param contractId the contractId
     */
    public ContractCheckRequest(String contractId) {
        this.contractId = contractId;
    }
}
