package com.obvitro.router;

import android.os.Bundle;
import android.util.Log;

import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;

import java.util.Map;

/**
 * Support for:
 * request, an API path ("/v2/albums/:id/photos") or a map with "path", "params", "listName" and
 * "declutter" (the class name of a PathDeclutter that finds the list in the answer); ":name"
 * parts are filled from the route's params.
 */
public class RequestPlugin extends RouterLoader.Plugin {

    public RequestPlugin() {
        super("request");
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object data, Bundle output) {
        Map<?, ?> config = data instanceof Map ? (Map<?, ?>) data : null;
        Object path = config != null ? config.get("path") : data;
        if (!(path instanceof String)) return;

        String filled = context.fill((String) path);
        if (filled == null) return;
        RequestBuilder rb = ObviTro.path(filled);
        if (config != null && config.get("params") instanceof Map) {
            for (Map.Entry<?, ?> param : ((Map<?, ?>) config.get("params")).entrySet()) {
                String value = context.fill(String.valueOf(param.getValue()));
                // a param the route did not get is left out
                if (value != null) rb.param(String.valueOf(param.getKey()), value);
            }
        }
        if (config != null && config.get("declutter") instanceof String) {
            try {
                rb.declutter((PathDeclutter) Class.forName((String) config.get("declutter")).newInstance());
            } catch (Exception e) {
                Log.e("RequestPlugin", "declutter", e);
            }
        }
        output.putSerializable("NavigationIntent.key.requestBuilder", rb);
        if (config != null && config.get("listName") != null) {
            String listName = context.fill(String.valueOf(config.get("listName")));
            if (listName != null) output.putString("NavigationIntent.key.listName", listName);
        }
    }
}
