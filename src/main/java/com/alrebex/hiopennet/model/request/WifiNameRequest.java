package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body with the contract id and the new wifi name.
 */
public class WifiNameRequest {
    @SerializedName("contractId")
    @Expose
    private String contractId;
    @SerializedName("wifiName")
    @Expose
    private String wifiName;

    /**
     * Instantiates a new wifi name request.
     *
     * @param contractId the contractId
     * @param wifiName   the wifiName
     */
    public WifiNameRequest(String contractId, String wifiName) {
        // Both values go into the JSON as given, with no checks on them.
        this.contractId = contractId;
        this.wifiName = wifiName;
    }

}
