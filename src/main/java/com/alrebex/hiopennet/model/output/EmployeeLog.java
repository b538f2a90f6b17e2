/*
 * Gson target for one employee log entry: the log time and the employee's name, phone, avatar and
 * group as text, plus a nested CustomerContactStatus object under "messages".
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmployeeLog {


    @Expose
    @SerializedName(value = "LogTime")
    private String logTime;

    @Expose
    @SerializedName(value = "Employee")
    private String employee;
    @Expose
    @SerializedName(value = "EmployeePhone")
    private String employeePhone;
    @Expose
    @SerializedName(value = "EmployeeAvartar")
    private String employeeAvatar;
    @Expose
    @SerializedName(value = "EmployeeGroupName")
    private String employeeGroupName;
    /**
     * Gson builds this nested object from the "messages" JSON object; if the key is missing or
     * null, the field stays null and getMessages returns null.
     */
    @Expose
    @SerializedName(value = "messages")
    private CustomerContactStatus messages;

    public String getLogTime() {
        return logTime;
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

    public CustomerContactStatus getMessages() {
        return messages;
    }
}
