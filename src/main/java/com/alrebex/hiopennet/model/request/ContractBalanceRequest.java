/*
 * Request body that sends one contract identifier under the JSON key contractId, stored as given.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractBalanceRequest {
    @SerializedName("contractId")
    @Expose
    private String contractId;

    public ContractBalanceRequest(String contractId) {
        this.contractId = contractId;
    }

}
