/*
 * Holds the data part of a contract reply: a total count plus the list of Contracts. Gson fills
 * it, and it is Parcelable so the whole set can be passed between Android components.
 * totalContracts comes from its own JSON key and is not computed from the list. Nothing here
 * checks that it equals contracts.size().
 */
package com.alrebex.hiopennet.model.contract;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataNumberOfContract implements Parcelable{
    @Expose
    @SerializedName("totalContracts")
    private int totalContracts;

    @Expose
    @SerializedName("contracts")
    private ArrayList<Contracts> contracts;

    public int getTotalContracts() { return totalContracts; }
    public ArrayList<Contracts> getContracts() { return contracts; }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalContracts);
        // writeTypedList records a null list as a length of -1, and createTypedArrayList turns
        // that back into null. A missing contracts array therefore stays null after unparcelling
        // rather than becoming empty.
        dest.writeTypedList(this.contracts);
    }

    public DataNumberOfContract() {
    }

    protected DataNumberOfContract(Parcel in) {
        this.totalContracts = in.readInt();
        this.contracts = in.createTypedArrayList(Contracts.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<DataNumberOfContract> CREATOR = new Parcelable.Creator<DataNumberOfContract>() {
        @Override
        public DataNumberOfContract createFromParcel(Parcel source) {
            return new DataNumberOfContract(source);
        }

        @Override
        public DataNumberOfContract[] newArray(int size) {
            return new DataNumberOfContract[size];
        }
    };
}
