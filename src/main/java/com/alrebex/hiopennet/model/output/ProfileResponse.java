/*
 * Wraps a CustomerProfile under the "profile" key; getProfile returns null if the key is missing.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileResponse {
    @SerializedName("profile")
    @Expose
    private CustomerProfile profile;

    public CustomerProfile getProfile() {
        return profile;
    }
}
