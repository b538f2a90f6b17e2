/*
 * Server reply whose "data" object maps to AccountDetails; it also has a setter, so callers can
 * replace the payload after parsing.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.contract.AccountDetails;

public class ContractResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    AccountDetails data;

    public AccountDetails getData() {
        return data;
    }

    public void setData(AccountDetails data) {
        this.data = data;
    }
}
