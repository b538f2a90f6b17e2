package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body that pairs a contract id with a code. Both are sent as strings.
 */
public class ContractCodeRequest {
    @SerializedName("contractId")
    @Expose
    private String contractId;
    @SerializedName("code")
    @Expose
    private String code;

    /**
     * Instantiates a new code request.
     *
     * @param contractId the contract id
     * @param code       the code
     */
    public ContractCodeRequest(String contractId, String code) {
        // The contract id comes first in the argument order.
        this.contractId = contractId;
        this.code = code;
    }

}
