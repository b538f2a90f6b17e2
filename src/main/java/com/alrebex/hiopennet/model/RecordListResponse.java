/*
 * Server reply whose "data" JSON array Gson maps to an ArrayList of EventInfo; getData returns
 * null when the key is absent.
 */
package com.alrebex.hiopennet.model;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.EventInfo;

public class RecordListResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private ArrayList<EventInfo> data = null;

    public ArrayList<EventInfo> getData() {
        return data;
    }
}
