/*
 * Groups a device report into two flag strings and three nested objects, ModemInfo, WifiSettings
 * and NetworkDevices, each parsed by Gson from its own key. A nested object is null when its key
 * is missing, so callers need a null check before reaching into it.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceStatus {
    @SerializedName("IsSupportWifi")
    @Expose
    private String isSupportWifi;
    @SerializedName("IsModemSuportDevicesConnected")
    @Expose
    private String isModemSupportDevicesConnected;
    @SerializedName("ModemInfo")
    @Expose
    private ModemInfo modemInfo;
    @SerializedName("Wifi")
    @Expose
    private WifiSettings wifi;

    @SerializedName("DevicesConnected")
    @Expose
    private NetworkDevices devicesConnected;

    public String getIsSupportWifi() {
        return isSupportWifi;
    }

    public String getIsModemSupportDevicesConnected() {
        return isModemSupportDevicesConnected;
    }

    public ModemInfo getModemInfo() {
        return modemInfo;
    }

    public WifiSettings getWifi() {
        return wifi;
    }

    public NetworkDevices getDevicesConnected() {
        return devicesConnected;
    }
}
