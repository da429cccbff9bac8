package com.cybetor.obvitro.fragment.decorator;

import android.location.Location;

import com.cybetor.obvitro.App;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;

public class CurrentLocationDecorator extends Decorator {

    @Override
    public void onConfigureRequest(RequestBuilder rb) {
        // Adds the current location to ObviTro requests only. With no location, the request is left
        // unchanged.
        Location currentLocation = App.the().getFusedLocationProvider().getLocation();
        if (currentLocation != null &&
            rb instanceof ObviTro) {
            ((ObviTro) rb).latlng(Double.toString(currentLocation.getLatitude()),
                Double.toString(currentLocation.getLongitude()));
        }
    }
}
