/*
 * Gson model of one notification: id, message, date, type and title, plus event, target, domain,
 * image, contract and bill fields. Every parsed field is a string except isReadDetail, which is an
 * int. Only getters are public, so a parsed instance cannot be changed through its public methods.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Kept as the raw date string from "createDate"; nothing here parses or validates it.
     */
    @SerializedName("createDate")
    @Expose
    private String createDate;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Gson reads this as a number and also accepts a numeric string; a missing key leaves 0, and a
     * non-numeric value makes parsing fail.
     */
    @SerializedName("isReadDetail")
    @Expose
    private int isReadDetail;
    @SerializedName("customerReportId")
    @Expose
    private String customerReportId;

    @SerializedName("eventType")
    @Expose
    private String eventType;

    @SerializedName("eventUrl")
    @Expose
    private String eventUrl;

    @SerializedName("target")
    @Expose
    private String target;

    @SerializedName("domain")
    @Expose
    private String domain;
    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("contractId")
    @Expose
    private String contractId;

    @SerializedName("billNumber")
    @Expose
    private String billNumber;

    private int defaultFlag = 0;

    public String getBillNumber() {
        return billNumber;
    }

    public String getContractId() {
        return contractId;
    }

    public String getImage() {
        return image;
    }

    public String getDomain() {
        return domain;
    }
    public int getIsReadDetail() {
        return isReadDetail;
    }

    public String getCustomerReportId() {
        return customerReportId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public String getTarget() {
        return target;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
