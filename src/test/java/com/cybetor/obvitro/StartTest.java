package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.utils.Debounce;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, and the start command: the local API stand-in runs, the manifest's launcher
 * starts under Robolectric and the screen it leads to is saved as a PNG (its path is printed).
 * With -Dobvitro.login=<e-mail> (and -Dobvitro.password=<password>) an account of the stand-in's
 * data logs in first, so the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends ApiTest {

    /** The start command: launcher, optional log-in, PNG of the screen. */
    @Test
    public void start() throws Exception {
        String login = System.getProperty("obvitro.login");
        if (login != null) logIn(login, System.getProperty("obvitro.password"));
        Activity screen = launch();
        System.out.println("screen: " + screenshot(screen, login == null ? "start" : "start-" + login));
    }

    @Test
    public void withoutAccountTheOnboardingShows() throws Exception {
        Activity screen = launch();
        assertEquals("com.cybetor.obvitro.OnboardingActivity", screen.getClass().getName());
        assertNotNull(screen.findViewById(R.id.email));
    }

    @Test
    public void withAccountTheHomeShows() throws Exception {
        logIn("anna@example.com", "secret1");
        Activity screen = launch();
        assertEquals("com.cybetor.obvitro.MainActivity", screen.getClass().getName());
        assertNotNull(((MainActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content));
    }

    /** The stub's data afresh, Anna signed in, and the fragment alone in a plain activity with a toolbar. */
    public static FragmentActivity host(Fragment fragment) throws Exception {
        ApiStub.reset();
        logIn("anna@example.com", "secret1");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.activity_generic_toolbar_content);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
        return activity;
    }

    /** Logs in through the API as the app's log-in does, and keeps the account. */
    public static void logIn(String user, String password) throws Exception {
        // Each test has a new App, but the storages are static singletons: forget them, as a new process would.
        for (String storage : new String[] {"Album", "Batch", "Comment", "Discover", "Feed", "Missions", "News", "Photo", "SearchSuggestion", "Suggestion", "User"}) {
            Field instance = Class.forName("com.cybetor.obvitro.storage." + storage + "Storage").getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Account account = Account.fromAPI(ObviTro.path("/v2/auth/login")
                .param("username", user)
                .param("password", password)
                .param("grant_type", "password")
                .post().sync().json(), null);
        App.the().setCurrentUser(account);
        account.save();
    }

    /** Starts the manifest's launcher and follows the activities it starts; returns the one that stays. */
    public static Activity launch() throws Exception {
        Debounce.clear("main_activity_navigate_to"); // static, and the clock starts anew each test
        App app = App.the();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int i = 0; intent != null && i < 5; i++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        return activity;
    }

    /** Lets the main looper run until the requests the screen made have answered (at most 10 s). */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!App.queue.ongoing().isEmpty() && System.currentTimeMillis() < end);
    }

    /** Runs the main looper until done answers true (at most 10 s); returns its last answer. */
    public static boolean await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.call();
    }

    /** The first shown view of that type, depth first, under v. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) return (T) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
