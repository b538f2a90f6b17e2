/*
 * Holds an employee email and an install flag read from JSON; unlike most models here it also has
 * setters, so code can change both values after parsing.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmployeeSettings {
    @Expose
    @SerializedName(value = "employeeEmail")
    private String employeeEmail;
    /**
     * The flag is a String rather than a boolean, so its value is compared as text.
     */
    @Expose
    @SerializedName(value = "isAllowTextBoxInstall")
    private String isAllowTextBoxInstall;

    public String getEmployeeEmail() {
        return employeeEmail;
    }

    public void setEmployeeEmail(String employeeEmail) {
        this.employeeEmail = employeeEmail;
    }

    public String getIsAllowTextBoxInstall() {
        return isAllowTextBoxInstall;
    }

    public void setIsAllowTextBoxInstall(String isAllowTextBoxInstall) {
        this.isAllowTextBoxInstall = isAllowTextBoxInstall;
    }
}
