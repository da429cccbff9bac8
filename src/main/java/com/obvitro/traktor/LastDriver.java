package com.obvitro.traktor;

import android.app.Activity;

import com.cybetor.obvitro.utils.Log;

import java.util.List;

/**
 * The driver at the end of every dispatch: it writes each event, with the screen that was in
 * front when it was sent, to the log. It accepts no problem an event has, so those stay defective.
 */
public class LastDriver implements Traktor.Driver {

    private static final LastDriver instance = new LastDriver();

    private String screen;

    public static LastDriver get() {
        return instance;
    }

    public static void onResume(Activity activity) {
        instance.screen = activity.getClass().getSimpleName();
    }

    public static void onPause(Activity activity) {
        if (activity.getClass().getSimpleName().equals(instance.screen)) instance.screen = null;
    }

    @Override
    public boolean onEventUndefined(Traktor.Event event) {
        Log.w(this, "undefined event " + event.getName());
        return false;
    }

    @Override
    public boolean onMissingParam(Traktor.Event event, String requiredParam) {
        Log.w(this, event.getName() + " misses " + requiredParam);
        return false;
    }

    @Override
    public boolean onIllegalValue(Traktor.Event event, String key, Object value, List<Object> acceptedValues) {
        Log.w(this, event.getName() + "." + key + "=" + value + " is not one of " + acceptedValues);
        return false;
    }

    @Override
    public boolean onAcceptedValuesUndefined(Traktor.Event event, String paramName) {
        return false;
    }

    @Override
    public boolean onRedispatch(Traktor.Event event) {
        return false;
    }

    @Override
    public void onDispatch(Traktor.Event event) {
        Log.i("Traktor", event.getName() + (event.isDefective() ? " (defective) " : " ") + event.getParams() + " on " + screen);
    }
}
