/*
 * Modem details as Gson reads them: status, IP address, days online, upload and download, model,
 * and two traffic values. Every field is a string, so numbers arrive unparsed and any arithmetic
 * must convert them first.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModemInfo {
    @SerializedName("ModemStatus")
    @Expose
    private String modemStatus;
    /**
     * Mapped from the key "IpAdress" exactly as the annotation spells it; the annotation, not the
     * field name, decides the JSON key.
     */
    @SerializedName("IpAdress")
    @Expose
    private String ipAddress;
    @SerializedName("DayOnline")
    @Expose
    private String dayOnline;
    @SerializedName("Upload")
    @Expose
    private String upload;
    @SerializedName("Download")
    @Expose
    private String download;
    @SerializedName("ModelModem")
    @Expose
    private String modelModem;
    /**
     * The two traffic values come from separate keys, "NewTrafficTime" and "NewTrafficString", and
     * are exposed only through getters.
     */
    @SerializedName("NewTrafficTime")
    @Expose
    private String newTrafficTime;
    @SerializedName("NewTrafficString")
    @Expose
    private String newTrafficString;

    public String getNewTrafficTime() {
        return newTrafficTime;
    }

    public String getNewTrafficString() {
        return newTrafficString;
    }

    public String getModelModem() {
        return modelModem;
    }

    public String getModemStatus() {
        return modemStatus;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getDayOnline() {
        return dayOnline;
    }

    public String getUpload() {
        return upload;
    }

    public String getDownload() {
        return download;
    }
}
