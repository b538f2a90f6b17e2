/*
 * Server reply whose "data" JSON object Gson maps to ActiveStatus; getData returns null when the
 * key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.ActiveStatus;

public class ItemResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private ActiveStatus data;

    public ActiveStatus getData() {
        return data;
    }
}
