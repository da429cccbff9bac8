package com.obvitro.router;

import android.os.Bundle;

/**
 * Support for:
 * newsIcon, true shows the news badge in the screen's toolbar
 */
public class NewsIconPlugin extends RouterLoader.Plugin {
    public static final String KEY_NEWS_ICON = "NavIntent.key.newsIcon";

    public NewsIconPlugin() {
        super("newsIcon");
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object data, Bundle output) {
        output.putBoolean(KEY_NEWS_ICON, Boolean.TRUE.equals(data));
    }
}
