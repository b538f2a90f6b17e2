/*
 * Describes one device as Gson reads it from JSON, keeping host name, MAC address, IP address and
 * type as unparsed text; NetworkDevices holds lists of these.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @Expose
    @SerializedName(value = "HostName")
    private String hostName;
    @Expose
    @SerializedName(value = "MacAddress")
    private String macAddress;
    /**
     * Gson maps this field by the annotation value, not by the field name, so the key string must
     * stay exactly as written.
     */
    @Expose
    @SerializedName(value = "IpAdress")
    private String ipAddress;
    @Expose
    @SerializedName(value = "Type")
    private String type;


    public String getHostName() {
        return hostName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getType() {
        return type;
    }
}
