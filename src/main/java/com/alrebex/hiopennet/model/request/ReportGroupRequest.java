/*
 * Request body that names a group together with a customer report id, sent under groupName and
 * customerReportId, both strings.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportGroupRequest {
    @SerializedName("groupName")
    @Expose
    private String groupName;
    @SerializedName("customerReportId")
    @Expose
    private String customerReportId;

    public ReportGroupRequest(String groupName, String customerReportId) {
        this.groupName = groupName;
        this.customerReportId = customerReportId;
    }
}
