/*
 * Read-only contact record filled by Gson from capitalised keys; only getters are public, so its
 * values come solely from parsing.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contact {
    @SerializedName("Member")
    @Expose
    private String member;
    @SerializedName("PhoneNumber")
    @Expose
    private String phoneNumber;
    @SerializedName("Title")
    @Expose
    private String title;
    /**
     * The Java name differs from the JSON key "Avartar"; only the annotation decides which key is
     * read.
     */
    @SerializedName("Avartar")
    @Expose
    private String avatar;

    public String getMember() {
        return member;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }
}
