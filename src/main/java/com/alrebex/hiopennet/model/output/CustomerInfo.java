/*
 * Read-only Gson target for one customer record: each of the seven String fields is filled from
 * the capitalised JSON key in its annotation, and each has a getter.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerInfo {

    /**
     * There are no setters, so values come only from deserialization; a key missing from the JSON
     * leaves its field null.
     */
    @Expose
    @SerializedName(value = "Id")
    private String id;
    @Expose
    @SerializedName(value = "Contract")
    private String contract;
    @Expose
    @SerializedName(value = "LocalType")
    private String localType;
    @Expose
    @SerializedName(value = "FullName")
    private String fullName;
    @Expose
    @SerializedName(value = "Email")
    private String email;
    @Expose
    @SerializedName(value = "Address")
    private String address;
    @Expose
    @SerializedName(value = "Phone")
    private String phone;

    public String getId() {
        return id;
    }

    public String getContract() {
        return contract;
    }

    public String getLocalType() {
        return localType;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }
}
