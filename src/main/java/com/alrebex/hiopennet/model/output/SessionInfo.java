/*
 * Holds a session ID, an active flag and a full name read from JSON keys of the same names; all
 * are Strings, so the active flag is compared as text, and absent keys leave null.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionInfo {

    @Expose
    @SerializedName(value = "sessionId")
    private String sessionId;
    @Expose
    @SerializedName(value = "isActive")
    private String isActive;
    @Expose
    @SerializedName(value = "fullName")
    private String fullName;

    public String getSessionId() {
        return sessionId;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getFullName() {
        return fullName;
    }
}
