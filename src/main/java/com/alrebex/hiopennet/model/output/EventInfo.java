/*
 * Gson target for one event: title, description, image, URL, timing status, category, target and
 * domain as text, with the live flag and the text color as ints. Every field is read-only after
 * parsing.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventInfo {

    @Expose
    @SerializedName(value = "Title")
    private String title;
    @Expose
    @SerializedName(value = "Description")
    private String description;
    @Expose
    @SerializedName(value = "Image")
    private String image;
    /**
     * Because this is a primitive int, a missing key leaves it 0 rather than null, and a value
     * that is not a number makes Gson throw while parsing.
     */
    @Expose
    @SerializedName(value = "IsLive")
    private int isLive;
    @Expose
    @SerializedName(value = "EventUrl")
    private String eventUrl;
    @Expose
    @SerializedName(value = "TimeStatus")
    private String timeStatus;
    @Expose
    @SerializedName(value = "Category")
    private String category;
    @Expose
    @SerializedName(value = "Target")
    private String target;
    @Expose
    @SerializedName(value = "Domain")
    private String domain;
    /**
     * This is also an int, so the same rules apply: an absent key gives 0, and the getter returns
     * the raw number unchanged.
     */
    @Expose
    @SerializedName(value = "TextColor")
    private int textColor;

    public int getTextColor() {
        return textColor;
    }

    public String getDomain() {
        return domain;
    }

    public String getCategory() {
        return category;
    }

    public String getTarget() {
        return target;
    }

    public int getIsLive() {
        return isLive;
    }

    public String getTimeStatus() {
        return timeStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getEventUrl() {
        return eventUrl;
    }
}
