/*
 * Checks the app's Router as built from the application context. route turns a path string into
 * the Bundle that Router.outputFor returns, and the tests read screen type, fragment name, path
 * arguments and the serialized RequestBuilder from it. One test walks every entry in the router's
 * route map. It checks that each holder name and each string decorator name resolves to a class
 * through RouterUtils.classForName, and that each request's declutter class can be instantiated.
 * An unknown path yields a bundle with no type and no fragment.
 */
package com.obvitro.router;

import android.os.Bundle;

import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.mjolnir.RequestBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Routes through the app's router and its navigation map (assets/navigation.kryo).
 */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private Bundle route(String route) {
        // Builds the router again on each call from the Robolectric application.
        return Router.from(RuntimeEnvironment.getApplication()).outputFor(route);
    }

    @Test
    public void routeGivesItsScreen() {
        // The segment 42 becomes both the albumId argument and part of the request path
        // /v2/albums/42/photos.
        Bundle b = route("album/42/photos");
        assertEquals(8, b.getInt("NavIntent.key.type"));
        assertEquals("RecyclerViewFragment", b.getString(Router.KEY_FRAGMENT));
        assertEquals("42", b.getString("NavIntent.key.albumId"));
        assertEquals("/v2/albums/42/photos", ((RequestBuilder) b.getSerializable("NavigationIntent.key.requestBuilder")).path);
        assertEquals("album/42/photos", b.getString(Router.KEY_PATH));
    }

    @Test
    public void redirectAndDecoratorConfig() {
        // With a query string attached, the route still resolves, here to type 36.
        assertEquals(36, route("upload/start?source=onboarding").getInt("NavIntent.key.type"));
        // SingleInputDecorator.configFor copies the route's config into the output
        assertEquals("email", route("form/email").getString("type"));
        // a param the route did not get leaves the request's param out
        RequestBuilder rb = (RequestBuilder) route("nearby?lat=59").getSerializable("NavigationIntent.key.requestBuilder");
        assertEquals("59", rb.params.get("lat"));
        // Only lat=59 was given, so lng is absent from the params rather than present with an
        // empty value.
        assertFalse(rb.params.containsKey("lng"));
    }

    @Test
    public void everyRouteNamesBuiltClasses() throws Exception {
        for (Map.Entry<String, Map<String, Object>> route : Router.from(RuntimeEnvironment.getApplication()).routes.entrySet()) {
            Map<String, Object> config = route.getValue();
            // A route with no holders list is checked against an empty list.
            for (Object holder : config.containsKey("holders") ? (List<?>) config.get("holders") : Collections.emptyList())
                assertNotNull(route.getKey() + " " + holder, RouterUtils.classForName(HolderPlugin.HOLDERS_PACKAGE, (String) holder));
            // Decorator entries that are not strings are skipped.
            for (Object decorator : config.containsKey("decorators") ? (List<?>) config.get("decorators") : Collections.emptyList())
                if (decorator instanceof String) assertNotNull(route.getKey() + " " + decorator, RouterUtils.classForName(DecoratorsPlugin.PACKAGES, (String) decorator));
            // Class.forName or newInstance throws if the declutter class is missing or cannot be
            // built with no arguments, which fails the test.
            if (config.get("request") instanceof Map && ((Map<?, ?>) config.get("request")).containsKey("declutter"))
                Class.forName((String) ((Map<?, ?>) config.get("request")).get("declutter")).newInstance();
        }
    }

    @Test
    public void unknownRouteShowsNothing() {
        Bundle b = route("no/such/route");
        assertFalse(b.containsKey("NavIntent.key.type"));
        // getFragment gets a null first argument and this bundle, and must return null when the
        // bundle has no fragment.
        assertNull(NavigationIntent.getFragment(null, b));
    }
}
