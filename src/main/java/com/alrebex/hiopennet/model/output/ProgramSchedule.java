/*
 * Programme entry used by Channel: a time, a name and an "isRun" flag, all plain strings from
 * Gson, readable only through getters.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProgramSchedule {
    @SerializedName("programTime")
    @Expose
    private String programTime;
    @SerializedName("programName")
    @Expose
    private String programName;
    @SerializedName("isRun")
    @Expose
    private String isRun;

    public String getIsRun() {
        return isRun;
    }

    public String getProgramTime() {
        return programTime;
    }

    public String getProgramName() {
        return programName;
    }
}
