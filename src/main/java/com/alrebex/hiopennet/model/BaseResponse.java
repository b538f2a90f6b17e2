/*
 * Common Gson-mapped base for the server reply types, holding the JSON "message" and "statusCode"
 * strings; subclasses that carry a payload add their own "data" field.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("statusCode")
    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
