/*
 * Carries the modem section of the account summary: support flags, status, IP address, Wi-Fi name
 * and status, connected device count, and a nested ModemMessages block. Every value is kept as the
 * raw JSON string, so even the device count must be parsed by the caller. Any absent key leaves
 * its field null.
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModemInfo {
    @Expose
    @SerializedName("IsSupportWifi")
    private String supportWifi;
    /**
     * The JSON keys IsModemSuportDevicesConnected here and IpAdress below are matched character
     * for character. The fields are spelled differently, so only the annotation strings must keep
     * the JSON form, or these values are never read.
     */
    @Expose
    @SerializedName("IsModemSuportDevicesConnected")
    private String modemSupportsDevicesConnected;
    @Expose
    @SerializedName("ModemStatus")
    private String modemStatus;
    @Expose
    @SerializedName("IpAdress")
    private String ipAddress;
    @Expose
    @SerializedName("WifiName")
    private String wifiName;
    @Expose
    @SerializedName("WifiStatus")
    private String wifiStatus;
    /**
     * Held as a String, so a value like "3" needs Integer.parseInt before it can be used in
     * arithmetic. A null or non-numeric value would make that parse throw.
     */
    @Expose
    @SerializedName("NumberOfConnectedDevices")
    private String numberOfConnectedDevices;
    @Expose
    @SerializedName("messages")
    private ModemMessages messages;

    // Getters và Setters cho message
    public ModemMessages getMessages() {
        return messages;
    }
    public void setMessages(ModemMessages messages) {
        this.messages = messages;
    }

    public String getSupportWifi() {
        return supportWifi;
    }

    public void setSupportWifi(String supportWifi) {
        this.supportWifi = supportWifi;
    }

    public String getModemSupportsDevicesConnected() {
        return modemSupportsDevicesConnected;
    }

    public void setModemSupportsDevicesConnected(String modemSupportsDevicesConnected) {
        this.modemSupportsDevicesConnected = modemSupportsDevicesConnected;
    }

    public String getModemStatus() {
        return modemStatus;
    }

    public void setModemStatus(String modemStatus) {
        this.modemStatus = modemStatus;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiStatus() {
        return wifiStatus;
    }

    public void setWifiStatus(String wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    public String getNumberOfConnectedDevices() {
        return numberOfConnectedDevices;
    }

    public void setNumberOfConnectedDevices(String numberOfConnectedDevices) {
        this.numberOfConnectedDevices = numberOfConnectedDevices;
    }

}
