/*
 * Holds the report type list as a CodeName array and a "timeNow" string; it is the data object
 * inside ConfigsReportType.
 */
package com.alrebex.hiopennet.model.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.CodeName;

public class ReportTypeData {
    @SerializedName("reportTypeList")
    @Expose
    private CodeName[] reportTypes;
    @SerializedName("timeNow")
    @Expose
    private String timeNow;

    public String getTimeNow() {
        return timeNow;
    }

    public CodeName[] getReportTypes() {
        return reportTypes;
    }
}
