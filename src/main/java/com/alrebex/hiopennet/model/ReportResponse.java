/*
 * Server reply whose "data" JSON object Gson maps to NewCountInfo; getData returns null when the
 * key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.NewCountInfo;

public class ReportResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private NewCountInfo data = null;

    public NewCountInfo getData() {
        return data;
    }
}
