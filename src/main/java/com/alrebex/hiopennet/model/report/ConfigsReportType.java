/*
 * Extends BaseResponse with a "data" object parsed as ReportTypeData, which holds the report type
 * list and a server time string.
 */
package com.alrebex.hiopennet.model.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.BaseResponse;

public class ConfigsReportType extends BaseResponse {
    @SerializedName("data")
    @Expose
    private ReportTypeData reportData;

    public ReportTypeData getReportData() {
        return reportData;
    }
}
