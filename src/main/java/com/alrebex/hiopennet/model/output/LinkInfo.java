/*
 * Holds a link and an isNew flag from JSON; only the link has a setter, so it can be replaced
 * after parsing while isNew stays as read.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LinkInfo {

    @Expose
    @SerializedName(value = "link")
    private String link;
    @Expose
    @SerializedName(value = "isNew")
    private String isNew;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIsNew() {
        return isNew;
    }
}
