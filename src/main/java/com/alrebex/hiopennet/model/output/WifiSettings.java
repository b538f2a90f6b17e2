/*
 * Wi-Fi name and enabled flag as strings, nested under "Wifi" in DeviceStatus; the flag is not
 * converted to a boolean.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WifiSettings {
    @SerializedName("WifiName")
    @Expose
    private String wifiName;
    @SerializedName("IsEnable")
    @Expose
    private String isEnable;

    public String getWifiName() {
        return wifiName;
    }

    public String getIsEnable() {
        return isEnable;
    }
}
