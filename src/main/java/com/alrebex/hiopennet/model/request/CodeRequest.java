/*
 * Request body carrying a single code string under the JSON key code.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CodeRequest {
    @SerializedName("code")
    @Expose
    private String code;

    public CodeRequest(String code) {
        this.code = code;
    }

}
