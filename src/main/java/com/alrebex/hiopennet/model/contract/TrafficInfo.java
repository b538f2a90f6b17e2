/*
 * Maps the traffic section of the account summary, whose JSON keys all carry a New prefix that the
 * field names drop. The id, time and text are each stored as raw strings, and the time is not
 * parsed into a date here. Any missing key leaves its field null.
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrafficInfo {
    @Expose
    @SerializedName("NewTrafficId")
    private String trafficId;
    @Expose
    @SerializedName("NewTrafficTime")
    private String trafficTime;

    @Expose
    @SerializedName("NewTrafficString")
    private String trafficString;

    public String getTrafficId() {
        return trafficId;
    }

    public void setTrafficId(String trafficId) {
        this.trafficId = trafficId;
    }

    public String getTrafficTime() {
        return trafficTime;
    }

    public void setTrafficTime(String trafficTime) {
        this.trafficTime = trafficTime;
    }

    public String getTrafficString() {
        return trafficString;
    }

    public void setTrafficString(String trafficString) {
        this.trafficString = trafficString;
    }
}
