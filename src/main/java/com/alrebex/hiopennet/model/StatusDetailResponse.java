/*
 * Server reply whose "data" JSON object Gson maps to DeviceStatus; getData returns null when the
 * key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.DeviceStatus;

public class StatusDetailResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private DeviceStatus data = null;

    public DeviceStatus getData() {
        return data;
    }

}
