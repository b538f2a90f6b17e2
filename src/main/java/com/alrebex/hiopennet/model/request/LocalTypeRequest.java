/*
 * Request body with a local type and a pay TV value; the field payTv is sent under the key payTV.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocalTypeRequest {
    @SerializedName("localType")
    @Expose
    private String localType;
    @SerializedName("payTV")
    @Expose
    private String payTv;

    public LocalTypeRequest(String localType, String payTv) {
        this.localType = localType;
        this.payTv = payTv;
    }

}
