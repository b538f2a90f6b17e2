/*
 * Holds the account summary that Gson builds from one JSON object with six nested sections:
 * contract, traffic, customer report, billing, modem and contact. Each section is its own model
 * class, filled from the key named in its SerializedName annotation. A key missing from the JSON
 * leaves its field null, so callers should null-check each section before reading from it.
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountDetails {
    @Expose
    @SerializedName("contract")
    private ContractInfo contract;

    @Expose
    @SerializedName("traffic")
    private TrafficInfo traffic;

    @Expose
    @SerializedName("customerReport")
    private CustomerReport customerReport;

    @Expose
    @SerializedName("billing")
    private BillingInfo billing;

    @Expose
    @SerializedName("modemInfo")
    private ModemInfo modemInfo;


    @Expose
    @SerializedName("contact")
    private ContactInfo contact;


    public ContactInfo getContact() {
        return contact;
    }

    public void setContact(ContactInfo contact) {
        this.contact = contact;
    }

    public ContractInfo getContract() {
        return contract;
    }

    public void setContract(ContractInfo contract) {
        this.contract = contract;
    }

    public TrafficInfo getTraffic() {
        return traffic;
    }

    public void setTraffic(TrafficInfo traffic) {
        this.traffic = traffic;
    }

    public CustomerReport getCustomerReport() {
        return customerReport;
    }

    public void setCustomerReport(CustomerReport customerReport) {
        this.customerReport = customerReport;
    }

    public BillingInfo getBilling() {
        return billing;
    }

    public void setBilling(BillingInfo billing) {
        this.billing = billing;
    }

    public ModemInfo getModemInfo() {
        return modemInfo;
    }

    public void setModemInfo(ModemInfo modemInfo) {
        this.modemInfo = modemInfo;
    }
}
