/*
 * Carries the three text strings that arrive inside the billing messages object. The class only
 * stores them and leaves the choice between them to its callers.
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillingMessages {

    @Expose
    @SerializedName("isPaidText")
    private String paidText;

    /**
     * The JSON key is unPaidText with a capital P, while the field is unpaidText. Only the
     * annotation keeps the two linked.
     */
    @Expose
    @SerializedName("unPaidText")
    private String unpaidText;

    @Expose
    @SerializedName("noInformationText")
    private String noInformationText;

    public String getPaidText() {
        return paidText;
    }

    public String getUnpaidText() {
        return unpaidText;
    }

    public String getNoInformationText() {
        return noInformationText;
    }




    public void setPaidText(String paidText) {
        this.paidText = paidText;
    }

    public void setUnpaidText(String unpaidText) {
        this.unpaidText = unpaidText;
    }

    public void setNoInformationText(String noInformationText) {
        this.noInformationText = noInformationText;
    }
}
