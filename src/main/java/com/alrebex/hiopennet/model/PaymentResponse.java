/*
 * Server reply whose "data" JSON object Gson maps to LogList; getData returns null when the key is
 * absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.LogList;

public class PaymentResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private LogList data = null;

    public LogList getData() {
        return data;
    }
}
