/*
 * Resolves a route string to a context and builds an output from it. match parses the string as a
 * Uri, strips slashes from its path and merges global and query params. It then tries each map
 * pattern in insertion order, keeps the first whose segments fit, and caches the result per
 * string, misses included. outputFor makes an output with newOutput and runs, in list order, each
 * plugin whose name is a key of the matched config. A cached context keeps the routes and global
 * params it was built with until clearCache empties the cache.
 */
package com.obvitro.router;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches route strings ("album/123/photos?sort=top") against the patterns of a navigation map
 * ("album/:id/photos") and lets the plugins turn the matched route's config into an output.
 */
public abstract class AbstractRouter<I, O> {

    /** pattern -> config (plugin name -> plugin data), in map order */
    private static final Pattern PARAM = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");

    /**
     * Insertion order sets priority: the first pattern that fits wins, and putting an existing
     * pattern again replaces its config but keeps its place.
     */
    protected final LinkedHashMap<String, Map<String, Object>> routes = new LinkedHashMap<>();
    protected final List<RouterLoader.Plugin> plugins = new ArrayList<>();
    protected final Map<String, Object> globalParams = new HashMap<>();
    /**
     * Keyed by the string as asked, with null stored under the empty string; entries leave only
     * through clearCache.
     */
    private final Map<String, RouteContext> cache = new HashMap<>();

    public class RouteContext {
        private final String url;
        private final String route;
        private final Map<String, Object> config;
        private final Map<String, Object> params;

        RouteContext(String url, String route, Map<String, Object> config, Map<String, Object> params) {
            this.url = url;
            this.route = route;
            this.config = config;
            this.params = params;
        }

        /** the string that was asked for */
        public String getUrl() { return url; }

        /** the map pattern it matched, null when nothing matched */
        public String getRoute() { return route; }

        public Map<String, Object> getConfig() { return config; }

        /** global params, then the query, then the pattern's :params */
        public Map<String, Object> getParams() { return params; }

        public AbstractRouter<I, O> getRouter() { return AbstractRouter.this; }

        /** replaces each ":name" of the text with the param of that name; null when one is missing */
        public String fill(String text) {
            // With params {id=7}, "album/:id" becomes "album/7"; quoteReplacement keeps a "$" or
            // "\" in a value literal instead of reading it as a group reference.
            Matcher matcher = PARAM.matcher(text);
            StringBuffer out = new StringBuffer();
            while (matcher.find()) {
                Object value = params.get(matcher.group(1));
                // Stops at the first name with no value, so a text is filled completely or not at
                // all.
                if (value == null) return null;
                matcher.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(value)));
            }
            matcher.appendTail(out);
            return out.toString();
        }
    }

    protected abstract O newOutput(RouteContext context);

    protected abstract void apply(RouterLoader.Plugin plugin, RouteContext context, Object data, O output);

    public AbstractRouter<I, O> globalParam(String name, Object value) {
        globalParams.put(name, value);
        return this;
    }

    void addRoutes(Map<String, Object> map) {
        if (map == null) return;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // Values that are not maps are skipped; keys lose outer slashes, so "/album/:id/" and
            // "album/:id" name the same pattern.
            if (e.getValue() instanceof Map) {
                //noinspection unchecked
                routes.put(trim(e.getKey()), (Map<String, Object>) e.getValue());
            }
        }
    }

    void addPlugins(List<RouterLoader.Plugin> list) {
        // Replaces the plugin list rather than adding to it; its order is the order outputFor
        // applies them in.
        plugins.clear();
        plugins.addAll(list);
    }

    public boolean hasRoute(String url) {
        return match(url).getRoute() != null;
    }

    /**
     * An unknown route gives an output that only carries its path, so the host that shows it
     * falls back the way it does for any bundle it cannot show.
     */
    public O outputFor(String url) {
        RouteContext context = match(url);
        O output = newOutput(context);
        if (context.getRoute() == null) {
            Log.w("Router", "no route for " + url);
            return output;
        }
        for (RouterLoader.Plugin plugin : plugins) {
            // A plugin whose name is absent from the config is not run; one whose key maps to null
            // still receives null.
            if (context.getConfig().containsKey(plugin.getName())) {
                apply(plugin, context, context.getConfig().get(plugin.getName()), output);
            }
        }
        return output;
    }

    public void clearCache() {
        cache.clear();
    }

    RouteContext match(String url) {
        String key = url == null ? "" : url;
        RouteContext cached = cache.get(key);
        if (cached != null) return cached;

        Uri uri = Uri.parse(key);
        String path = trim(uri.getPath() == null ? "" : uri.getPath());
        if (uri.getHost() != null && uri.getScheme() != null && uri.getScheme().equals("obvitro")) {
            // obvitro://album/1 carries the first segment as host
            path = trim(uri.getHost() + "/" + path);
        }
        // Later puts win: query values override global params here, and pattern params override
        // both below.
        Map<String, Object> params = new HashMap<>(globalParams);
        // Android's Uri throws on query access for an opaque string such as "mailto:x", so only
        // hierarchical ones are read.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) params.put(name, uri.getQueryParameter(name));
        }

        // Unmatched result: null route and empty config, but the global and query params are kept.
        RouteContext found = new RouteContext(key, null, new HashMap<String, Object>(), params);
        // split drops trailing empty strings, so an empty path is the single segment "" and
        // matches only the pattern "".
        String[] segments = path.split("/");
        for (Map.Entry<String, Map<String, Object>> route : routes.entrySet()) {
            Map<String, Object> matched = matchPattern(route.getKey().split("/"), segments);
            if (matched != null) {
                params.putAll(matched);
                found = new RouteContext(key, route.getKey(), route.getValue(), params);
                break;
            }
        }
        cache.put(key, found);
        return found;
    }

    private static Map<String, Object> matchPattern(String[] pattern, String[] segments) {
        // Segment counts must be equal: "album/:id/photos" against "album/123/photos" yields
        // {id=123}, while "album/123" fails.
        if (pattern.length != segments.length) return null;
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith(":")) {
                // A :param needs a non-empty segment, so "album//photos" does not fit it.
                if (segments[i].isEmpty()) return null;
                params.put(pattern[i].substring(1), segments[i]);
            } else if (!pattern[i].equals(segments[i])) {
                return null;
            }
        }
        return params;
    }

    private static String trim(String path) {
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path;
    }
}
