/*
 * Holds a group of bill line items that Gson fills from the JSON array under the key Content.
 */
package com.alrebex.hiopennet.model.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillContentList {
    @Expose
    @SerializedName("Content")
    private BillLineItem[] content;

    public BillLineItem[] getContent() {
        return content;
    }

}
