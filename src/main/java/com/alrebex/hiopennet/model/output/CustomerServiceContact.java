/*
 * Read-only Gson target for two name and phone pairs, one under the plain customerService keys and
 * one under the customerServiceFPT keys; keys are matched case-sensitively, so they must stay
 * exactly as written.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerServiceContact {
    @Expose
    @SerializedName(value = "customerServiceName")
    private String customerServiceName;
    @Expose
    @SerializedName(value = "customerServicePhone")
    private String customerServicePhone;
    /**
     * These two fields form the second pair; each getter returns null if its key is absent.
     */
    @Expose
    @SerializedName(value = "customerServiceFPTName")
    private String customerServiceFPTName;
    @Expose
    @SerializedName(value = "customerServiceFPTPhone")
    private String customerServiceFPTPhone;

    public String getCustomerServiceName() {
        return customerServiceName;
    }

    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    public String getCustomerServiceFPTName() {
        return customerServiceFPTName;
    }

    public String getCustomerServiceFPTPhone() {
        return customerServiceFPTPhone;
    }
}
