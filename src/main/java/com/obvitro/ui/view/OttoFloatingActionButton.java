package com.obvitro.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.navi.Navigate;
import com.obvitro.sdk.Album;
import com.squareup.otto.Bus;

/**
 * The camera button: a tap is posted on the bus as an {@link OnTapEvent}, whose subscriber opens
 * the camera ({@link #launchCamera}). Turned off, it posts nothing.
 */
public class OttoFloatingActionButton extends FloatingActionButton implements View.OnClickListener {

    /**
     * A tap that opens the camera: the tapped view and the point it grows from, the transition
     * class and the request code the camera screen is started with.
     */
    public static class OnTapEvent {
        public final View view;
        public final int x;
        public final int y;
        public final Class transition;
        public final int requestCode;

        public OnTapEvent(View view, int x, int y, Class transition, int requestCode) {
            this.view = view;
            this.x = x;
            this.y = y;
            this.transition = transition;
            this.requestCode = requestCode;
        }
    }

    /**
     * Posts the tap on the bus of the tapped view's screen, from the view's centre.
     */
    public static class OnTap implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Bus bus = BusService.get(v.getContext());
            if (bus == null) return;
            int[] at = new int[2];
            v.getLocationInWindow(at);
            bus.post(new OnTapEvent(v, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, null, 0));
        }
    }

    private boolean off;

    public OttoFloatingActionButton(Context context) {
        this(context, null);
    }

    public OttoFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnTap() {
            @Override
            public void onClick(View v) {
                if (!off) super.onClick(v);
            }
        });
    }

    /**
     * A tap on another view that stands in for this button (e.g. a mission's send button).
     */
    @Override
    public void onClick(View v) {
        new OnTap().onClick(v);
    }

    public void turnOff() {
        off = true;
    }

    /**
     * Opens the upload screen (camera and photo picker), for an album when one is given.
     */
    public static void launchCamera(View view, Activity activity, Album album) {
        Navigate navigate = Navigate.from(activity).to("upload/start");
        if (album != null) navigate.add(album);
        navigate.go();
    }
}
