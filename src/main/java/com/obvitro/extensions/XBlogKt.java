package com.obvitro.extensions;

import android.net.Uri;

/**
 * Blog links.
 */
public final class XBlogKt {

    private XBlogKt() {
    }

    /**
     * The post's slug: the last segment of its link's path (".../blog/blue-hour" gives
     * "blue-hour"); null for no link.
     */
    public static String blogLinkToSlug(String url) {
        return url == null ? null : Uri.parse(url).getLastPathSegment();
    }
}
