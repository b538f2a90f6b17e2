/*
 * Gson target for a server reply whose "data" object becomes a LinkInfo, next to the status fields
 * inherited from BaseResponse.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.LinkInfo;

public class AccountResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private LinkInfo data = null;

    public LinkInfo getData() {
        return data;
    }
}
