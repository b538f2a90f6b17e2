/*
 * Server reply whose "data" JSON object Gson maps to OfficeLocationResult; getData returns null
 * when the key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.OfficeLocationResult;

public class LocationResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private OfficeLocationResult data = null;

    public OfficeLocationResult getData() {
        return data;
    }
}
