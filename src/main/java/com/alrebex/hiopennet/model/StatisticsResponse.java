/*
 * Server reply whose "data" JSON object Gson maps to Notification; getData returns null when the
 * key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.Notification;

public class StatisticsResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private Notification data = null;

    public Notification getData() {
        return data;
    }
}
