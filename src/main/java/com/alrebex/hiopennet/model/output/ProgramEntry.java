/*
 * One programme row inside ChannelSchedule: name, start time and finish time as strings, plus an
 * isSearched flag.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProgramEntry {
    @SerializedName("programName")
    @Expose
    private String programName;
    @SerializedName("StartTime")
    @Expose
    private String startTime;
    @SerializedName("isSearched")
    @Expose
    private String isSearched;
    @SerializedName("FinishTime")
    @Expose
    private String finishTime;

    public String getIsSearched() {
        return isSearched;
    }

    /**
     * The only setter in the class, so isSearched is the one value callers can overwrite after
     * parsing; any string, null included, is stored.
     */
    public void setIsSearched(String isSearched) {
        this.isSearched = isSearched;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getProgramName() {
        return programName;
    }
}
