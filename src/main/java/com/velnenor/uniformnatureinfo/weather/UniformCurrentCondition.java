package com.velnenor.uniformnatureinfo.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Weather object
 */
public class UniformCurrentCondition implements Parcelable {

    /**
     * Current time in Millis
     */
    public long timeMillis = -1;

    /**
     * True if it is day time. False otherwise.
     */
    public boolean isDayTime = true;

    /**
     * Current weather condition
     */
    public int weatherType = UniformWeatherTypes.WEATHER_NONE;

    /**
     * Current temperature
     */
    public float temperature = -1;

    /**
     * Extra info [vendor dependent]
     */
    public String extraInfo;

    /**
     * Constructor
     */
    public UniformCurrentCondition() {
    }

    /**
     * Constructor used in Parcelable's createFromParcel method.
     * 
     * @param parcel the UniformCurrentCondition as Parcel
     */
    public UniformCurrentCondition(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: long, int, int, float,
     * string. A parcel carries no field names, so reordering or adding a field on only one side
     * shifts every later read.
     */
    private void readFromParcel(Parcel parcel) {
        timeMillis = parcel.readLong();
        // The flag travels as an int, 1 for true and 0 for false, and any nonzero value reads back
        // as true.
        isDayTime = parcel.readInt() != 0;
        weatherType = parcel.readInt();
        temperature = parcel.readFloat();
        // A null extraInfo comes back as null.
        extraInfo = parcel.readString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so there are no special contents to report.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeMillis);
        dest.writeInt(isDayTime ? 1 : 0);
        dest.writeInt(weatherType);
        dest.writeFloat(temperature);
        dest.writeString(extraInfo);
    }

    /**
     * Used to convert a parcel to a UniformCurrentCondition object
     */
    public static final Parcelable.Creator<UniformCurrentCondition> CREATOR
     = new Parcelable.Creator<UniformCurrentCondition>() {
        public UniformCurrentCondition createFromParcel(Parcel in) {
            return new UniformCurrentCondition(in);
        }

        public UniformCurrentCondition[] newArray(int size) {
            return new UniformCurrentCondition[size];
        }
    };
}
