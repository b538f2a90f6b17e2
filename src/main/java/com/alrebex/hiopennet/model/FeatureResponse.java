/*
 * Server reply whose "data" JSON object Gson maps to InsertResult; getData returns null when the
 * key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.InsertResult;

public class FeatureResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private InsertResult data = null;

    public InsertResult getData() {
        return data;
    }
}
