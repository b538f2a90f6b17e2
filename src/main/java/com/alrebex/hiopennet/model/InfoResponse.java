/*
 * Server reply whose "data" JSON object Gson maps to ContractLocation; getData returns null when
 * the key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.ContractLocation;

public class InfoResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private ContractLocation data = null;

    public ContractLocation getData() {
        return data;
    }
}
