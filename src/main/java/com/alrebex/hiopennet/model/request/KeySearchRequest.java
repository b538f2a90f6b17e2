/*
 * Request body with a single search key, sent under the JSON key keySearch.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KeySearchRequest {
    @SerializedName("keySearch")
    @Expose
    private String keySearch;

    public KeySearchRequest(String keySearch) {
        this.keySearch = keySearch;
    }

}
