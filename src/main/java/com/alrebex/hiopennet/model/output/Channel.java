/*
 * Describes one channel as Gson reads it: a logo, a name, a list of ProgramSchedule entries and an
 * integer read from "PositionProgramPlay".
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Channel {
    @SerializedName("LogoUrl")
    @Expose
    private String logoUrl;
    @SerializedName("channelName")
    @Expose
    private String channelName;

    /**
     * Gson leaves this at 0 when the key is missing, so a sent 0 cannot be told apart from an
     * absent value.
     */
    @SerializedName("PositionProgramPlay")
    @Expose
    private int positionProgramPlay;

    @SerializedName("programs")
    @Expose
    private ArrayList<ProgramSchedule> programs;

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getChannelName() {
        return channelName;
    }

    public ArrayList<ProgramSchedule> getPrograms() {
        return programs;
    }

    public int getPositionProgramPlay() {
        return positionProgramPlay;
    }
}
