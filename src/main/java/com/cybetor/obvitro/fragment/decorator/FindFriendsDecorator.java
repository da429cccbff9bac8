/*
 * Adds a find-friends header with Facebook, Twitter and invite buttons to a recycler, and reports
 * taps as OnTap.FindFriends events on the activity bus. Each tap posts a code that depends on
 * whether the service still needs connecting; a tap that needs connecting also starts a Facebook
 * login or shows the Twitter link popup. Login progress comes back on the LoginFactory bus, which
 * is subscribed between onStart and onStop. When Facebook login completes, onFacebookUpdate posts
 * the same event as an already-connected tap. ContactDeclutter reshapes a contacts JSON response
 * into a plain array of user objects.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.SettingsSharingLinkPopup;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.login.FacebookLoginTask;
import com.obvitro.login.LoginFactory;
import com.obvitro.login.LoginTask;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Account;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindFriendsDecorator extends Decorator implements Decorator.RecyclerDecorator {

    Fragment fragment;
    private Bus bus;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        this.fragment = fragment;
        // The bus is fetched only once, so a second onCreate keeps the first one until onDestroy
        // clears it.
        if (bus == null) {
            bus = BusService.get(fragment.getActivity());
        }
    }

    @Override
    public void onStart() {
        // Login states come from the LoginFactory bus, not the activity bus used for posting taps.
        LoginFactory.getBus().register(this);
    }

    @Override
    public void onStop() {
        LoginFactory.getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        fragment = null;
        bus = null;
    }

    @OnClick({R.id.facebook, R.id.twitter, R.id.invite})
    public void onHeaderClick(View v) {
        switch (v.getId()) {
            case R.id.facebook:
                // Requests the settings read permissions before checking. If they are still
                // missing, code 2 is posted and login starts; otherwise code 1 is posted straight
                // away.
                FacebookLoginTask fb = ((FacebookLoginTask) LoginFactory.get(1)).addPermission(FacebookLoginTask.SETTINGS_READ_PERMISSIONS);
                if (fb.needsPermission()) {
                    bus.post(new OnTap.FindFriends(null, v, 2));
                    fb.login(fragment.getActivity());
                } else {
                    bus.post(new OnTap.FindFriends(null, v, 1));
                }
                break;
            case R.id.twitter:
                // Service 2 unconnected posts code 4 and opens its sharing-link popup; connected
                // posts 3.
                if (!Account.isServiceConnected(2)) {
                    bus.post(new OnTap.FindFriends(null, v, 4));
                    SettingsSharingLinkPopup.get(2).show(fragment.getFragmentManager(), SettingsSharingLinkPopup.TAG(2));
                } else {
                    bus.post(new OnTap.FindFriends(null, v, 3));
                }
                break;
            case R.id.invite:
                bus.post(new OnTap.FindFriends(null, v, 5));
                break;
        }
    }

    @Override
    public void setupRecycler(RecyclerViewFragment recyclerViewFragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        // Only service type 0 inflates the header. Other values add nothing, so onHeaderClick is
        // bound only in that case.
        final int serviceID = recyclerViewFragment.getArguments().getInt("NavIntent.key.serviceType");
        switch (serviceID) {
            case 0:
                LinearLayout header = (LinearLayout) LayoutInflater.from(recyclerViewFragment.getActivity()).inflate(R.layout.find_frinds_control_fragment, null);
                if (App.getDeviceInfo().isTablet) {
                    // On tablets the header gets 4 dp of horizontal padding on each side.
                    header.setPadding(Tools.dp2px(4), 0, Tools.dp2px(4), 0);
                }
                wrapAdapter.addHeader(header);
                // Binds the @OnClick handler to the three buttons inside this header.
                ButterKnife.bind(this, header);
                break;
        }
    }

    /**
     * Of login type 1, only state 3 is acted on. It posts code 1 with the header's facebook view,
     * matching a tap made when permission was already granted.
     */
    @Subscribe
    public void onFacebookUpdate(LoginTask.State state) {
        if (state.type == 1) {
            View v = fragment.getActivity().findViewById(R.id.facebook);
            // Skipped when the button is not in the activity's view tree or onDestroy has released
            // the bus.
            if (v != null && bus != null) {
                switch (state.state) {
                    case 3:
                        bus.post(new OnTap.FindFriends(null, v, 1));
                        break;
                }
            }
        }
    }

    public final static class ContactDeclutter extends PathDeclutter {
        public ContactDeclutter() {
            super("contacts");
        }

        @Override
        public JSONArray jsonArray(JSONObject json) {
            // Replaces each element of the contacts array with its nested user object. Elements
            // that are not objects or have no user object are dropped, so [{user:{a}}, {x:1}]
            // becomes [{a}].
            JSONArray old = super.jsonArray(json), array = new JSONArray();

            for (int i = 0; i < old.length(); i++) {
                json = old.optJSONObject(i);
                if (json != null) {
                    json = json.optJSONObject("user");
                    if (json != null) {
                        array.put(json);
                    }
                }
            }
            return array;
        }
    }
}
