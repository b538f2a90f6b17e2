/*
 * Single-field Gson model holding the text under "statusTextCustomerContact", null when that key
 * is missing.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerContactStatus {
    @SerializedName("statusTextCustomerContact")
    @Expose
    private String statusTextCustomerContact;

    public String getStatusTextCustomerContact() {
        return statusTextCustomerContact;
    }
}
