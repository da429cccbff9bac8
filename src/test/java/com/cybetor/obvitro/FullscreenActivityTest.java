/*
 * Builds a photo with only its ids and size set, checks that the launch intent's full-size URL
 * ends with the file id, then taps the image and expects the activity to finish.
 */
package com.cybetor.obvitro;

import android.content.Intent;

import com.obvitro.sdk.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** A photo opened full screen; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    @Test
    public void tapClosesThePhoto() {
        Photo photo = new Photo();
        photo.id = "p1";
        photo.file_id = "p1";
        photo.width = 800;
        photo.height = 600;
        Intent intent = FullscreenActivity.launchIntent(App.the(), null, photo);
        // Only the suffix is checked, so the URL's host and leading path can vary.
        assertTrue(intent.getStringExtra(FullscreenActivity.KEY_FULL_URL).endsWith("/p1"));

        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
        activity.findViewById(R.id.image_view).performClick();
        assertTrue(activity.isFinishing());
    }
}
