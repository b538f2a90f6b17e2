/*
 * Holds two modem status texts, one under modemOfflineWaiting and one under
 * modemOfflineRestarting, from the modem messages object. The class only stores them and leaves it
 * to callers to pick which one applies. Either field is null when its key is missing.
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModemMessages {
    @Expose
    @SerializedName("modemOfflineWaiting")
    private String modemOfflineWaiting;

    @Expose
    @SerializedName("modemOfflineRestarting")
    private String modemOfflineRestarting;

    public String getModemOfflineWaiting() {
        return modemOfflineWaiting;
    }

    public void setModemOfflineWaiting(String modemOfflineWaiting) {
        this.modemOfflineWaiting = modemOfflineWaiting;
    }

    public String getModemOfflineRestarting() {
        return modemOfflineRestarting;
    }

    public void setModemOfflineRestarting(String modemOfflineRestarting) {
        this.modemOfflineRestarting = modemOfflineRestarting;
    }
}
