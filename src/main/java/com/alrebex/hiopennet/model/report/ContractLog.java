/*
 * One contract log entry: id, employee phone, name, avatar and group, a creation date string, a
 * log type name and an array of LogStatus steps. CurrentReport carries one of these as its data.
 */
package com.alrebex.hiopennet.model.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractLog {
    @SerializedName("Id")
    @Expose
    private String id;
    @SerializedName("EmployeePhone")
    @Expose
    private String employeePhone;
    @SerializedName("Employee")
    @Expose
    private String employee;
    /**
     * Read from the key "EmployeeAvartar" set in the annotation; the field name differs from that
     * key.
     */
    @SerializedName("EmployeeAvartar")
    @Expose
    private String employeeAvatar;
    @SerializedName("EmployeeGroupName")
    @Expose
    private String employeeGroupName;
    @SerializedName("CreateDateString")
    @Expose
    private String createDate;
    @SerializedName("ContractLogTypeName")
    @Expose
    private String contractLogTypeName;
    /**
     * Null rather than empty when "LogStatusSelecteds" is missing, and the getter returns the
     * array itself, so writes to its slots change this log.
     */
    @SerializedName("LogStatusSelecteds")
    @Expose
    private LogStatus[] logStatuses;

    public String getId() {
        return id;
    }

    public String getEmployeePhone() {
        return employeePhone;
    }

    public String getEmployee() {
        return employee;
    }

    public String getEmployeeAvatar() {
        return employeeAvatar;
    }

    public String getEmployeeGroupName() {
        return employeeGroupName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getContractLogTypeName() {
        return contractLogTypeName;
    }

    public LogStatus[] getLogStatuses() {
        return logStatuses;
    }
}
