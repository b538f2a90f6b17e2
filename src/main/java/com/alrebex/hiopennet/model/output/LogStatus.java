/*
 * Holds one status step of a log entry as read by Gson: its name, its time, its selected and
 * completed flags, and three color strings named for a dot and its top and bottom lines, all kept
 * as text.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogStatus {
    @Expose
    @SerializedName(value = "Name")
    private String name;
    @Expose
    @SerializedName(value = "isSelected")
    private String isSelected;
    @Expose
    @SerializedName(value = "Time")
    private String time;
    @Expose
    @SerializedName(value = "isCompleted")
    private String isCompleted;
    @Expose
    @SerializedName(value = "dotColor")
    private String dotColor;
    @Expose
    @SerializedName(value = "lineTopColor")
    private String lineTopColor;
    @Expose
    @SerializedName(value = "lineBottomColor")
    private String lineBottomColor;

    public String label;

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

    public String getIsSelected() {
        return isSelected;
    }

    public String getTime() {
        return time;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
