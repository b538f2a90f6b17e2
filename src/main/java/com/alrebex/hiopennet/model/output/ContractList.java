/*
 * Extends BaseResponse with a "data" array of WelcomeMessage items, exposed as welcomes; the array
 * is null when "data" is absent.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.BaseResponse;

public class ContractList extends BaseResponse {
    @SerializedName("data")
    @Expose
    private WelcomeMessage[] welcomes;

    public WelcomeMessage[] getWelcomes() {
        return welcomes;
    }
}
