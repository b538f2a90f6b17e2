/*
 * One month of traffic figures: month and year, plus inbound, outbound and total amounts, each
 * paired with its own unit string. Amounts and units are separate strings, so an amount has no
 * meaning without its matching unit, and numeric use needs parsing first.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrafficUsage {
    @SerializedName("Month")
    @Expose
    private String month;
    @SerializedName("Year")
    @Expose
    private String year;
    /**
     * The JSON keys "In" and "Out" map to inTraffic and outTraffic through these annotations.
     */
    @SerializedName("In")
    @Expose
    private String inTraffic;
    @SerializedName("Out")
    @Expose
    private String outTraffic;
    @SerializedName("Total")
    @Expose
    private String total;
    @SerializedName("InUnit")
    @Expose
    private String inUnit;
    @SerializedName("OutUnit")
    @Expose
    private String outUnit;
    @SerializedName("TotalUnit")
    @Expose
    private String totalUnit;

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getInTraffic() {
        return inTraffic;
    }

    public String getOutTraffic() {
        return outTraffic;
    }

    public String getTotal() {
        return total;
    }

    public String getInUnit() {
        return inUnit;
    }

    public String getOutUnit() {
        return outUnit;
    }

    public String getTotalUnit() {
        return totalUnit;
    }
}
