/*
 * Adds one int count, read from the "newCount" key, to the fields of BaseResponse; a missing key
 * leaves it 0.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.BaseResponse;

public class NewCountInfo extends BaseResponse {
    @Expose
    @SerializedName(value = "newCount")
    private int newCount;

    public int getNewCount() {
        return newCount;
    }
}
