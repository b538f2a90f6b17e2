/*
 * Describes one contract in the account summary: its identifiers, the holder's name and address,
 * TV and channel settings, and the contracted download and upload values. Gson fills every field
 * straight from a capitalized JSON key, and every value is kept as a String. Values under keys
 * such as ChannelsSD or DownloadContract are not converted to numbers here, so callers must parse
 * them.
 */
package com.alrebex.hiopennet.model.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractInfo {
    /**
     * Id and Contract are separate JSON keys, so id and contract hold two distinct values. Note
     * that getContract here returns a String, unlike AccountDetails.getContract, which returns
     * this whole object.
     */
    @Expose
    @SerializedName("Id")
    private String id;

    @Expose
    @SerializedName("Contract")
    private String contract;

    @Expose
    @SerializedName("LocalType")
    private String localType;

    @Expose
    @SerializedName("FullName")
    private String fullName;

    @Expose
    @SerializedName("Address")
    private String address;

    /**
     * PayTV and TVOnly are read as strings, not booleans. Whatever marker the JSON uses passes
     * through unchanged, and a missing key gives null rather than false.
     */
    @Expose
    @SerializedName("PayTV")
    private String payTV;

    @Expose
    @SerializedName("ChannelsSD")
    private String channelsSD;

    @Expose
    @SerializedName("ChannelsHD")
    private String channelsHD;

    @Expose
    @SerializedName("DownloadContract")
    private String downloadContract;

    @Expose
    @SerializedName("UploadContract")
    private String uploadContract;

    @Expose
    @SerializedName("TVOnly")
    private String tvOnly;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public String getLocalType() {
        return localType;
    }

    public void setLocalType(String localType) {
        this.localType = localType;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPayTV() {
        return payTV;
    }

    public void setPayTV(String payTV) {
        this.payTV = payTV;
    }

    public String getChannelsSD() {
        return channelsSD;
    }

    public void setChannelsSD(String channelsSD) {
        this.channelsSD = channelsSD;
    }

    public String getChannelsHD() {
        return channelsHD;
    }

    public void setChannelsHD(String channelsHD) {
        this.channelsHD = channelsHD;
    }

    public String getDownloadContract() {
        return downloadContract;
    }

    public void setDownloadContract(String downloadContract) {
        this.downloadContract = downloadContract;
    }

    public String getUploadContract() {
        return uploadContract;
    }

    public void setUploadContract(String uploadContract) {
        this.uploadContract = uploadContract;
    }

    public String getTvOnly() {
        return tvOnly;
    }

    public void setTvOnly(String tvOnly) {
        this.tvOnly = tvOnly;
    }
}
