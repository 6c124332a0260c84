/*
 * Stand-in for the Google Maps Android API (not served): a marker on the map until it is removed;
 * showInfoWindow asks the map's adapter for the window's contents.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private final boolean flat;
    private float alpha = 1f;
    private boolean visible = true;
    private boolean infoWindowShown;
    private View infoContents;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.flat = options.isFlat();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
    }

    public boolean isFlat() {
        return flat;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float value) {
        alpha = value;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View window = adapter != null ? adapter.getInfoWindow(this) : null;
        infoContents = window != null ? window : (adapter != null ? adapter.getInfoContents(this) : null);
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The view the adapter gave for the open info window, or null. */
    public View getInfoContents() {
        return infoContents;
    }

    public void remove() {
        infoWindowShown = false;
        map.forget(this);
    }
}
