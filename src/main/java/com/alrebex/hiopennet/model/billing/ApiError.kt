/*
 * Holds one API error as its type, message, image URL and code, each read from the JSON key of the
 * same name; other code can read these but cannot assign them.
 */
package com.alrebex.hiopennet.model.billing

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiError {
    @Expose
    @SerializedName("type")
    var type: String?=null
        private set

    @Expose
    @SerializedName("message")
    var message: String?=null
        private set

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String?=null
        private set

    @Expose
    @SerializedName("code")
    var code: String?=null
        private set
}
