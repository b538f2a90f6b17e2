/*
 * Wraps the bill entries Gson reads from contractBillingList; the array is null when the JSON
 * lacks that key.
 */
package com.alrebex.hiopennet.model.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractBillingData {
    @Expose
    @SerializedName("contractBillingList")
    private BillEntry[] contractBillingList;

    public BillEntry[] getContractBillingList() {
        return contractBillingList;
    }
}
