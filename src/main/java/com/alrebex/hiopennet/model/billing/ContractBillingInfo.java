/*
 * Per-contract billing summary read by Gson: content text, amount due, month, contract number, a
 * status message, total paid and line items grouped under DetailAll. PaymentData uses this type
 * both for its array of billings and for its single receipt, and this class keeps a local state
 * value beside the JSON fields.
 */
package com.alrebex.hiopennet.model.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractBillingInfo {
    private int state = 0;
    @Expose
    @SerializedName("Content")
    private String content;
    @Expose
    @SerializedName("MoneyPay")
    private String moneyPay;
    @Expose
    @SerializedName("MonthYear")
    private String monthYear;
    @Expose
    @SerializedName("ContractNo")
    private String contractNo;
    @Expose
    @SerializedName("StatusMessage")
    private String statusMessage;
    @Expose
    @SerializedName("TotalAmountPaid")
    private String totalAmountPaid;
    @Expose
    @SerializedName("DetailAll")
    private BillContentList[] detailAll;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getContent() {
        return content;
    }

    public String getMoneyPay() {
        return moneyPay;
    }

    public String getMonthYear() {
        return monthYear;
    }

    public String getContractNo() {
        return contractNo;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getTotalAmountPaid() {
        return totalAmountPaid;
    }

    public BillContentList[] getDetailAll() {
        return detailAll;
    }

}
