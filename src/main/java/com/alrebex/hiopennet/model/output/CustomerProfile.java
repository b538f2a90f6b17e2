/*
 * Customer profile read by Gson from four capitalised keys; it reaches callers through
 * ProfileResponse and is the profile type ContractSession stores. There are no setters, so its
 * values come only from parsing.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerProfile {
    @SerializedName("ContractPhone")
    @Expose
    private String contractPhone;
    @SerializedName("Fullname")
    @Expose
    private String fullname;
    @SerializedName("Email")
    @Expose
    private String email;
    @SerializedName("Passport")
    @Expose
    private String passport;

    public String getPassport() {
        return passport;
    }

    public String getContractPhone() {
        return contractPhone;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }
}
