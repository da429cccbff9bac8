/*
 * Logs in, loads the batch feed at /v2/batch through BatchRequestManager and feeds its list to a
 * BatchAdapter. The adapter is backed by a GenericResolver that knows the user and album card
 * holders and supplies a test Otto bus as the bus service. The test creates and binds holders one
 * position at a time until it meets the first user card, then checks its bound title and ids. It
 * then clicks the card header and expects an OnTap.Card for user u3 on the bus.
 */
package com.obvitro.holders;

import android.app.Activity;
import android.widget.FrameLayout;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.adapter.BatchAdapter;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.GenericResolver;
import com.obvitro.sdk.BatchRequestManager;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiTest;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
/** The cards feed of the API stand-in, bound into the card holders as the cards screen does. */
@RunWith(RobolectricTestRunner.class)
public class CardsFeedTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        StartTest.logIn("anna", "secret1");
    }

    @Test
    public void userCardShowsTheUserAndItsTapAsksForTheProfile() throws Exception {
        BatchRequestManager cards = new BatchRequestManager(ObviTro.path("/v2/batch"), "CardsFeedTest");
        // The manager loads on its own after construction, and the test waits until its list holds
        // items before building the adapter on it.
        StartTest.await(() -> !cards.list.isEmpty());
        final List<OnTap.Card> taps = new ArrayList<>();
        // ThreadEnforcer.ANY lets events be posted from any thread; Otto's default enforcer would
        // reject posts made off the main thread.
        Bus bus = new Bus(ThreadEnforcer.ANY);
        bus.register(new Object() {
            @Subscribe public void onCard(OnTap.Card tap) { taps.add(tap); }
        });
        // The resolver's context factory maps BusService.BUS_SERVICE to this bus, so holders that
        // look up the bus post their taps here.
        GenericResolver resolver = new GenericResolver(new GenericContextFactory().registerService(BusService.BUS_SERVICE, bus))
                .subResolver(new CardResolver()).registerHolder(CardGridUser.class).registerHolder(CardGridAlbum.class)
                .dummyHolder(new DummyHolder.Builder());
        BatchAdapter adapter = new BatchAdapter(resolver, cards.list);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);

        CardGridUser user = null;
        // Stops at the first CardGridUser, so later positions are never created or bound.
        for (int i = 0; i < adapter.getItemCount() && user == null; i++) {
            GenericHolder holder = (GenericHolder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            if (holder instanceof CardGridUser) user = (CardGridUser) holder;
        }
        assertEquals("Cleo Lind", user.helper.title.getText().toString());
        assertFalse(user.helper.ids().isEmpty());

        // attached, as in the list: only then does the looper lift ButterKnife's tap debounce for later tests
        parent.addView(user.itemView);
        user.itemView.findViewById(R.id.card_header).performClick();
        // settle runs the queued work so the tap has reached the bus before taps is read.
        StartTest.settle();
        assertEquals(7, taps.get(0).action);
        assertEquals("u3", taps.get(0).getData().user.id);
    }
}
