/*
 * Request body pairing a district id with a latitude and longitude; the coordinates are strings,
 * so whatever number format the caller builds is sent unchanged.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DistrictLocationRequest {
    @SerializedName("districtId")
    @Expose
    private String districtId;
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;

    public DistrictLocationRequest(String districtId, String latitude, String longitude) {
        this.districtId = districtId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
