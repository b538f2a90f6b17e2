package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body with the contract id and the new wifi password.
 */
public class WifiPasswordRequest {
    @SerializedName("contractId")
    @Expose
    private String contractId;
    @SerializedName("wifiPassword")
    @Expose
    private String wifiPassword;

    /**
     * Instantiates a new wifi password request.
     *
     * @param contractId   the contractId
     * @param wifiPassword the wifiPassword
     */
    public WifiPasswordRequest(String contractId, String wifiPassword) {
        // Both values go into the JSON as given, with no checks on them.
        this.contractId = contractId;
        this.wifiPassword = wifiPassword;
    }

}
