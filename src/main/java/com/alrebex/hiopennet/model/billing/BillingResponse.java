/*
 * Response envelope that adds to BaseResponse a data object of payment details, which Gson reads
 * from the JSON key data.
 */
package com.alrebex.hiopennet.model.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.BaseResponse;

public class BillingResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private PaymentData data;

    public PaymentData getData() {
        return data;
    }
}
