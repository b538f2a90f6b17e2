/*
 * Request body that sends one customer report identifier under the JSON key customerReportId.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerReportRequest {
    @SerializedName("customerReportId")
    @Expose
    private String customerReportId;

    public CustomerReportRequest(String customerReportId) {
        this.customerReportId = customerReportId;
    }

}
