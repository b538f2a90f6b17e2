/*
 * Request body that, like MessageIdRequest, sends one message identifier under the key messageId.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageReadRequest {
    @SerializedName("messageId")
    @Expose
    private String messageId;

    public MessageReadRequest(String messageId) {
        this.messageId = messageId;
    }

}
