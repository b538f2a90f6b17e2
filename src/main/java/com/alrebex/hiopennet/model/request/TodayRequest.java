/*
 * Request body carrying a today string under the JSON key today.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TodayRequest {
    @SerializedName("today")
    @Expose
    private String today;

    public TodayRequest(String today) {
        this.today = today;
    }

}
