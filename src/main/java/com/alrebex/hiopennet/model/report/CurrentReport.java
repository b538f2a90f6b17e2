/*
 * Extends BaseResponse with a "data" object parsed as a single ContractLog, reached through
 * getContractLog.
 */
package com.alrebex.hiopennet.model.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.BaseResponse;

public class CurrentReport extends BaseResponse {
    @SerializedName("data")
    @Expose
    private ContractLog contractLog;

    public ContractLog getContractLog() {
        return contractLog;
    }
}
