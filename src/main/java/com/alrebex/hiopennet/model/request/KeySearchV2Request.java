/*
 * Request body with the same single keySearch field as KeySearchRequest, kept as a separate type.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KeySearchV2Request {
    @SerializedName("keySearch")
    @Expose
    private String keySearch;

    public KeySearchV2Request(String keySearch) {
        this.keySearch = keySearch;
    }
}
