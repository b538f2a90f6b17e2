/*
 * Adds to BaseResponse a read-only data field that holds the JSON "data" object as an ApiError.
 */
package com.alrebex.hiopennet.model.billing

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.alrebex.hiopennet.model.BaseResponse

class ApiResponse : BaseResponse() {

    @Expose
    @SerializedName("data")
    var data: ApiError?=null
        private set
}
