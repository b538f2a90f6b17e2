/*
 * Wraps the "logs" JSON array as LogEntry objects; the array is null when the key is missing.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogList {
    @Expose
    @SerializedName(value = "logs")
    private LogEntry[] logs;

    public LogEntry[] getLogs() {
        return logs;
    }
}
