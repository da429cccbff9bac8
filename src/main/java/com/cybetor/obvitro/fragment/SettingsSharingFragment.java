/*
 * Lists the account's external sharing services, shows whether each is connected, and starts
 * linking or unlinking when one is tapped. The status text is redrawn by updateStatus from
 * App.the().account().services on start, on a preference change and on a Google+ bus callback. A
 * tap maps the view id to a service type and calls handleServiceClick. Google+ and Facebook, when
 * not connected, fall back to their own connect flows. The account listener is registered in
 * onStart and removed in onStop, and the bus is registered in onCreateView and unregistered in
 * onDestroyView.
 */
package com.cybetor.obvitro.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.FacebookSettings;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.Advice;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.Services;
import com.squareup.otto.Subscribe;

public class SettingsSharingFragment extends TrackFragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    // view id -> service type
    private static SparseIntArray idToService = new SparseIntArray();

    static {
        // Service type numbers used by Track, Account and handleServiceClick, for example 1 for
        // Facebook and 6 for Foursquare.
        idToService.put(R.id.settings_sharing_gplus, 7);
        idToService.put(R.id.settings_sharing_facebook, 1);
        idToService.put(R.id.settings_sharing_twitter, 2);
        idToService.put(R.id.settings_sharing_tumblr, 4);
        idToService.put(R.id.settings_sharing_flickr, 5);
        idToService.put(R.id.settings_sharing_4sq, 6);
    }

    private GooglePlusFragment googlePlusFragment;
    private Services services;
    private FragFacebook fragFacebook;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May return null, so the bus registration and the Google+ connect both depend on it.
        googlePlusFragment = GooglePlusFragment.get(getFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_settings_sharing, container, false);
        v.findViewById(R.id.settings_sharing_gplus).setOnClickListener(this);
        v.findViewById(R.id.settings_sharing_facebook).setOnClickListener(this);
        v.findViewById(R.id.settings_sharing_twitter).setOnClickListener(this);
        v.findViewById(R.id.settings_sharing_tumblr).setOnClickListener(this);
        v.findViewById(R.id.settings_sharing_flickr).setOnClickListener(this);
        v.findViewById(R.id.settings_sharing_4sq).setOnClickListener(this);

        if(googlePlusFragment != null)
        {
            // Paired with the unregister in onDestroyView, so bus callbacks only arrive while this
            // view exists.
            googlePlusFragment.getBus().register(this);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes once on start, then listens for changes while the page is started.
        updateStatus();

        Account.registerListener(App.the(), this);
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        getActivity().setTitle(R.string.actionbar_sharingSettings);
    }

    @Override
    public void onStop() {
        super.onStop();

        Account.unregisterListener(App.the(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(googlePlusFragment != null)
        {
            googlePlusFragment.getBus().unregister(this);
        }
    }

    private void updateStatus() {
        View v = getView();
        if (v != null) {
            // Re-read on every refresh, so the labels follow the latest account data.
            services = App.the().account().services;

            // Calling equals on the literal means a null status counts as not connected.
            makeText(v.findViewById(R.id.settings_sharing_gplus), R.string.Settings_GPlus, "active".equals(services.google.status));
            makeText(v.findViewById(R.id.settings_sharing_facebook), R.string.Settings_Facebook, "active".equals(services.facebook.status));
            makeText(v.findViewById(R.id.settings_sharing_twitter), R.string.Settings_Twitter, "active".equals(services.twitter.status));
            makeText(v.findViewById(R.id.settings_sharing_tumblr), R.string.Settings_Tumblr, "active".equals(services.tumblr.status));
            makeText(v.findViewById(R.id.settings_sharing_flickr), R.string.Settings_Flickr, "active".equals(services.flickr.status));
            makeText(v.findViewById(R.id.settings_sharing_4sq), R.string.Settings_Foursquare, "active".equals(services.foursquare.status));
        }
    }

    //mark the service view as connected or not and set its text
    private void makeText(View txt, int serviceNameResId, boolean isActive) {

        // Selected state marks a connected service for styling, and the text reads "Name
        // connected" or "connect Name".
        txt.setOnClickListener(this);
        txt.setSelected(isActive);
        ((TextView) txt).setText((isActive ?
                getString(serviceNameResId) + " " + getString(R.string.settings_service_connected) :
                getString(R.string.settings_service_connect) + " " + getString(serviceNameResId)));
    }

    @Override
    public void onClick(View v) {
        // SparseIntArray returns 0 for an id that is not mapped.
        int serviceType = idToService.get(v.getId());
        new Track.Event("access sharing settings").param("service name", Tools.serviceName(serviceType)).send();
        // Only unconnected Google+ and Facebook reach this switch. Every other mapped service is
        // handled by handleServiceClick.
        if(!handleServiceClick(serviceType, getActivity())) {
            switch (v.getId()) {
                case R.id.settings_sharing_gplus:
                    googlePlusFragment.connect();
                    break;
                case R.id.settings_sharing_facebook:
                    // Errors are reported through fbListener. Status labels are refreshed by the
                    // account preference listener, not by this callback.
                    getFacebook().connectToFb(fbListener);
                    break;
            }
        }
    }

    public FragFacebook getFacebook(){
        // Looked up or created once with the settings read permissions, then cached for later
        // taps.
        if(fragFacebook == null)
        {
            fragFacebook = FragFacebook.getOrCreate(getFragmentManager(), FragFacebook.SETTINGS_READ_PERMISSIONS);
        }

        return fragFacebook;
    }

    private FragFacebook.Listener fbListener = new FragFacebook.Listener() {
        @Override
        public void onConnectSuccess(Account user) {
        }

        @Override
        public void onConnectError(Throwable error) {
            // Connection errors are shown to the user. The other callbacks do nothing here.
            Advice.AcidCat().throwsUp(error);
        }

        @Override
        public void inProgress(boolean indeterminate) {

        }

        @Override
        public void onRequestPublishError(Throwable error) {

        }

        @Override
        public void onRequestPublishSuccess(Account user) {

        }
    };

    @Override
    public String getPageName() {
        return "sharing settings";
    }

    @Subscribe
    public void onGplusCallback(GooglePlusFragment.DoneCallback callback)
    {
        // Google+ has finished its flow, so the labels are redrawn.
        updateStatus();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateStatus();
    }

    /**
     * @return whether it was able to handle this (or not)
     */
    public static boolean handleServiceClick(int serviceType, FragmentActivity activity) {
        // Static and given an activity, so other screens can reuse it. It stays true unless the
        // default branch below runs.
        boolean handled = true;
        FragmentManager fm = activity.getSupportFragmentManager();
        boolean isConnected = Account.isServiceConnected(serviceType);
        if (isConnected) {
            // facebook
            if (serviceType == 1) {
                // A connected Facebook opens its own settings screen instead of the unlink popup.
                Intent i = new Intent(activity, FacebookSettings.class);
                activity.startActivity(i);
            }
            else {
                // Each service has its own tag, so each service's popup is tracked separately in
                // the fragment manager.
                SettingsSharingUnlinkPopup.get(serviceType).show(fm, SettingsSharingUnlinkPopup.TAG(serviceType));
            }
        }
        else {
            switch (serviceType) {
                case 5: // flickr
                case 6: // foursquare
                    // Flickr and Foursquare link through a web view dialog.
                    SettingsSharingLinkWebview.get(serviceType).show(fm, SettingsSharingLinkWebview.TAG(serviceType));
                    break;
                case 4: // tumblr
                case 2: // twitter
                    // Tumblr and Twitter link through a popup.
                    SettingsSharingLinkPopup.get(serviceType).show(fm, SettingsSharingLinkPopup.TAG(serviceType));
                    break;
                default:
                    // Unconnected Google+, Facebook and unknown types return false, so the caller
                    // must start their flow itself.
                    handled = false;
                    break;
            }
        }
        return handled;
    }
}
