/*
 * Response envelope that adds a data object to BaseResponse; the contractBillingList inside that
 * object holds the bill entries for a contract.
 */
package com.alrebex.hiopennet.model.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.BaseResponse;

public class BillingListResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private ContractBillingData data;

    public ContractBillingData getData() {
        return data;
    }
}
