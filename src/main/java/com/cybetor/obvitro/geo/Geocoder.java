/*
 * Turns a latitude and longitude into android.location.Address objects by calling a JSON geocoding
 * web service over HTTP. getFromLocation validates the coordinates, builds the request URL and
 * reads the whole response body as UTF-8. It then hands the text to processJson, which keeps at
 * most maxResults entries and builds each one with parseAddress from its address_components.
 */
package com.cybetor.obvitro.geo;

import android.location.Address;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Geocoder {

    /**
     * Returns a list of address objects for the given position.
     */
    public static List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException, JSONException {

        // Out-of-range coordinates fail fast with IllegalArgumentException before any network
        // work, e.g. a latitude of 91 or a longitude of -180.5.
        if (latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException("latitude == " + latitude);
        }
        if (longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("longitude == " + longitude);
        }

        // The system property obvitro.maps.url can replace the base host. Locale.ENGLISH makes %f
        // always print '.' as the decimal separator with six decimals, so 48.2 becomes 48.200000;
        // a comma-decimal locale would otherwise corrupt the latlng pair.
        String query = System.getProperty("obvitro.maps.url", "http://maps.googleapis.com") + String.format(Locale.ENGLISH, "/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language=en", latitude, longitude);

        OkHttpClient client = new OkHttpClient();
        HttpURLConnection connection = new OkUrlFactory(client).open(new URL(query));
        String result = null;
        InputStream in = null;
        try {
            in = connection.getInputStream();
            byte[] buf = readFully(in);
            result = new String(buf, "UTF-8");
        } finally {
            // Closing in finally releases the stream even when reading or decoding throws. A
            // failure in getInputStream itself leaves in null and propagates as IOException.
            if (in != null) in.close();
        }
        return processJson(result, maxResults);
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        // read returns -1 only at end of stream, and only count bytes are copied because a read
        // may fill the buffer partly.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static List<Address> processJson(String input, int max) throws JSONException {
        List<Address> results = new ArrayList<Address>();

        JSONObject jsonObject = new JSONObject(input);
        String status = jsonObject.getString("status");

        // Any status other than OK, compared case-insensitively, such as ZERO_RESULTS, yields an
        // empty list instead of an exception.
        if ("ok".equalsIgnoreCase(status)) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                results.add(parseAddress(json));
                // The limit is checked after adding, so max 2 with five results stops after the
                // second. A max of 0 or less still returns one address when results exist.
                if (results.size() >= max) break;
            }
        }
        return results;
    }

    private static Address parseAddress(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("address_components");
        Address address = new Address(Locale.ENGLISH);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject current = jsonArray.getJSONObject(i);
            JSONArray types = current.getJSONArray("types");
            // A component may list several types, so every matching type is applied. A later
            // component with the same type overwrites the earlier value, and unlisted types are
            // ignored.
            for (int j = 0; j < types.length(); j++) {
                String currentType = types.getString(j);
                if ("street_address".equals(currentType)) {
                    address.setAddressLine(0, current.getString("long_name"));
                } else if ("country".equals(currentType)) {
                    address.setCountryName(current.getString("long_name"));
                    address.setCountryCode(current.getString("short_name"));
                } else if ("administrative_area_level_1".equals(currentType)) {
                    address.setAdminArea(current.getString("long_name"));
                } else if ("administrative_area_level_2".equals(currentType)) {
                    address.setSubAdminArea(current.getString("long_name"));
                } else if ("locality".equals(currentType)) {
                    address.setLocality(current.getString("long_name"));
                } else if ("sublocality".equals(currentType)) {
                    address.setSubLocality(current.getString("long_name"));
                } else if ("premise".equals(currentType)) {
                    address.setPremises(current.getString("long_name"));
                } else if ("postal_code".equals(currentType)) {
                    address.setPostalCode(current.getString("long_name"));
                } else if ("natural_feature".equals(currentType)
                        || "airport".equals(currentType)
                        || "park".equals(currentType)
                        || "point_of_interest".equals(currentType)) {
                    // All four feature-like types share one field, so whichever of them comes last
                    // wins.
                    address.setFeatureName(current.getString("long_name"));
                }
            }
        }
        return address;
    }
}
