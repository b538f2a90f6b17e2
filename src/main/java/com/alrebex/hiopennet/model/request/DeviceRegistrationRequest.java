/*
 * Request body for registering a device: phone, device, device token, platform, device name and
 * install source. All are strings, each sent under its own JSON key.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationRequest {
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("device")
    @Expose
    private String device;
    @SerializedName("tokenDevice")
    @Expose
    private String tokenDevice;
    @SerializedName("platform")
    @Expose
    private String platform;
    @SerializedName("deviceName")
    @Expose
    private String deviceName;
    @SerializedName("installFrom")
    @Expose
    private String installFrom;

    /**
     * deviceName comes before platform here, the reverse of the field order; the assignments go by
     * name, so callers must follow this parameter order.
     */
    public DeviceRegistrationRequest(String phone, String device, String tokenDevice, String deviceName, String platform, String installFrom) {
        this.phone = phone;
        this.device = device;
        this.tokenDevice = tokenDevice;
        this.deviceName = deviceName;
        this.platform = platform;
        this.installFrom = installFrom;
    }

}
