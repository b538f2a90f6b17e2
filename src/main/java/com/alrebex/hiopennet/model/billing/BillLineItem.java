/*
 * One bill line as Gson reads it: a description and its total amount, both kept as strings exactly
 * as the JSON gives them.
 */
package com.alrebex.hiopennet.model.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillLineItem {
    @Expose
    @SerializedName("Description")
    private String description;
    @Expose
    @SerializedName("AmountTotal")
    private String amountTotal;

    public String getDescription() {
        return description;
    }

    public String getAmountTotal() {
        return amountTotal;
    }

}
