/*
 * Maps the billing section of the account JSON onto plain fields, plus a nested BillingMessages
 * block that carries the texts for it. Every scalar, including flag-like keys such as IsHasBilling
 * and IsPaid, is kept as the raw string found in the JSON. Nothing in this class parses or
 * validates those values.
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillingInfo {
    /**
     * The field names drop the Is and IsHas prefixes of the JSON keys. The SerializedName value,
     * not the field name, decides which key is read. Renaming a field is harmless, but editing an
     * annotation string changes the mapping.
     */
    @Expose
    @SerializedName("IsHasBilling")
    private String hasBilling;
    @Expose
    @SerializedName("total")
    private String total;
    @Expose
    @SerializedName("IsPaid")
    private String paid;
    @Expose
    @SerializedName("BillDay")
    private String billDay;
    @Expose
    @SerializedName("NewBillingId")
    private String newBillingId;
    @Expose
    @SerializedName("IsHasReceipt")
    private String hasReceipt;
    /**
     * Null when the billing JSON has no messages object.
     */
    @Expose
    @SerializedName("messages")
    private BillingMessages messages;


    public String getHasReceipt() {
        return hasReceipt;
    }

    public void setHasReceipt(String hasReceipt) {
        this.hasReceipt = hasReceipt;
    }

    public BillingMessages getMessages() {
        return messages;
    }

    public void setMessages(BillingMessages messages) {
        this.messages = messages;
    }

    public String getNewBillingId() {
        return newBillingId;
    }

    public void setNewBillingId(String newBillingId) {
        this.newBillingId = newBillingId;
    }

    public String getHasBilling() {
        return hasBilling;
    }

    public void setHasBilling(String hasBilling) {
        this.hasBilling = hasBilling;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getBillDay() {
        return billDay;
    }

    public void setBillDay(String billDay) {
        this.billDay = billDay;
    }
}
