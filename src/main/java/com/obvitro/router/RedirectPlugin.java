package com.obvitro.router;

import android.os.Bundle;

/**
 * Support for:
 * redirect, another route whose output this route takes; ":name" parts are filled from the
 * route's params
 */
public class RedirectPlugin extends RouterLoader.Plugin {

    public RedirectPlugin() {
        super("redirect");
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object data, Bundle output) {
        String route = data instanceof String ? context.fill((String) data) : null;
        if (route != null) output.putAll(context.getRouter().outputFor(route));
    }
}
