/*
 * Gson model of one channel's schedule: id, logo and name strings plus a list of ProgramEntry
 * rows; it is the element type of ProgramListResponse's list.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChannelSchedule {
    @SerializedName("channelID")
    @Expose
    private String channelId;
    @SerializedName("LogoUrl")
    @Expose
    private String logoUrl;
    @SerializedName("channelName")
    @Expose
    private String channelName;
    /**
     * Null rather than empty when "programs" is missing, and the getter returns the live list, so
     * edits made through it change this object.
     */
    @SerializedName("programs")
    @Expose
    private ArrayList<ProgramEntry> programs;

    public String getChannelId() {
        return channelId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getChannelName() {
        return channelName;
    }

    public ArrayList<ProgramEntry> getPrograms() {
        return programs;
    }
}
