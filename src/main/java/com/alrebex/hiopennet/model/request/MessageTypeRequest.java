/*
 * Request body carrying one message type string under the JSON key messageType, stored as given.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageTypeRequest {
    @SerializedName("messageType")
    @Expose
    private String messageType;

    public MessageTypeRequest(String messageType) {
        this.messageType = messageType;
    }

}
