/*
 * Holds the one contact value in the account JSON, the customer service phone. It is read as a raw
 * string with no format check and is left null when the key is missing.
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactInfo {
    @Expose
    @SerializedName("customerServicePhone")
    private String customerServicePhone;


    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    public void setCustomerServicePhone(String customerServicePhone) {
        this.customerServicePhone = customerServicePhone;
    }
}
