/*
 * Request body for one channel's schedule, keyed by Date, hour, limithour, start and channelId.
 * The constructor stores each string as given, and a null value stays null, which Gson leaves out
 * of the JSON by default.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChannelScheduleRequest {
    @SerializedName("Date")
    @Expose
    private String date;
    @SerializedName("hour")
    @Expose
    private String hour;
    @SerializedName("limithour")
    @Expose
    private String limitHour;
    @SerializedName("start")
    @Expose
    private String start;
    @SerializedName("channelId")
    @Expose
    private String channelId;

    /**
     * Parameter order matches field order: date, hour, limitHour, start, channelId.
     */
    public ChannelScheduleRequest(String date, String hour, String limitHour, String start, String channelId) {
        this.date = date;
        this.hour = hour;
        this.limitHour = limitHour;
        this.start = start;
        this.channelId = channelId;
    }

}
