/*
 * Server reply whose "data" JSON object Gson maps to ProfileResponse; getData returns null when
 * the key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.ProfileResponse;

public class MessageResponse extends BaseResponse{

    @Expose
    @SerializedName("data")
    private ProfileResponse data = null;

    public ProfileResponse getData() {
        return data;
    }
}
