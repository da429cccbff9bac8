package com.cybetor.obvitro.os;

import android.content.Context;
import android.os.Looper;
import android.service.dreams.DreamService;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.obvitro.sdk.Photo;
import com.obvitro.stub.ApiTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaydreamTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
    }

    /** The screen saver loads the liked photos from the API and starts the slides. */
    @Test
    public void dreamShowsPhotosFromTheApi() throws Exception {
        Daydream dream = Robolectric.setupService(Daydream.class);
        // the system gives a dream its window when it attaches it; Robolectric does not
        Window w = (Window) Class.forName("com.android.internal.policy.PhoneWindow")
                .getConstructor(Context.class).newInstance(dream);
        w.setWindowManager((WindowManager) dream.getSystemService(Context.WINDOW_SERVICE), null, "dream");
        w.getWindowManager().addView(w.getDecorView(), w.getAttributes());
        Field window = DreamService.class.getDeclaredField("mWindow");
        window.setAccessible(true);
        window.set(dream, w);
        dream.onAttachedToWindow();
        dream.onDreamingStarted();

        // task by task: the slides repost themselves and animate, so the looper is never idle
        ViewGroup frame = (ViewGroup) w.findViewById(R.id.image).getParent();
        for (int i = 0; i < 1000 && !(frame.getChildAt(0) instanceof ImageView && frame.getChildAt(0).getId() != R.id.image); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(frame.getChildAt(0).getId() != R.id.image);
        dream.onDreamingStopped();
    }

    /** Liked photos are paged; past the last page the source is empty (the dream then turns to popular). */
    @Test
    public void likedPhotosArePaged() {
        Set<String> ids = new HashSet<>();
        for (Photo p : PhotoListLoad.getDayDreamPhotosFromNetwork(true, 0)) ids.add(p.id);
        assertEquals(new HashSet<>(java.util.Arrays.asList("p3", "p5")), ids);
        assertEquals(0, PhotoListLoad.getDayDreamPhotosFromNetwork(true, 30).size());
        assertTrue(PhotoListLoad.getDayDreamPhotosFromNetwork(false, 0).size() > 0);
    }
}
