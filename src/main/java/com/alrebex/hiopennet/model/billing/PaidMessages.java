/*
 * Two texts the server sends about paid status, under isPaidText and paidText; bill entries and
 * payment data both use this type.
 */
package com.alrebex.hiopennet.model.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaidMessages {
    @Expose
    @SerializedName("isPaidText")
    private String isPaidText;
    @Expose
    @SerializedName("paidText")
    private String paidText;

    public String getPaidText() {
        return paidText;
    }

    public String getIsPaidText() {
        return isPaidText;
    }

}
