// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.MessageContent;

/** A place: latitude, longitude and its name or address (poi). The app hands it to a map screen in an Intent. */
public class LocationMessage extends MessageContent {

    private final double lat;
    private final double lng;
    private final String poi;

    private LocationMessage(double lat, double lng, String poi) {
        this.lat = lat;
        this.lng = lng;
        this.poi = poi;
    }

    public static LocationMessage obtain(double lat, double lng, String poi) {
        return new LocationMessage(lat, lng, poi);
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(poi);
    }

    public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel in) {
            return new LocationMessage(in.readDouble(), in.readDouble(), in.readString());
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };
}
