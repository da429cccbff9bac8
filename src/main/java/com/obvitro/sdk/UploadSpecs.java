/*
 * Collects one photo upload's settings (image paths, filter and frame labels, location, venue,
 * tagged people, caption and target services) and turns them into request parameters through
 * toJSON. Callers fill the public fields and setters first; toJSON only reads that state, apart
 * from asking the device's telephony service for a country code when none was set. The class
 * implements Serializable so a whole instance can be passed along in serialized form.
 */
package com.obvitro.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cybetor.obvitro.App;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSpecs implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances still be read after class changes, as
     * long as this value stays the same.
     */
    private static final long serialVersionUID = -7987943736693979541L;

    public boolean framesGridVisible = false;
    public boolean filterGridVisible = true;
    public boolean filterWasHidden = true;

    public boolean noExifOrientation = true;
    public double exifLat;
    public double exifLon;

    private boolean noLocation = false;
    private String city = "";
    private String countryCode= "";
    private Venue venue;
    public String filename = "";
    private String description = "";

    public String readableFilter = "Normal";

    public String readableFrame = "Blank";

    public String processedFilePath = "";

    private Mission mission;

    public boolean cropped = false;
    public boolean pimped = false;
    public boolean pressedUnlock;
    public String photosource = "";

    public boolean photoGeo;

    public String internalFilter = "";
    public String internalFrame = "";

    public String croppedImagePath = "";
    public String filePath = "";

    public String exifOrientation = "1";

    public ArrayList<String> services = new ArrayList<String>();

    private String albumName;

    private ArrayList<com.obvitro.sdk.Person> people = new ArrayList<com.obvitro.sdk.Person>();

    public UploadSpecs() {
    }

    /**
     * Picks croppedImagePath when cropped is true and filePath otherwise. toJSON sends filePath as
     * original_filename whatever the crop state.
     */
    public String filePath() {
        return cropped ? croppedImagePath : filePath;
    }

    public Venue venue() {
        return venue;
    }

    /**
     * The venue is replaced even when null. The country code changes only when the suggestions
     * hold a city whose location has a non-empty countryCode; otherwise the earlier value stays.
     */
    public void setVenue(final Venue _venue, Suggestions suggestions) {
        venue = _venue;
        if (suggestions != null) {
            Album city = suggestions.city;
            if (city != null && city.location != null && !TextUtils.isEmpty(city.location.countryCode)) {
                setCountryCode(city.location.countryCode);
            }
        }
    }

    /**
     * This overload always overwrites countryCode, so passing null or an empty string makes toJSON
     * fall back to the network country.
     */
    public void setVenue(final Venue _venue, String countryCode) {
        venue = _venue;
        setCountryCode(countryCode);
    }

    public String city() {
        return city;
    }

    public void setCity(final String _city) {
        city = _city;
    }

    public String countryCode() {
        return countryCode;
    }

    public void setCountryCode(final String _countryCode) {
        countryCode = _countryCode;
    }

    public String description() {
        return description;
    }

    public void setDescription(final String _description) {
        description = _description;
    }

    public boolean noLocation() {
        return noLocation;
    }

    public void setNoLocation(final boolean _noLocation) {
        noLocation = _noLocation;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(final String _albumName) {
        albumName = _albumName;
    }

    public void setMission(Mission _mission) {
        mission = _mission;
    }

    public Mission getMission() {
        return mission;
    }

    /**
     * A key is added only when its value is present, except cropped and pimped, which are always
     * sent as "1" or "0". A JSONException is swallowed and the partly filled object is returned.
     * For example, with defaults and countryCode "de", the result holds cc "de", filter "Normal",
     * frame "Blank", cropped "0" and pimped "0".
     */
    public JSONObject toJSON() {

        JSONObject request = new JSONObject();
        try {

            // Tagged people are sent as one comma-joined string of handles, so handles a and b
            // become "a,b".
            if (people.size() > 0) {
                ArrayList<String> _people = new ArrayList<String>();
                for (Person p : people) {
                    _people.add(p.handle());
                }
                request.put("people", TextUtils.join(",", _people));
            }

            // A description of only whitespace is skipped, but a kept one is sent untrimmed.
            if (description() != null && description().trim().length() > 0) {
                request.put("description", description());
            }

            if (!TextUtils.isEmpty(countryCode())) {
                request.put("cc", countryCode());
            } else {
                // Without a stored country code, the network country ISO from the application
                // context is used; if that is empty too, no cc key is written.
                TelephonyManager tm = (TelephonyManager) App.the().getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (!TextUtils.isEmpty(tm.getNetworkCountryIso()))
                    request.put("cc", tm.getNetworkCountryIso());
            }

            if (!TextUtils.isEmpty(readableFilter))
                request.put("filter", readableFilter);

            if (!TextUtils.isEmpty(readableFrame))
                request.put("frame", readableFrame);

            // Venues marked newLocation add nothing. A city venue with no serviceId is sent by
            // name as city; any other venue sends its serviceId as venueId, even an empty one.
            if (venue() != null && !venue().newLocation) {
                if(TextUtils.isEmpty(venue().serviceId) && venue().isCity) {
                    request.put("city", venue().name);
                } else {
                    request.put("venueId", venue().serviceId);
                }
                request.put("venueServiceName", venue().venueServiceName);
            }

            request.put("cropped", cropped ? "1" : "0");
            request.put("pimped", pimped ? "1" : "0");

            // The noLocation key is omitted, not sent as "0", when the flag is false.
            if (noLocation())
                request.put("noLocation", "1");

            if (services != null && services.size() > 0)
                request.put("services", TextUtils.join(",", services));

            if (!TextUtils.isEmpty(filePath))
                request.put("original_filename", filePath);

        } catch (JSONException e) {
        }
        return request;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show up in toJSON.
     */
    public void setPeople(ArrayList<Person> _people) {
        people = _people;
    }

    public ArrayList<Person> people() {
        return people;
    }

}
