/*
 * Carries a contract's latitude and longitude as read by Gson, along with whatever fields
 * BaseResponse declares, since Gson also fills inherited fields.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.BaseResponse;

public class ContractLocation extends BaseResponse {
    @Expose
    @SerializedName(value = "LatitudeContract")
    private String latitudeContract;
    @Expose
    @SerializedName(value = "LongitudeContract")
    private String longitudeContract;

    /**
     * Coordinates are kept as text, so callers must parse them into numbers themselves.
     */
    public String getLongitudeContract() {
        return longitudeContract;
    }

    public String getLatitudeContract() {
        return latitudeContract;
    }
}
