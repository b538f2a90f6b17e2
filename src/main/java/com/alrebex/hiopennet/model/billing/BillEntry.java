/*
 * Describes one bill of a contract as Gson reads it from JSON: the bill number, amounts, month and
 * contract as text, paid-state messages, payment bank info, and line items grouped under
 * DetailAll. Amounts stay strings, so any arithmetic needs parsing by the caller.
 */
package com.alrebex.hiopennet.model.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillEntry {
    private int state;
    @Expose
    @SerializedName("BillNumber")
    private String billNumber;
    @Expose
    @SerializedName("MoneyPay")
    private String moneyPay;
    @Expose
    @SerializedName("MonthYear")
    private String monthYear;
    @Expose
    @SerializedName("AmountPaid")
    private String amountPaid;
    @Expose
    @SerializedName("ContractNo")
    private String contractNo;
    @Expose
    @SerializedName("messages")
    private PaidMessages messages;
    @Expose
    @SerializedName("DetailAll")
    private BillContentList[] detailAll;
    @Expose
    @SerializedName("PaymentMethod")
    private PaymentBankInfo paymentMethod;
    public PaidMessages getMessages() {
        return messages;
    }

    public PaymentBankInfo getPaymentMethod() {
        return paymentMethod;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getMoneyPay() {
        return moneyPay;
    }

    public String getMonthYear() {
        return monthYear;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public String getContractNo() {
        return contractNo;
    }

    public BillContentList[] getDetailAll() {
        return detailAll;
    }

}
