/*
 * Represents one contract entry from the data list; Gson parses it, and it is Parcelable so it can
 * travel inside a Bundle or Intent. writeToParcel and the Parcel constructor must handle the same
 * sixteen fields in the same order: fifteen strings, then the int contractType. Any field added,
 * removed or moved in one must be changed the same way in the other. Otherwise every later value
 * is read into the wrong field.
 */
package com.alrebex.hiopennet.model.contract;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contracts implements Parcelable {

    @Expose
    @SerializedName("Id")
    private String id;

    @Expose
    @SerializedName("FullName")
    private String fullName;

    @Expose
    @SerializedName("Contract")
    private String contract;

    @Expose
    @SerializedName("Passport")
    private String passport;

    @Expose
    @SerializedName("Address")
    private String address;

    @Expose
    @SerializedName("Email")
    private String email;

    @Expose
    @SerializedName("Phone")
    private String phone;

    @Expose
    @SerializedName("PayTV")
    private String payTV;

    @Expose
    @SerializedName("TVOnly")
    private String tvOnly;

    @Expose
    @SerializedName("ChannelsSD")
    private String channelsSD;

    @Expose
    @SerializedName("ChannelsHD")
    private String channelsHD;

    @Expose
    @SerializedName("LocalType")
    private String localType;

    @Expose
    @SerializedName("DownloadContract")
    private String downloadContract;

    @Expose
    @SerializedName("UploadContract")
    private String uploadContract;

    @Expose
    @SerializedName("ContractTypeTitle")
    private String contractTypeTitle;

    /**
     * contractType is the only primitive field. A missing or null ContractType key leaves it at 0,
     * so a 0 can't be told apart from an absent value.
     */
    @Expose
    @SerializedName("ContractType")
    private int contractType;


    // Các getter method
    public String getId() { return id; }
    public String getFullName() { return fullName; }
    public String getContract() { return contract; }
    public String getAddress() { return address; }
    public String getPayTV() { return payTV; }
    public String getLocalType() { return localType; }
    public String getDownloadContract() { return downloadContract; }
    public String getUploadContract() { return uploadContract; }
    public String getContractTypeTitle() { return contractTypeTitle; }
    public int getContractType() { return contractType; }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written first, in declaration order. writeString accepts null, so null
        // fields survive the round trip as null.
        dest.writeString(this.id);
        dest.writeString(this.fullName);
        dest.writeString(this.contract);
        dest.writeString(this.passport);
        dest.writeString(this.address);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.payTV);
        dest.writeString(this.tvOnly);
        dest.writeString(this.channelsSD);
        dest.writeString(this.channelsHD);
        dest.writeString(this.localType);
        dest.writeString(this.downloadContract);
        dest.writeString(this.uploadContract);
        dest.writeString(this.contractTypeTitle);
        // The int goes last, matching the final readInt in the Parcel constructor.
        dest.writeInt(this.contractType);
    }

    /**
     * No-argument constructor; Gson can use it when parsing, and each field keeps its default
     * until the JSON fills it.
     */
    public Contracts() {
    }

    // Constructor cho Parcel
    protected Contracts(Parcel in) {
        // Reads the values back in exactly the order writeToParcel wrote them. The parcel carries
        // no field names, so order alone decides which value lands in which field.
        this.id = in.readString();
        this.fullName = in.readString();
        this.contract = in.readString();
        this.passport = in.readString();
        this.address = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.payTV = in.readString();
        this.tvOnly = in.readString();
        this.channelsSD = in.readString();
        this.channelsHD = in.readString();
        this.localType = in.readString();
        this.downloadContract = in.readString();
        this.uploadContract = in.readString();
        this.contractTypeTitle = in.readString();
        this.contractType = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }
    // Parcelable.Creator
    public static final Parcelable.Creator<Contracts> CREATOR = new Parcelable.Creator<Contracts>() {
        @Override
        public Contracts createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor, which is why that constructor must
            // stay in step with writeToParcel.
            return new Contracts(source);
        }

        @Override
        public Contracts[] newArray(int size) {
            return new Contracts[size];
        }
    };
}
