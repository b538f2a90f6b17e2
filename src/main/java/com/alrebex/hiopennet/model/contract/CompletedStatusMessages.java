/*
 * Wraps the single text string found in a customer report's messages object; it stays null when
 * the key is absent.
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompletedStatusMessages  {
    @Expose
    @SerializedName("completedStatusText")
    private String completedStatusText;


    // Getter và Setter
    public String getCompletedStatusText() {
        return completedStatusText;
    }

    public void setCompletedStatusText(String completedStatusText) {
        this.completedStatusText = completedStatusText;
    }
}
