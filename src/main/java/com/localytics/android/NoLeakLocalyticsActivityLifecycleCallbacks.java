/*
 * Forwards activity lifecycle events to the static Localytics API, so sessions are tracked without
 * per-activity calls. The constructor integrates with the given context and key and enables
 * auto-integration. After that, starts and stops adjust an activity counter, and resumes and
 * pauses open or close a session and upload. The class keeps no fields, so it holds no activity or
 * context reference.
 */
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Implementation of ActivityLifecycleCallbacks that does not leak memory.
 */
public class NoLeakLocalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
    public NoLeakLocalyticsActivityLifecycleCallbacks(final Context context)
    {
        // Passes a null app key to the two-argument constructor.
        this(context, null);
    }

    public NoLeakLocalyticsActivityLifecycleCallbacks(final Context context, final String appKey)
    {
        Localytics.integrate(context, appKey);
        Localytics.setIsAutoIntegrate(true);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        Localytics.incrementActivityCounter();
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        Localytics.openSession();
        Localytics.upload();
        // Both handlers read the intent that launched the resumed activity.
        Localytics.handleTestMode(activity.getIntent());
        Localytics.handlePushNotificationOpened(activity.getIntent());
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // Pairs with the session opened in onActivityResumed, uploading again once it is closed.
        Localytics.closeSession();
        Localytics.upload();
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        Localytics.decrementActivityCounter();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
}
