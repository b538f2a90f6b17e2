package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The Java field currentVersion is sent under the key "currentVer".
 */
public class VersionRequest {
    @SerializedName("currentVer")
    @Expose
    private String currentVersion;
    @SerializedName("platform")
    @Expose
    private String platform;

    /**
     * Instantiates a new version check request.
     *
     * @param currentVersion the current version
     * @param platform       the platform
     */
    public VersionRequest(String currentVersion, String platform) {
        // The version comes first, then the platform.
        this.currentVersion = currentVersion;
        this.platform = platform;
    }

}
