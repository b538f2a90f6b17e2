/*
 * Wraps the "logs" array of a reply as an ArrayList of Notification; the list is null when "logs"
 * is absent.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationList {
    @SerializedName("logs")
    @Expose
    private ArrayList<Notification> logs;

    public ArrayList<Notification> getLogs() {
        return logs;
    }
}
