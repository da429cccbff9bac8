package com.obvitro.router;

import android.os.Bundle;

/**
 * Support for:
 * url, a web address the screen loads; ":name" parts are filled from the route's params
 */
public class UrlPlugin extends RouterLoader.Plugin {

    public UrlPlugin() {
        super("url");
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object data, Bundle output) {
        String url = data instanceof String ? context.fill((String) data) : null;
        if (url != null) output.putString("NavigationIntent.key.url", url);
    }
}
