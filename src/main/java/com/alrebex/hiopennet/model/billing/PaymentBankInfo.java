/*
 * Carries the bank image value for a payment method, which Gson reads from the key
 * PaymentBankImage.
 */
package com.alrebex.hiopennet.model.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentBankInfo {

    @Expose
    @SerializedName("PaymentBankImage")
    private String paymentBankImage;

    public String getPaymentBankImage() {
        return paymentBankImage;
    }

}
