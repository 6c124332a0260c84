/* Stand-in for the Google Maps Android API (not served): a line's points, width and colour, parcelable. */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions implements Parcelable {

    private final List<LatLng> points = new ArrayList<>();
    private float width = 10;
    private int color = 0xff000000;

    public PolylineOptions() {
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(points.size());
        for (LatLng point : points) {
            out.writeDouble(point.latitude);
            out.writeDouble(point.longitude);
        }
        out.writeFloat(width);
        out.writeInt(color);
    }

    public static final Creator<PolylineOptions> CREATOR = new Creator<PolylineOptions>() {
        public PolylineOptions createFromParcel(Parcel in) {
            PolylineOptions options = new PolylineOptions();
            for (int i = in.readInt(); i > 0; i--) options.add(new LatLng(in.readDouble(), in.readDouble()));
            return options.width(in.readFloat()).color(in.readInt());
        }

        public PolylineOptions[] newArray(int size) {
            return new PolylineOptions[size];
        }
    };
}
