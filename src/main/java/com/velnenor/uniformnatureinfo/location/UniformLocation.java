/*
 * Holder for a resolved place that can cross process or component boundaries as a Parcelable.
 * Every field is public, string fields may be null, and the coordinates default to 0.
 */
package com.velnenor.uniformnatureinfo.location;

import android.os.Parcel;
import android.os.Parcelable;

public class UniformLocation implements Parcelable {
    /**
     * The Parcelable mechanism looks up this static field to rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<UniformLocation> CREATOR = new Creator<UniformLocation>() {
        @Override
        public UniformLocation createFromParcel(Parcel in) {
            return new UniformLocation(in);
        }

        @Override
        public UniformLocation[] newArray(int size) {
            return new UniformLocation[size];
        }
    };

    public UniformLocation() {
    }

    public UniformLocation(Parcel in) {
        readFromParcel(in);
    }

    public String addrStr;
    public String province;
    public String city;
    public String district;
    public String streetName;
    public String streetNumber;
    public double latitude;
    public double longitude;
    public String extraInfo;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeToParcel and readFromParcel must keep the same field order, including longitude
        // before latitude. Reordering one without the other silently swaps or corrupts values.
        out.writeString(addrStr);
        out.writeString(province);
        out.writeString(city);
        out.writeString(district);
        out.writeString(streetName);
        out.writeString(streetNumber);
        out.writeDouble(longitude);
        out.writeDouble(latitude);
        out.writeString(extraInfo);
    }

    private void readFromParcel(Parcel in) {
        addrStr = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        streetName = in.readString();
        streetNumber = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        extraInfo = in.readString();
    }

}
