/*
 * Server reply whose "data" is a JSON array of OutputGPS, made Parcelable so it can be passed
 * between Android components.
 */
package com.alrebex.hiopennet.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.OutputGPS;

import java.util.ArrayList;

public class GPS extends BaseResponse implements Parcelable {

    @Expose
    @SerializedName("data")
    private ArrayList<OutputGPS> data = null;

    public ArrayList<OutputGPS> getData() {
        return data;
    }

    public GPS() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list is written; message and statusCode are not, so a copy rebuilt through
        // CREATOR has them null.
        dest.writeTypedList(this.data);
    }

    protected GPS(Parcel in) {
        // This must read in the same order that writeToParcel wrote, and a null list comes back
        // null.
        this.data = in.createTypedArrayList(OutputGPS.CREATOR);
    }

    public static final Creator<GPS> CREATOR = new Creator<GPS>() {
        @Override
        public GPS createFromParcel(Parcel source) {
            return new GPS(source);
        }

        @Override
        public GPS[] newArray(int size) {
            return new GPS[size];
        }
    };
}
