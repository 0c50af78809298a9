/*
 * Holds one LED device's stored fields and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. dbData fills instances from
 * tbDevice rows.
 */
package com.norrovik.jingcaiyi.leddevice;

import android.os.Parcel;
import android.os.Parcelable;

public class LedDevice implements Parcelable {
    /**
     * Row id read from the _id column by dbData; addDevice(LedDevice) never passes it on, because
     * the table assigns its own.
     */
    public int id;
    public String mac;
    public String name;
    public int status;
    public int onoff;
    public String cpassword;
    public String devicenum;
    public String devicetimeon;
    public String devicetimeoff;
    public String password;

    public LedDevice() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "name:" + name + "mac:" + mac + " status:" + status + "onoff:" + onoff + "password:" + password + "cpassword" + cpassword + "devicenum" + devicenum + "devicetimeon" + devicetimeon + "devicetimeoff" + devicetimeoff;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in the Parcel constructor exactly; swapping two
        // writeString calls would swap those values on the receiving side without any error.
        dest.writeInt(id);
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeInt(onoff);
        dest.writeString(cpassword);
        dest.writeString(devicenum);
        dest.writeString(devicetimeon);
        dest.writeString(devicetimeoff);
        dest.writeString(password);
    }

    public LedDevice(Parcel in) {
        this.id = in.readInt();
        this.mac = in.readString();
        this.name = in.readString();
        this.status = in.readInt();
        this.onoff = in.readInt();
        this.cpassword = in.readString();
        this.devicenum = in.readString();
        this.devicetimeon = in.readString();
        this.devicetimeoff = in.readString();
        this.password = in.readString();
    }

    public static final Creator<LedDevice> CREATOR = new Creator<LedDevice>() {

        @Override
        public LedDevice createFromParcel(Parcel source) {
            return new LedDevice(source);
        }

        @Override
        public LedDevice[] newArray(int size) {
            return new LedDevice[size];
        }

    };
}
