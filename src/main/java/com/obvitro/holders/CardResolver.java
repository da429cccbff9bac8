/*
 * Maps a server Card's type string to the subtype key used to pick a holder. Mission, blog post,
 * featured user and enable-location types each have their own key, and several album types share
 * "album". Any other type returns null.
 */
package com.obvitro.holders;

import com.obvitro.generics.GenericResolver;
import com.obvitro.sdk.Card;

import java.util.Arrays;
import java.util.List;

public class CardResolver extends GenericResolver.SubResolver<Card> {

    public static final String TYPE_USER = "user";
    public static final String TYPE_MISSION = "mission";
    public static final String TYPE_BLOG_POST = "blogPost";
    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_ENABLE_LOCATION = "enableLocation";

    /**
     * "mission" is listed here, but the "mission" case in key matches first, so such cards get
     * TYPE_MISSION and never reach this list.
     */
    public static final List<String> SUPPORTED_ALBUM_TYPES = Arrays.asList("featuredAlbum", "popular", "aroundYou", "mission");

    @Override
    public String key(Card card) {
        // A string switch on a null card.type throws NullPointerException.
        switch (card.type) {
            default:
                // Unmatched types fall here: "popular" gives "album", and an unlisted type such as
                // "foo" gives null.
                return SUPPORTED_ALBUM_TYPES.contains(card.type) ? TYPE_ALBUM : null;

            case "mission":
                return TYPE_MISSION;

            case "blogPost":
                return TYPE_BLOG_POST;

            // Featured-user cards map to the "user" subtype, which CardGridUser declares.
            case "featuredUser":
                return TYPE_USER;

            case "enableLocation":
                return TYPE_ENABLE_LOCATION;
        }
    }
}
