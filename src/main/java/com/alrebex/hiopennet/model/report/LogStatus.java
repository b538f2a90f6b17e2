/*
 * One step in a ContractLog's status list: a name, a time string, an isCompleted flag and three
 * colour strings for a dot and the lines above and below it. All six values stay as raw strings
 * from Gson, so the colours and the flag need converting before use.
 */
package com.alrebex.hiopennet.model.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogStatus {
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Time")
    @Expose
    private String time;
    @SerializedName("isCompleted")
    @Expose
    private String isCompleted;
    @SerializedName("dotColor")
    @Expose
    private String dotColor;
    @SerializedName("lineTopColor")
    @Expose
    private String lineTopColor;
    @SerializedName("lineBottomColor")
    @Expose
    private String lineBottomColor;

    public String getIsCompleted() {
        return isCompleted;
    }

    public String getDotColor() {
        return dotColor;
    }

    public String getLineTopColor() {
        return lineTopColor;
    }

    public String getLineBottomColor() {
        return lineBottomColor;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
