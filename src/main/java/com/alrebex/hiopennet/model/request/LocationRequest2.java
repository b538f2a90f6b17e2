/*
 * Request body with only latitude and longitude, both strings, written under keys of the same
 * names and set in constructor order.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationRequest2 {
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;

    public LocationRequest2(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
