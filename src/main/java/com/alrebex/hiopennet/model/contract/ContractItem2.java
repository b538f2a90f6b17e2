/*
 * Holds one entry of the contract list response and keeps only its ContractId; Gson ignores any
 * other keys in the entry.
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractItem2 {

    @Expose
    @SerializedName("ContractId")
    private String contractId;

    public String getContractId() {
        return contractId;
    }
}
