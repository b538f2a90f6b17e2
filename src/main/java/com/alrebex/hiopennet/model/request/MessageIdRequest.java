/*
 * Request body sending one message identifier under the JSON key messageId.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageIdRequest {
    @SerializedName("messageId")
    @Expose
    private String messageId;

    public MessageIdRequest(String messageId) {
        this.messageId = messageId;
    }

}
