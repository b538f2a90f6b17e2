/*
 * Request body carrying one employee mail address under the JSON key employeeMail, stored as
 * given.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmployeeMailRequest {
    @SerializedName("employeeMail")
    @Expose
    private String employeeMail;

    public EmployeeMailRequest(String employeeMail) {
        this.employeeMail = employeeMail;
    }

}
