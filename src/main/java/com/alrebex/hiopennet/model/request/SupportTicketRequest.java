/*
 * Support ticket body for a contract: log type and status ids, contact name and phone, requested
 * date and time, and a description. All are strings, each sent under its own JSON key.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SupportTicketRequest {
    @SerializedName("contractId")
    @Expose
    private String contractId;
    @SerializedName("contractLogTypeId")
    @Expose
    private String contractLogTypeId;
    /**
     * The JSON key ends in a capital ID, while the field is named contractLogStatusId.
     */
    @SerializedName("contractLogStatusID")
    @Expose
    private String contractLogStatusId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("supportdate")
    @Expose
    private String supportDate;
    @SerializedName("supporttime")
    @Expose
    private String supportTime;
    @SerializedName("description")
    @Expose
    private String description;

    // The status id comes before the type id in the parameter list.
    public SupportTicketRequest(String contractId, String contractLogStatusId, String contractLogTypeId, String name, String phone, String supportDate, String supportTime, String description) {
        this.contractId = contractId;
        // The assignments go by name, so the swapped parameter order still puts each id into its
        // matching field and key.
        this.contractLogTypeId = contractLogTypeId;
        this.contractLogStatusId = contractLogStatusId;
        this.name = name;
        this.phone = phone;
        this.supportDate = supportDate;
        this.supportTime = supportTime;
        this.description = description;
    }
}
