/*
 * Server reply whose "data" JSON object Gson maps to ServiceContacts; getData returns null when
 * the key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.ServiceContacts;

public class ConfigResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private ServiceContacts data = null;

    public ServiceContacts getData() {
        return data;
    }
}
