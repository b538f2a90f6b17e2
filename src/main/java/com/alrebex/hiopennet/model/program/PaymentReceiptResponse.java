/*
 * Response envelope extending BaseResponse; Gson maps its data key onto a Channel object from the
 * output model package.
 */
package com.alrebex.hiopennet.model.program;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.BaseResponse;
import com.alrebex.hiopennet.model.output.Channel;

public class PaymentReceiptResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private Channel data;

    public Channel getData() {
        return data;
    }
}
