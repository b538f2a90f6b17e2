/*
 * Server reply whose "data" JSON object Gson maps to EmployeeSettings; getData returns null when
 * the key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.EmployeeSettings;

public class DetailInfoResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private EmployeeSettings data = null;

    public EmployeeSettings getData() {
        return data;
    }
}
