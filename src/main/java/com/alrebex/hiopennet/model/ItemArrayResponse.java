/*
 * Server reply whose "data" JSON array Gson maps to Contact[]; getData returns null when the key
 * is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.Contact;

public class ItemArrayResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private Contact[] data;

    public Contact[] getData() {
        return data;
    }
}
