/*
 * Server reply whose "data" JSON object Gson maps to PermissionSettings; getData returns null when
 * the key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.PermissionSettings;

public class OrderResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private PermissionSettings data = null;

    public PermissionSettings getData() {
        return data;
    }
}
