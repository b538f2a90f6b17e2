/*
 * Top-level reply whose "Programs" key becomes a list of ChannelSchedule, each carrying its own
 * ProgramEntry list.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProgramListResponse {
    @SerializedName("Programs")
    @Expose
    private ArrayList<ChannelSchedule> programs;

    public ArrayList<ChannelSchedule> getPrograms() {
        return programs;
    }
}
