/*
 * Models the customer report section of the account summary. It holds a log entry's id, type and
 * status, flag-like values, the assigned employee's name, phone, avatar and group, two time
 * values, a dot color, and a nested CompletedStatusMessages block. Every scalar is stored as the
 * raw JSON string, ids and flags included, so callers compare or parse them themselves. A missing
 * key gives null.
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerReport {
    @Expose
    @SerializedName("LogId")
    private String logId;
    @Expose
    @SerializedName("LogTypeName")
    private String logTypeName;
    @Expose
    @SerializedName("LogStatusId")
    private String logStatusId;
    @Expose
    @SerializedName("LogStatusName")
    private String logStatusName;
    /**
     * The JSON keys mix naming styles: IsShowButtonCancel, HasRating, and isCompleted with a
     * lowercase i. Each must be copied exactly into SerializedName, because Gson matches keys
     * case-sensitively. A mismatch silently leaves the field null.
     */
    @Expose
    @SerializedName("IsShowButtonCancel")
    private String showButtonCancel;
    @Expose
    @SerializedName("HasRating")
    private String hasRating;
    @Expose
    @SerializedName("isCompleted")
    private String completed;
    @Expose
    @SerializedName("Employee")
    private String employee;
    @Expose
    @SerializedName("EmployeePhone")
    private String employeePhone;
    /**
     * The JSON key is spelled EmployeeAvartar, while the field and its accessors say Avatar. The
     * annotation string must keep the JSON spelling, or the avatar value is never read.
     */
    @Expose
    @SerializedName("EmployeeAvartar")
    private String employeeAvatar;
    @Expose
    @SerializedName("EmployeeGroupName")
    private String employeeGroupName;
    /**
     * Time and LogTime are two separate keys held in two fields. Nothing here derives one from the
     * other, so each must be set or read on its own.
     */
    @Expose
    @SerializedName("Time")
    private String time;
    /**
     * Kept as whatever string the JSON sends; no color parsing happens in this class.
     */
    @Expose
    @SerializedName("dotColor")
    private String dotColor;
    @Expose
    @SerializedName("LogTime")
    private String logTime;
    /**
     * Null when the report has no messages object, so check it before calling
     * getCompletedStatusText on it.
     */
    @Expose
    @SerializedName("messages")
    private CompletedStatusMessages messages;



    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    // Setter cho 'completed'
    public void setCompleted(String completed) {
        this.completed = completed;
    }

    // Setter cho 'employee'
    public void setEmployee(String employee) {
        this.employee = employee;
    }

    // Setter cho 'employeePhone'
    public void setEmployeePhone(String employeePhone) {
        this.employeePhone = employeePhone;
    }

    // Setter cho 'employeeAvatar'
    public void setEmployeeAvatar(String employeeAvatar) {
        this.employeeAvatar = employeeAvatar;
    }

    // Setter cho 'employeeGroupName'
    public void setEmployeeGroupName(String employeeGroupName) {
        this.employeeGroupName = employeeGroupName;
    }

    // Setter cho 'dotColor'
    public void setDotColor(String dotColor) {
        this.dotColor = dotColor;
    }
    public void setMessages(CompletedStatusMessages messages) {
        this.messages = messages;
    }
    public CompletedStatusMessages getMessages() {
        return messages;
    }
    public String getDotColor() {
        return dotColor;
    }

    public String getEmployee() {
        return employee;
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

    public String getCompleted() {
        return completed;
    }


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getLogTypeName() {
        return logTypeName;
    }

    public void setLogTypeName(String logTypeName) {
        this.logTypeName = logTypeName;
    }

    public String getLogStatusId() {
        return logStatusId;
    }

    public void setLogStatusId(String logStatusId) {
        this.logStatusId = logStatusId;
    }

    public String getLogStatusName() {
        return logStatusName;
    }

    public void setLogStatusName(String logStatusName) {
        this.logStatusName = logStatusName;
    }

    public String getShowButtonCancel() {
        return showButtonCancel;
    }

    public void setShowButtonCancel(String showButtonCancel) {
        this.showButtonCancel = showButtonCancel;
    }

    public String getHasRating() {
        return hasRating;
    }

    public void setHasRating(String hasRating) {
        this.hasRating = hasRating;
    }
}
