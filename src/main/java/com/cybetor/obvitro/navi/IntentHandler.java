/*
 * Turns an incoming intent into the activity's content fragment, placed in the container given by
 * contentResId. handleIntent checks NFC data first and then the intent extras. It forwards any
 * tracking bundle and treats a camera request specially. Otherwise it shows the fragment described
 * by the navigation bundle, falling back to NavigationIntent.getFantasticFour(0).
 * handleNoReturnIntent is a separate entry point that consumes voice replies without touching the
 * content.
 */
package com.cybetor.obvitro.navi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.RemoteInput;
import android.support.v7.app.AppCompatActivity;

import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.etc.ObvitroAppSettings;
import com.cybetor.obvitro.notifications.ActivityNotificationBuilder;
import com.cybetor.obvitro.os.NfcHandler;
import com.cybetor.obvitro.tasks.EE_SendCommentTask;
import com.cybetor.obvitro.utils.RunnableAfterResume;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.Album;
import com.obvitro.ui.view.OttoFloatingActionButton;

public class IntentHandler {

    private final AppCompatActivity activity;
    private final int contentResId;
    private final NfcHandler nfcHandler;

    public IntentHandler(AppCompatActivity activity, @IdRes int contentResId) {
        this.activity = activity;
        this.contentResId = contentResId;
        nfcHandler = new NfcHandler(activity);
    }

    public void handleIntent(Intent intent) {
        // Nfc handling
        Bundle b = nfcHandler.handleIntent(intent);
        // A bundle from the NFC handler wins outright; the extras are never read, so no tracking
        // event is sent for that intent.
        if (b != null) {
            setFragmentContent(b);
            return;
        }

        b = intent.getExtras();
        if (b == null) {
            setFragmentContent(NavigationIntent.getFantasticFour(0));
        } else {

            // handles log event
            Bundle trackBundle = b.getBundle("com.cybetor.obvitro.utils.Track.Key.actionBundle");
            if (trackBundle != null) Track.send(trackBundle);

            Bundle navigationIntent = b.getBundle("NavigationIntent.key.navigationIntentBundle");

            if (navigationIntent != null) {
                // Type 26 starts the camera instead of showing a fragment. Clearing
                // navigationIntent makes the code below fall back to the default content.
                if (navigationIntent.getInt("NavIntent.key.type") == 26) {
                    // special case for camera launching
                    Album album = null;
                    if (navigationIntent.containsKey("NavIntent.key.album")) {
                        album = (Album) navigationIntent.getSerializable("NavIntent.key.album");
                    }
                    // The cast requires the host activity to be a BaseActivity; otherwise it
                    // throws ClassCastException.
                    new LaunchCameraRunnable((BaseActivity) activity, album).run();
                    navigationIntent = null;
                }
            }

            if (navigationIntent != null) {
                setFragmentContent(navigationIntent);
            } else {
                setFragmentContent(NavigationIntent.getFantasticFour(0));
            }
        }
    }

    private void setFragmentContent(Bundle b) {
        Fragment f = NavigationIntent.getFragment(activity.getSupportFragmentManager(), b);
        // With no matching fragment, a debug build throws, while a release build closes the
        // activity instead of leaving the container empty.
        if (f == null) {
            if (ObvitroAppSettings.DEBUG) {
                throw new IllegalArgumentException("No fragment to add as content");
            } else {
                activity.finish();
            }
        } else {
            // replace removes whatever fragment is already in the container, so repeated intents
            // swap the content rather than stacking it.
            activity.getSupportFragmentManager().beginTransaction().replace(contentResId, f).commit();
        }
    }

    public boolean handleNoReturnIntent(Intent intent) {
        // True means the intent was fully handled as a voice reply.
        if (androidWearVoiceIntent(intent)) return true;
        return false;
    }

    private boolean androidWearVoiceIntent(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                Bundle navigationIntent = b.getBundle("NavigationIntent.key.navigationIntentBundle");
                if (navigationIntent != null) {
                    if (navigationIntent.getInt("NavIntent.key.type") == 10) {
                        String photoId = navigationIntent.getString("NavIntent.key.photoId");
                        if (photoId != null) {
                            String replyTo = navigationIntent.getString("NavIntent.key.replyTo");
                            String message = remoteInput.getCharSequence("ActivityNotificationBuilder.key.voiceReply").toString();
                            new EE_SendCommentTask(photoId, replyTo + " " + message).start(activity);
                            ActivityNotificationBuilder.clearNotifications(activity);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static class LaunchCameraRunnable extends RunnableAfterResume {
        final Album album;

        public LaunchCameraRunnable(BaseActivity activity, Album album) {
            super(activity);
            this.album = album;
        }

        /**
         * Launches the camera for the stored album, which is null when the navigation bundle
         * carried none.
         */
        @Override
        public void runOnResume(BaseActivity activity) {
            OttoFloatingActionButton.launchCamera(null, activity, album);
        }
    }
}
