/*
 * Parses a contract list reply, with the shared reply fields inherited from BaseResponse and the
 * data array becoming ContractItem2 entries (null if the key is absent).
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.BaseResponse;

public class ContractListResponse extends BaseResponse{
    @Expose
    @SerializedName("data")
    private ContractItem2[] data;

    public ContractItem2[] getData() { return data; }
}
