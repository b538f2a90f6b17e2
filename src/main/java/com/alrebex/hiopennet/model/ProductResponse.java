/*
 * Server reply whose "data" JSON object Gson maps to SessionInfo; getData returns null when the
 * key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.SessionInfo;

public class ProductResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private SessionInfo data = null;

    public SessionInfo getData() {
        return data;
    }
}
