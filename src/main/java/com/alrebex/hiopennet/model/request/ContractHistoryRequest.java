/*
 * Request body with one contractId string, passed in through the constructor and sent under that
 * key.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractHistoryRequest {
    @SerializedName("contractId")
    @Expose
    private String contractId;

    public ContractHistoryRequest(String contractId) {
        this.contractId = contractId;
    }

}
