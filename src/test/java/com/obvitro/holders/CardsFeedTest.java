package com.obvitro.holders;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.BatchAdapter;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.GenericResolver;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.BatchRequestManager;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiStub;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The cards feed of the API stand-in, bound into the card holders as the cards screen does. */
@RunWith(RobolectricTestRunner.class)
public class CardsFeedTest {

    @BeforeClass
    public static void startApi() {
        ApiStub.start();
    }

    @Before
    public void logIn() throws Exception {
        ApiStub.reset();
        App.the().setCurrentUser(Account.fromAPI(ObviTro.path("/v2/auth/login")
                .param("username", "anna").param("password", "secret1").post().sync().json(), null));
    }

    @Test
    public void userCardShowsTheUserAndItsTapAsksForTheProfile() throws Exception {
        BatchRequestManager cards = new BatchRequestManager(ObviTro.path("/v2/batch"), "CardsFeedTest");
        long end = System.currentTimeMillis() + 10000;
        while (cards.list.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        final List<OnTap.Card> taps = new ArrayList<>();
        Bus bus = new Bus(ThreadEnforcer.ANY);
        bus.register(new Object() {
            @Subscribe public void onCard(OnTap.Card tap) { taps.add(tap); }
        });
        GenericResolver resolver = new GenericResolver(new GenericContextFactory().registerService(BusService.BUS_SERVICE, bus))
                .subResolver(new CardResolver()).registerHolder(CardGridUser.class).registerHolder(CardGridAlbum.class)
                .dummyHolder(new DummyHolder.Builder());
        BatchAdapter adapter = new BatchAdapter(resolver, cards.list);
        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());

        CardGridUser user = null;
        for (int i = 0; i < adapter.getItemCount() && user == null; i++) {
            GenericHolder holder = (GenericHolder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            if (holder instanceof CardGridUser) user = (CardGridUser) holder;
        }
        assertEquals("Cleo Lind", user.helper.title.getText().toString());
        assertFalse(user.helper.ids().isEmpty());

        user.itemView.findViewById(R.id.card_header).performClick();
        assertEquals(7, taps.get(0).action);
        assertEquals("u3", taps.get(0).getData().user.id);
    }
}
