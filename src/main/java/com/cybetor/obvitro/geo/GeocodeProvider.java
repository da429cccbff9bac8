package com.cybetor.obvitro.geo;

import android.location.Address;
import android.location.Location;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * City and country of a position, looked up with {@link Geocoder} off the calling thread: get
 * answers from what is known (null until the lookup of that place has come back).
 */
public class GeocodeProvider {

    public static class CityCountry {
        public final String city;
        public final String countryCode;

        public CityCountry(String city, String countryCode) {
            this.city = city;
            this.countryCode = countryCode;
        }
    }

    private static final GeocodeProvider instance = new GeocodeProvider();
    private final HashMap<String, CityCountry> known = new HashMap<>();

    public static GeocodeProvider get() {
        return instance;
    }

    /**
     * @param decimals the precision of the place (decimals of latitude and longitude)
     */
    public synchronized CityCountry get(Location location, int decimals) {
        final double lat = location.getLatitude(), lng = location.getLongitude();
        final String key = String.format(Locale.US, "%." + decimals + "f,%." + decimals + "f", lat, lng);
        if (!known.containsKey(key)) {
            known.put(key, null);
            new Thread(() -> {
                try {
                    List<Address> addresses = Geocoder.getFromLocation(lat, lng, 1);
                    if (!addresses.isEmpty()) {
                        Address a = addresses.get(0);
                        synchronized (GeocodeProvider.this) {
                            known.put(key, new CityCountry(a.getLocality(), a.getCountryCode()));
                        }
                    }
                } catch (Exception e) {
                    // the place stays unknown until it is asked for again
                    synchronized (GeocodeProvider.this) {
                        known.remove(key);
                    }
                }
            }, "geocode").start();
        }
        return known.get(key);
    }
}
