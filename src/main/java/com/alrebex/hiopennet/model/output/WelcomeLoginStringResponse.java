/*
 * Extends BaseResponse with a "data" object parsed as a BilingualMessage, so the message is
 * available in both language variants.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.BaseResponse;

public class WelcomeLoginStringResponse extends BaseResponse {
    @SerializedName("data")
    @Expose
    private BilingualMessage bilingualMessage;
    public BilingualMessage getBilingualMessage() {
        return bilingualMessage;
    }
}
