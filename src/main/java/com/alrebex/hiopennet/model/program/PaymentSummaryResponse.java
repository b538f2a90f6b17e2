/*
 * Response envelope extending BaseResponse whose data key holds a ProgramListResponse, so that
 * nested response type is parsed from inside data.
 */
package com.alrebex.hiopennet.model.program;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.BaseResponse;
import com.alrebex.hiopennet.model.output.ProgramListResponse;

public class PaymentSummaryResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private ProgramListResponse data;

    public ProgramListResponse getData() {
        return data;
    }
}
