/*
 * Parses a reply whose data object holds a contract count and a contract list, with the common
 * reply fields inherited from BaseResponse; data is null when absent.
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.BaseResponse;

public class ContractResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private DataNumberOfContract data;

    public DataNumberOfContract getData() { return data; }
}
