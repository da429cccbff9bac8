/*
 * Stores an integer index in the host fragment's argument bundle and turns it into request
 * parameters when the fragment configures its request. onCreate keeps the fragment, index() and
 * setIndex read and write the argument under KEY_REQUEST_INDEX, and onConfigureRequest hands the
 * current index to a subclass hook. Album maps its constants to sort or location filters.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.fragment.DecoratedFragment;
import com.obvitro.mjolnir.RequestBuilder;

/**
 * Sets/Gets an index that is translated into a request params
 */
public class RequestIndexDecorator extends Decorator {

    public static final String KEY_REQUEST_INDEX = "RequestIndexDecorator.index";

    DecoratedFragment fragment;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        this.fragment = (DecoratedFragment) fragment;
    }

    @Override
    public void onDestroy() {
        fragment = null;
    }

    private static void setInitialIndex(Bundle b, int index) {
        b.putInt(KEY_REQUEST_INDEX, index);
    }

    /**
     * Returns 0 when the key is absent or the fragment has no arguments bundle, because the null
     * dereference is caught.
     */
    public int index() {
        // fragment.getArguments() can be null
        int index = 0;
        try {
            index = fragment.getArguments().getInt(KEY_REQUEST_INDEX, 0);
        } catch (NullPointerException ignore) {
        }
        return index;
    }

    /**
     * When the fragment has no arguments bundle the value is silently dropped, so a later index()
     * still returns 0.
     */
    public void setIndex(int value) {
        try {
            fragment.getArguments().putInt(KEY_REQUEST_INDEX, value);
        } catch (NullPointerException ignore) {
        }
    }

    @Override
    public void onConfigureRequest(RequestBuilder rb) {
        onConfigureRequest(rb, index());
    }

    /**
     * Subclasses must override this; the base version throws, so configuring a request through a
     * plain RequestIndexDecorator fails.
     */
    protected void onConfigureRequest(RequestBuilder rb, int index) {
        throw new IllegalStateException("method not implemented");
    }

    public static class Album extends RequestIndexDecorator {
        public static final int CHRONOLOGICAL = 0;
        public static final int POPULAR = 1;
        public static final int NEARBY = 2;

        @Override
        protected void onConfigureRequest(RequestBuilder rb, int index) {
            // Index 0 and any unknown value add no parameters. NEARBY adds its three parameters
            // only when a location is available; otherwise the request goes out unfiltered.
            switch (index) {
                case POPULAR:
                    rb.param("sort", "top");
                    break;
                case NEARBY:
                    Location l = App.the().getFusedLocationProvider().getLocation();
                    if(l != null) {
                        rb.param("filter", "nearby");
                        rb.param("lat", Double.toString(l.getLatitude()));
                        rb.param("lng", Double.toString(l.getLongitude()));
                    }
                    break;
            }
        }

        /**
         * Writes both the decorator entry and the starting index into b, so when b becomes the
         * fragment's arguments, index() begins at initialIndex.
         */
        public static void apply(Bundle b, int initialIndex) {
            Decorator.append(b, Album.class);
            setInitialIndex(b, initialIndex);
        }
    }
}
