// Stand-in for Google Maps (not served here): the map's own controls, which it does not draw.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControls = true, myLocationButton = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
