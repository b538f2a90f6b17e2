/*
 * Request body sending one state or province id under the key StateProvinceId, which starts with a
 * capital letter.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StateProvinceRequest {
    @SerializedName("StateProvinceId")
    @Expose
    private String stateProvinceId;

    public StateProvinceRequest(String stateProvinceId) {
        this.stateProvinceId = stateProvinceId;
    }

}
