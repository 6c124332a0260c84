/*
 * Stand-in for the Google Maps Android API (not served): a camera move, either to a position or
 * to fit bounds into the map's size (Web Mercator, 256 px tiles).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (position != null) return position;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360;
        double latSpan = Projection.mercatorY(bounds.northeast.latitude) - Projection.mercatorY(bounds.southwest.latitude);
        // Fits using 256 pixel tiles, while the real map makes the world about 256 dp wide at zoom
        // 0, so on a dense screen the real fit zooms out further.
        double zoomX = log2(Math.max(1, width - 2 * padding) / 256.0 / Math.max(lngSpan / 360, 1e-9));
        double zoomY = log2(Math.max(1, height - 2 * padding) / 256.0 / Math.max(latSpan / (2 * Math.PI), 1e-9));
        float zoom = (float) Math.max(0, Math.min(21, Math.min(zoomX, zoomY)));
        double centerLng = bounds.southwest.longitude + lngSpan / 2;
        double centerLat = Projection.latitude((Projection.mercatorY(bounds.northeast.latitude) + Projection.mercatorY(bounds.southwest.latitude)) / 2);
        return new CameraPosition(new LatLng(centerLat, centerLng > 180 ? centerLng - 360 : centerLng), zoom, current.tilt, current.bearing);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
