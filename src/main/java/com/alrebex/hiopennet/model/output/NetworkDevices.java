/*
 * Groups the devices reported for a network into LAN and Wi-Fi lists of DeviceInfo, each with a
 * count field that Gson reads as text.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class NetworkDevices {
    /**
     * The counts are separate Strings, and nothing here checks them against the list sizes.
     */
    @Expose
    @SerializedName(value = "CountLan")
    private String countLan;
    @Expose
    @SerializedName(value = "CountWifi")
    private String countWifi;
    @Expose
    @SerializedName(value = "DevicesLan")
    private ArrayList<DeviceInfo> devicesLan;
    @Expose
    @SerializedName(value = "DevicesWifi")
    private ArrayList<DeviceInfo> devicesWifi;

    public String getCountLan() {
        return countLan;
    }

    public String getCountWifi() {
        return countWifi;
    }

    public ArrayList<DeviceInfo> getDevicesLan() {
        return devicesLan;
    }

    public ArrayList<DeviceInfo> getDevicesWifi() {
        return devicesWifi;
    }
}
