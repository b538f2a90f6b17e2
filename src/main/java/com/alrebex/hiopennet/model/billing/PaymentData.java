/*
 * Payment details returned inside BillingResponse: a first item, the payment type, paid-state
 * messages, a list of per-contract billings and one per-contract receipt. Billings arrive as an
 * array under billingsByContract, while the receipt arrives as a single object.
 */
package com.alrebex.hiopennet.model.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentData {
    @Expose
    @SerializedName("firstItem")
    private String firstItem;
    @Expose
    @SerializedName("PaymentType")
    private String paymentType;
    @Expose
    @SerializedName("messages")
    private PaidMessages messages;
    @Expose
    @SerializedName("billingsByContract")
    private ContractBillingInfo[] billingsByContract;
    /**
     * This is a single object, not an array, so the JSON must send receiptsByContract as an
     * object.
     */
    @Expose
    @SerializedName("receiptsByContract")
    private ContractBillingInfo receiptsByContract;

    public String getFirstItem() {
        return firstItem;
    }

    public PaidMessages getMessages() {
        return messages;
    }

    public ContractBillingInfo[] getBillingsByContract() {
        return billingsByContract;
    }

    public ContractBillingInfo getReceiptsByContract() {
        return receiptsByContract;
    }

    public String getPaymentType() {
        return paymentType;
    }
}
