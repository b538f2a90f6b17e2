/*
 * Request body that Gson writes with the keys Date, hour, limithour, start, limit and
 * currentChannel. Every value is passed and sent as a string, and the constructor does no checks.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChannelLimitRequest {
    /**
     * The JSON key is Date with a capital D, unlike the other keys here.
     */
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
    @SerializedName("limit")
    @Expose
    private String limit;
    @SerializedName("currentChannel")
    @Expose
    private String currentChannel;

    public ChannelLimitRequest(String date, String hour, String limitHour, String start, String limit, String currentChannel) {
        this.date = date;
        this.hour = hour;
        this.limitHour = limitHour;
        this.start = start;
        this.limit = limit;
        this.currentChannel = currentChannel;
    }

}
