/*
 * Request body that sends one contract identifier under the JSON key contractId, unchanged from
 * the constructor.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractLookupRequest {
    @SerializedName("contractId")
    @Expose
    private String contractId;

    public ContractLookupRequest(String contractId) {
        this.contractId = contractId;
    }

}
