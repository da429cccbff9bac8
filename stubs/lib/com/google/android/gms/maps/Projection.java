// Stand-in for Google Maps (not served here): screen points to places, for a plain
// equirectangular view around the camera's target (zoom z shows 360 / 2^z degrees of longitude).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        int w = Math.max(map.view.getWidth(), 1), h = Math.max(map.view.getHeight(), 1);
        double degreesPerPixel = 360.0 / Math.pow(2, map.zoom) / w;
        return new LatLng(map.target.latitude - (point.y - h / 2.0) * degreesPerPixel,
                map.target.longitude + (point.x - w / 2.0) * degreesPerPixel);
    }
}
