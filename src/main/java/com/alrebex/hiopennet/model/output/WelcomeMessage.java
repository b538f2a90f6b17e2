/*
 * Slogan and description strings read from "WelcomeSlogan" and "WelcomeDescription"; ContractList
 * holds these as its data array.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WelcomeMessage {
    @SerializedName("WelcomeSlogan")
    @Expose
    private String slogan;
    @SerializedName("WelcomeDescription")
    @Expose
    private String description;

    public String getSlogan() {
        return slogan;
    }

    public String getDescription() {
        return description;
    }
}
