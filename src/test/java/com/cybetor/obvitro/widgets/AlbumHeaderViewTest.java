package com.cybetor.obvitro.widgets;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.SubTask;
import com.cybetor.obvitro.storage.AlbumStorage;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiStub;
import com.squareup.otto.Bus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album header's favourite button, with the activity bus's task subscriber, as anna. */
@RunWith(RobolectricTestRunner.class)
public class AlbumHeaderViewTest {

    @BeforeClass
    public static void startApi() {
        ApiStub.start();
    }

    @Before
    public void logIn() throws Exception {
        ApiStub.reset();
        App.the().setCurrentUser(Account.fromAPI(ObviTro.path("/v2/auth/login")
                .param("username", "anna@example.com").param("password", "secret1").post().sync().json(), null));
    }

    private static boolean favorited(String albumId) throws Exception {
        return ObviTro.album(albumId).with(App.the().account()).sync().objectOf(Album.class).favorited;
    }

    @Test
    public void favouriteTapFavouritesTheAlbum() throws Exception {
        final Bus bus = new Bus();
        bus.register(new SubTask());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContextThemeWrapper withBus = new ContextThemeWrapper(activity, R.style.ObviTro_Theme_Main) {
            @Override
            public Object getSystemService(String name) {
                return BusService.BUS_SERVICE.equals(name) ? bus : super.getSystemService(name);
            }
        };
        AlbumHeaderView header = (AlbumHeaderView) LayoutInflater.from(withBus).inflate(R.layout.rv_view_album_header, null);
        activity.setContentView(header);
        header.setAlbumId("a1");
        AlbumStorage.getInstance().push(ObviTro.album("a1").with(App.the().account()).sync().objectOf(Album.class));
        assertTrue(!favorited("a1"));

        header.findViewById(R.id.favorite).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!favorited("a1") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(favorited("a1"));
        assertTrue(AlbumStorage.getInstance().get("a1").favorited);
    }
}
