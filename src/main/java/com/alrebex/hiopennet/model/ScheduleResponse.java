/*
 * Server reply whose "data" JSON object Gson maps to NotificationList; getData returns null when
 * the key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.NotificationList;

public class ScheduleResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private NotificationList data = null;

    public NotificationList getData() {
        return data;
    }
}
