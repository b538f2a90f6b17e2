/*
 * Wraps the "trafficList" array of TrafficUsage records; Gson leaves it null if the key is absent.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrafficListResponse {
    @SerializedName("trafficList")
    @Expose
    private TrafficUsage[] trafficList;

    public TrafficUsage[] getTrafficList() {
        return trafficList;
    }
}
