/* Stand-in for the Google Maps Android API (not served): how a marker is to look, parcelable. */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class MarkerOptions implements Parcelable {

    private LatLng position;
    private BitmapDescriptor icon;
    private String title, snippet;
    private float anchorU = 0.5f, anchorV = 1f;
    private boolean flat;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    public MarkerOptions title(String text) {
        title = text;
        return this;
    }

    public MarkerOptions snippet(String text) {
        snippet = text;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions flat(boolean isFlat) {
        flat = isFlat;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isFlat() {
        return flat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (position != null ? 1 : 0));
        if (position != null) {
            out.writeDouble(position.latitude);
            out.writeDouble(position.longitude);
        }
        // Only a resource id is written, so an icon made from a bitmap comes back as no icon; the
        // Maps API parcels the descriptor itself.
        out.writeInt(icon != null ? icon.resourceId : 0);
        out.writeString(title);
        out.writeString(snippet);
        out.writeFloat(anchorU);
        out.writeFloat(anchorV);
        out.writeByte((byte) (flat ? 1 : 0));
    }

    public static final Creator<MarkerOptions> CREATOR = new Creator<MarkerOptions>() {
        public MarkerOptions createFromParcel(Parcel in) {
            MarkerOptions options = new MarkerOptions();
            if (in.readByte() == 1) options.position(new LatLng(in.readDouble(), in.readDouble()));
            int icon = in.readInt();
            if (icon != 0) options.icon(BitmapDescriptorFactory.fromResource(icon));
            return options.title(in.readString()).snippet(in.readString()).anchor(in.readFloat(), in.readFloat()).flat(in.readByte() == 1);
        }

        public MarkerOptions[] newArray(int size) {
            return new MarkerOptions[size];
        }
    };
}
