/*
 * Models one contract log entry in two layers. The annotated fields are filled by Gson from the
 * JSON keys named in their annotations, including an array of LogStatus steps. The unannotated
 * fields (statusCode, ratingScore and the five draft strings) hold local state. A Gson set to
 * exclude unexposed fields leaves these at their initial values.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogEntry {
    @Expose
    @SerializedName(value = "Id")
    private String id;
    @Expose
    @SerializedName(value = "Description")
    private String description;
    @Expose
    @SerializedName(value = "EmployeePhone")
    private String employeePhone;
    @Expose
    @SerializedName(value = "EmployeeAvartar")
    private String employeeAvatar;
    @Expose
    @SerializedName(value = "EmployeeGroupName")
    private String employeeGroupName;
    @Expose
    @SerializedName(value = "Employee")
    private String employee;
    @Expose
    @SerializedName(value = "CreateDateString")
    private String createDateString;
    @Expose
    @SerializedName(value = "Rating")
    private String rating;
    @Expose
    @SerializedName(value = "IsRating")
    private String isRating;
    @Expose
    @SerializedName(value = "Comment")
    private String comment;
    @Expose
    @SerializedName(value = "ContractLogTypeName")
    private String contractLogTypeName;
    @Expose
    @SerializedName(value = "ContractLogStatusID")
    private String contractLogStatusId;
    @Expose
    @SerializedName(value = "IsShowButtonCancel")
    private String isShowButtonCancel;
    /**
     * Gson builds one LogStatus for each element of the JSON array; the field stays null, not
     * empty, when the key is absent, and the getter returns this same array.
     */
    @Expose
    @SerializedName(value = "LogStatusSelecteds")
    private LogStatus[] logStatusSelecteds;

    private int statusCode = 0;

    /**
     * Public, with no getter or setter, so any code may read or write it directly; it starts at 0.
     */
    public float ratingScore = 0;

    /**
     * The draft fields start as empty strings rather than null because Gson calls the default
     * constructor, which runs these initializers; they can be read without a null check until a
     * setter stores null.
     */
    public String draftNote = "";
    public String draftTime = "";
    public String draftDate = "";
    public String draftAddress = "";
    public String draftStatus = "";

    public String getIsShowButtonCancel() {
        return isShowButtonCancel;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getEmployeePhone() {
        return employeePhone;
    }

    public String getEmployeeAvatar() {
        return employeeAvatar;
    }

    public String getEmployeeGroupName() {
        return employeeGroupName;
    }

    public String getEmployee() {
        return employee;
    }

    public String getCreateDateString() {
        return createDateString;
    }

    public String getRating() {
        return rating;
    }

    public String getIsRating() {
        return isRating;
    }

    /**
     * Rating is the only parsed field with a setter, so it can be overwritten after parsing; the
     * other parsed values stay as read.
     */
    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public String getContractLogTypeName() {
        return contractLogTypeName;
    }

    public String getContractLogStatusId() {
        return contractLogStatusId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public LogStatus[] getLogStatusSelecteds() {
        return logStatusSelecteds;
    }

    public String getDraftNote() {
        return draftNote;
    }

    public void setDraftNote(String draftNote) {
        this.draftNote = draftNote;
    }

    public String getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(String draftTime) {
        this.draftTime = draftTime;
    }

    public String getDraftDate() {
        return draftDate;
    }

    public void setDraftDate(String draftDate) {
        this.draftDate = draftDate;
    }

    public String getDraftAddress() {
        return draftAddress;
    }

    public void setDraftAddress(String draftAddress) {
        this.draftAddress = draftAddress;
    }

    public String getDraftStatus() {
        return draftStatus;
    }

    public void setDraftStatus(String draftStatus) {
        this.draftStatus = draftStatus;
    }
}
