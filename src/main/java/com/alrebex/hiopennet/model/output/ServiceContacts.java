/*
 * Pairs a CustomerServiceContact under "customerService" with an EmployeeLog under
 * "customerReport"; Gson builds both nested objects and leaves either one null if its key is
 * missing.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceContacts {
    @Expose
    @SerializedName(value = "customerService")
    private CustomerServiceContact customerService;
    @Expose
    @SerializedName(value = "customerReport")
    private EmployeeLog customerReport;

    public CustomerServiceContact getCustomerService() {
        return customerService;
    }

    public EmployeeLog getCustomerReport() {
        return customerReport;
    }
}
