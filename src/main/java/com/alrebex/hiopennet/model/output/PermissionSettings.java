/*
 * Read-only set of feature switches and a payment config string from JSON, each kept as a String
 * exactly as sent, so callers must compare the text themselves.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PermissionSettings {
    @Expose
    @SerializedName(value = "isShowNapasPayment")
    private String isShowNapasPayment;
    @Expose
    @SerializedName(value = "allowEvent")
    private String allowEvent;
    @Expose
    @SerializedName(value = "allowPayment")
    private String allowPayment;
    @Expose
    @SerializedName(value = "isAllowModem")
    private String isAllowModem;
    /**
     * The config is an opaque String that nothing here parses.
     */
    @Expose
    @SerializedName(value = "paymentConfig")
    private String paymentConfig;

    public String getPaymentConfig() {
        return paymentConfig;
    }

    public String getIsShowNapasPayment() {
        return isShowNapasPayment;
    }

    public String getAllowEvent() {
        return allowEvent;
    }

    public String getAllowPayment() {
        return allowPayment;
    }

    public String getIsAllowModem() {
        return isAllowModem;
    }

}
