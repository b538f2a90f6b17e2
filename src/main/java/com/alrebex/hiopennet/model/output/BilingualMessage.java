/*
 * Carries one message in two language variants, read by Gson from "messageEn" and "messageKh";
 * either stays null when its key is absent.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BilingualMessage {
    @SerializedName("messageEn")
    @Expose
    private String messageEn;
    @SerializedName("messageKh")
    @Expose
    private String messageKh;

    public String getMessageEn() {
        return messageEn;
    }

    public String getMessageKh() {
        return messageKh;
    }
}
