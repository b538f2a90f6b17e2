/*
 * Wraps one contract number, which Gson writes under the key "contractNo".
 */
package com.alrebex.hiopennet.model.billing

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContractRequest(
    @Expose
    @SerializedName("contractNo")
    private val contractNo: String
)
