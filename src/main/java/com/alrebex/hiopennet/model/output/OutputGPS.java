/*
 * Location record that Gson fills from JSON and that Android can pass between components as a
 * Parcel. writeToParcel writes nine strings in a fixed order, and the Parcel constructor reads
 * them back in that same order, so the two must change together; CREATOR hands each parcel to that
 * constructor. The public no-arg constructor leaves every field null for Gson to fill.
 */
package com.alrebex.hiopennet.model.output;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OutputGPS implements Parcelable {
    @SerializedName("Distance")
    @Expose
    private String distance;
    @SerializedName("Id")
    @Expose
    private String id;
    @SerializedName("StateProvinceId")
    @Expose
    private String stateProvinceId;
    @SerializedName("DistrictId")
    @Expose
    private String districtId;
    @SerializedName("District")
    @Expose
    private String district;
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("Phone")
    @Expose
    private String phone;
    @SerializedName("Latitude")
    @Expose
    private String latitude;
    @SerializedName("Longitude")
    @Expose
    private String longitude;

    public String getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.distance);
        dest.writeString(this.id);
        dest.writeString(this.stateProvinceId);
        dest.writeString(this.districtId);
        dest.writeString(this.district);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
    }

    public OutputGPS() {
    }

    protected OutputGPS(Parcel in) {
        this.distance = in.readString();
        this.id = in.readString();
        this.stateProvinceId = in.readString();
        this.districtId = in.readString();
        this.district = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
    }

    /**
     * Android looks this static field up by name to rebuild instances; newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<OutputGPS> CREATOR = new Creator<OutputGPS>() {
        @Override
        public OutputGPS createFromParcel(Parcel source) {
            return new OutputGPS(source);
        }

        @Override
        public OutputGPS[] newArray(int size) {
            return new OutputGPS[size];
        }
    };
}
