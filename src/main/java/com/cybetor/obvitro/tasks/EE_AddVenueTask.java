/*
 * Builds a POST request that creates a venue from a Venue's name and new coordinates, merging in
 * the map that ObvitroApiV2.cityCountry returns for those coordinates. The value under key "cc" in
 * that map is kept, and is exposed through an accessor along with the upload id.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.Venue;

import java.util.HashMap;

public class EE_AddVenueTask extends ObviTroTask {

    Venue venue;
    public long uploadId;
    public String cc;

    public EE_AddVenueTask() {
        super();
    }

    public EE_AddVenueTask(Venue venue, long uploadId) {
        super();

        this.venue = venue;
        this.uploadId = uploadId;

        // When the venue has noLocation set, both coordinates are null, and those nulls go to
        // cityCountry and to the location params alike.
        String lat = venue.noLocation ? null : String.valueOf(venue.newLat);
        String lon = venue.noLocation ? null : String.valueOf(venue.newLon);
        HashMap<String, String> map = ObvitroApiV2.cityCountry(lat, lon);
        cc = map.get("cc");
        setRequestBuilder(ObviTro.path("/v2/venues").with(App.the().account())
                        .param("service", "obvitro")
                        .param("name", venue.name)
                        .param("location[lat]", lat)
                        .param("location[lng]", lon)
                        .params(map)
                        .jsonpath("venue")
                        .post()
        );
    }

    public long uploadId(){
        return uploadId;
    }

    public String cc(){
        return cc;
    }
}
