/*
 * Drives the final compose step of a photo upload. The user writes a caption with tag chips, opens
 * the venue and people pages, toggles third-party sharing and a market switch, and then the
 * fragment writes these choices into the host's specs and asks the host to perform the upload. The
 * host context must implement IPhotoComposition; onAttach keeps it and later steps read state,
 * specs and people through it. Keyboard events, the popover's visibility listener and touches on
 * the caption together decide whether the bottom controls or the faded background are shown.
 */
package com.cybetor.obvitro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.Upload;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.callback.IPhotoComposition;
import com.cybetor.obvitro.callback.KeyboardDetector;
import com.cybetor.obvitro.storage.MissionsStorage;
import com.cybetor.obvitro.utils.SimCardDetection;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.ServiceButtonUtils;
import com.obvitro.chips.BubbleSpan;
import com.obvitro.chips.ChipsEditText;
import com.obvitro.chips.Utils;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.filters.ui.OpenEditUtils;
import com.obvitro.router.Router;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.ModelUtils;
import com.obvitro.sdk.Person;
import com.obvitro.sdk.Topic;
import com.obvitro.traktor.Traktor;
import com.obvitro.ui.view.AutocompletePopover;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadApproval extends TrackFragment implements IPhotoComposition.Callback {
    /**
     * Passed to caption.setMaxBubbleCount; once the limit is reached, onBubbleCountChanged
     * disables add_album and closes an open popover.
     */
    public static final int MAX_BUBBLE_COUNT = 25;
    /**
     * These strings are stored as chip data and reused by trackTagTypes as event parameter names;
     * a chip whose data is null is counted as manual.
     */
    public static final String BUBBLE_TYPE_MANUAL = "tag_manual";
    public static final String BUBBLE_TYPE_RECENT = "tag_recent";
    public static final String BUBBLE_TYPE_PREADDED = "tag_preadded";
    public static final String BUBBLE_TYPE_OBVITRO_VISION = "tag_obvitro_vision";

    /**
     * Key in the compose.prefs file that onCreateView reads to set the switch's first state,
     * defaulting to hasMarket(); nothing in this class writes it.
     */
    public static String KEY_MARKET_CHECKED = "KEY_MARKET_CHECKED";
    public static String SHARED_PREFS_FILE = "compose.prefs";

    /**
     * Evaluated once when the class loads; it selects which set of share buttons onCreateView
     * configures.
     */
    private static final boolean IS_CHINA = SimCardDetection.isChina();
    /**
     * Used both as the tag of the seller registration dialog and as the request code matched in
     * onActivityResult.
     */
    private static final int SELLER_REGISTRATION_REQUEST_CODE = 343434;

    /**
     * Nullable, so a layout without this view still binds; the binding fills it with findViewById
     * and leaves it null when the view is absent.
     */
    @Nullable
    @BindView(R.id.add_to_market_line)
    View addToMarketLine;

    RelativeLayout view;

    TextView upload_button;
    Button venue_button;
    Button people_button;

    @BindView(R.id.switch_market)
    public Switch marketSwitch;

    @BindView(R.id.available_for_sale)
    TextView availableForSale;
    /**
     * Created in onCreateView and set to null in onDestroyView, so it exists only while the view
     * does; onPause dismisses it if it is showing.
     */
    private SellerRegistrationFragment sellerRegistrationFragment = null;

    ChipsEditText caption;
    AutocompletePopover popover;
    Button add_album;

    View sharing_layout;
    View faded_bg;

    /**
     * Set in onAttach and cleared in onDetach; the click listener checks it for null before use.
     */
    protected IPhotoComposition upload;
    private Bus bus;
    /**
     * When non-null, the upload event is built with Track.mission instead of the generic
     * upload_completed event.
     */
    private Mission mission = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sellerRegistrationFragment != null && sellerRegistrationFragment.isAdded()) sellerRegistrationFragment.dismiss();
    }

    public void onAttach(Context activity) {
        upload = (IPhotoComposition) activity;
        bus = BusService.get(activity);
        if (bus != null) {
            bus.register(this);
        }
        super.onAttach(activity);
    }

    public void onDetach() {
        upload = null;
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
        super.onDetach();
    }

    /**
     * Hides the controls when a tap on the caption is released inside its bounds while no keyboard
     * is shown. It returns false so the caption still handles the touch itself, for example
     * placing the cursor.
     */
    private View.OnTouchListener earlyHide = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && !isKeyboardShown()) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Touch coordinates are relative to the view, and the strict comparisons reject a
                // release exactly on an edge or outside the view.
                if (x > 0 && x < v.getWidth() &&
                        y > 0 && y < v.getHeight()) {
                    hideControlls();
                }
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (RelativeLayout) inflater.inflate(R.layout.upload_approval, container, false);
        if (sellerRegistrationFragment == null) sellerRegistrationFragment = new SellerRegistrationFragment();

        // Binding must come after inflation; it fills marketSwitch, availableForSale and
        // addToMarketLine and wires onSwitchMarket and onAddToMarket.
        ButterKnife.bind(this, view);

        venue_button = (Button) view.findViewById(R.id.photo_upload_where_button);
        people_button = (Button) view.findViewById(R.id.photo_upload_with_button);
        upload_button = (TextView) view.findViewById(R.id.photo_upload_upload_button);
        caption = (ChipsEditText) view.findViewById(R.id.caption);
        caption.setLineSpacing(1f, 1.25f);

        popover = (AutocompletePopover) view.findViewById(R.id.popover);

        add_album = (Button) view.findViewById(R.id.add_album);
        sharing_layout = view.findViewById(R.id.photo_upload_sharing);
        faded_bg = view.findViewById(R.id.faded_bg);

        // All five views share one listener, which dispatches on the view id.
        venue_button.setOnClickListener(listener);
        upload_button.setOnClickListener(listener);
        people_button.setOnClickListener(listener);
        add_album.setOnClickListener(listener);
        faded_bg.setOnClickListener(listener);

        caption.setMaxBubbleCount(MAX_BUBBLE_COUNT);

        caption.setOnTouchListener(earlyHide);
        caption.addListener(new ChipsEditText.Listener() {
            @Override
            public void onActionDone(boolean manualMode, String text) {

            }

            @Override
            public void onManualModeChanged(boolean manualMode) {

            }

            @Override
            public void onBubbleCountChanged() {
                // canAddMoreBubbles turns false at the chip limit. The popover is then closed
                // because no further chip could be added from it.
                boolean enabled = caption.canAddMoreBubbles();
                add_album.setEnabled(enabled);
                if (!enabled && popover.isShown()) popoverHide();
            }

            @Override
            public void onHashTyped(boolean manual) {
                // Typing a hash in manual mode enters tag entry the same way the add_album button
                // does, by hiding that button and the controls.
                if (manual) {
                    add_album.setVisibility(View.GONE);
                    hideControlls();
                }
            }
        });
        popover.setChipsEditText(caption);

        // The weak reference keeps the resolver, which the popover holds, from keeping the host
        // activity alive.
        popover.setResolver(new AutocompleteResolver(new WeakReference<>(upload)));
        // This entry must exist before the upload click flattens the caption; without it chips
        // would not become album tokens.
        factories.put(BubbleSpan.class, new AlbumFlatten());

        // Each call binds a button id to a service number and to active and inactive drawables.
        // The same three button ids get different numbers and icons when IS_CHINA is set.
        if (!IS_CHINA) {
            thirdPartyServices.configureButton(R.id.photo_upload_facebook_button, 1, R.drawable.upload_share_fb_active, R.drawable.upload_share_fb);
            thirdPartyServices.configureButton(R.id.photo_upload_twitter_button, 2, R.drawable.upload_share_tw_active, R.drawable.upload_share_tw);
            thirdPartyServices.configureButton(R.id.photo_upload_tumblr_button, 4, R.drawable.upload_share_tumblr_active, R.drawable.upload_share_tumblr);
        } else {
            thirdPartyServices.configureButton(R.id.photo_upload_facebook_button, 9, R.drawable.upload_share_wechat_active, R.drawable.upload_share_wechat);
            thirdPartyServices.configureButton(R.id.photo_upload_twitter_button, 8, R.drawable.upload_share_moments_active, R.drawable.upload_share_moments);
            thirdPartyServices.configureButton(R.id.photo_upload_tumblr_button, 10, R.drawable.upload_share_weibo_active, R.drawable.upload_share_weibo);
        }
        thirdPartyServices.configureButton(R.id.photo_upload_foursquare_button, 6, R.drawable.upload_share_fsqr_active, R.drawable.upload_share_fsqr);
        thirdPartyServices.configureButton(R.id.photo_upload_flickr_button, 5, R.drawable.upload_share_flickr_active, R.drawable.upload_share_flickr);

        popover.setOnVisibilityChanged(new AutocompletePopover.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                // Once the popover closes, add_album returns. The controls return only if no
                // keyboard is shown; otherwise the keyboard-hidden event restores them later.
                if (!isVisible) {
                    add_album.setVisibility(View.VISIBLE);
                    if (!isKeyboardShown()) showControlls();
                }
            }
        });
        popover.setBackgroundColor(getResources().getColor(R.color.blackoverlay));

        // Runs only on first creation, because a restored caption already holds its chips. A
        // mission without an album is looked up in MissionsStorage. If the album is still null,
        // the NullPointerException is swallowed: the caption is left unchanged, but mission stays
        // set for tracking.
        if (savedInstanceState == null && upload.state().getMission()!=null){
            try {
                mission = upload.state().getMission();
                if(mission.album==null && MissionsStorage.getInstance().contains(mission.id)){
                    mission = MissionsStorage.getInstance().get(mission.id);
                }
                caption.addBubble(mission.album.name, 0, BUBBLE_TYPE_PREADDED);
                // After each pre-added chip a space is appended and the cursor moved to the end,
                // so typing continues after the chips.
                caption.getEditableText().append(" ");
                caption.setSelection(caption.getEditableText().length());
            } catch (NullPointerException ex) {}
        }

        // pre-add a suggested album
        if (savedInstanceState == null && upload.state().getAlbumName() != null) {
            try {
                caption.addBubble(upload.state().getAlbumName(), 0, BUBBLE_TYPE_PREADDED);
                caption.getEditableText().append(" ");
                caption.setSelection(caption.getEditableText().length());
            } catch (NullPointerException ex) {}
        }

        // pre-add ObviTro Selects
        if (savedInstanceState == null && upload.state().isSuggested) {
            try {
                // The offset is the current text length, so this chip goes after any chips added
                // above, or at 0 when there is no editable text.
                int offset = caption.getEditableText() != null ? caption.getEditableText().length() : 0;
                caption.addBubble("ObviTro Selects", offset, BUBBLE_TYPE_PREADDED);
                caption.getEditableText().append(" ");
                caption.setSelection(caption.getEditableText().length());
            } catch (NullPointerException ex) {
                // ignore
            }
        }

        caption.getCursorDrawable().setColor(getResources().getColor(R.color.txt_white));

        // Must follow configureButton, since it restores the sharing selection onto the buttons
        // configured above.
        thirdPartyServices.onRestoreSavedInstance(savedInstanceState);

        DeviceInfo di = DeviceInfo.get(getContext());
        // On a landscape phone with a seller account, the venue and people buttons are capped at
        // 272 dp converted to pixels.
        if (hasMarket() && di.isPhone && di.isLandscape) {
            int maxButtonWidth = Tools.dp2px(272);
            people_button.setMaxWidth(maxButtonWidth);
            venue_button.setMaxWidth(maxButtonWidth);
        }

        try {
            // forceMarketToggle overrides the saved preference. If this call changes the switch
            // state, the bound listener runs onSwitchMarket, which may open the registration
            // dialog; errors are swallowed.
            marketSwitch.setChecked(upload.state().forceMarketToggle ? true : prefs().getBoolean(KEY_MARKET_CHECKED, hasMarket()));
        } catch (Throwable ex) {
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering on the host's bus only between onStart and onStop limits onNotifyDataChanged
        // and onKeyboardEvent from that bus to the started period.
        upload.bus().register(this);
        thirdPartyServices.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        upload.bus().unregister(this);
        thirdPartyServices.onPause();
    }

    @Subscribe
    public void onNotifyDataChanged(Upload.NotifyDataChanged event) {
        update_venue_button(upload.state());
    }

    /**
     * The faded background is visible exactly while the controls are hidden, and a tap on it calls
     * showControlls to undo this.
     */
    private void hideControlls() {
        upload_button.setVisibility(View.GONE);
        sharing_layout.setVisibility(View.GONE);
        venue_button.setVisibility(View.GONE);
        people_button.setVisibility(View.GONE);
        faded_bg.setVisibility(View.VISIBLE);
    }

    public void showControlls() {
        upload_button.setVisibility(View.VISIBLE);
        sharing_layout.setVisibility(View.VISIBLE);
        venue_button.setVisibility(View.VISIBLE);
        people_button.setVisibility(View.VISIBLE);
        faded_bg.setVisibility(View.GONE);
    }

    public void popoverHide() {
        popover.hide();
    }

    // Button listener
    public View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (upload != null) {
                switch (v.getId()) {
                    case R.id.photo_upload_where_button:
                        upload.navigateToPage(0);
                        break;

                    case R.id.photo_upload_with_button:
                        upload.navigateToPage(2);
                        break;


                    case R.id.photo_upload_upload_button:
                        // Writes the flattened description and the "1"/"0" market flag into specs,
                        // builds and conditionally dispatches the tracking event, and only then
                        // calls approveOfThis, so the host reads filled-in specs.
                        boolean isMarketChecked = marketSwitch.isChecked();
                        // Dispatch traktor event and then execute the upload (in IPhotoComposition activity)
                        upload.specs().description = Utils.flatten(caption, factories);
                        upload.specs().market = isMarketChecked ? "1" : "0";

                        Traktor.Event event = null;

                        if (mission != null) event = Track.mission("upload_completed", mission);
                        else event = Traktor.upload_completed.with();

                        event.param("screen", "upload");
                        event.param("caption_type", Utils.tag_setup(caption.snapshot()));
                        event.param("people_tagged", upload.people().size() > 0 ? "yes" : "no");
                        // "no" without a location, "manually_added" when the venue was set
                        // manually, otherwise "pre_added".
                        event.param("location_added", upload.state().noLocation() ? "no" : upload.state().isVenueManual() ? "manually_added" : "pre_added");
                        event.param("edited", OpenEditUtils.hasFilters(upload.specs().openEdit) ? "yes" : "no");
                        event.param("added_to_market", isMarketChecked ? "yes" : "no");
                        String source = upload.state().trackPhotoSource;
                        if (source != null) event.param("source", source);
                        String screenOrigin = upload.state().screenOrigin;
                        if (screenOrigin != null) event.param("screen_origin", screenOrigin);

                        int numMoreVisionTags;
                        // A failure reading vision suggestions counts as zero, and tag counting
                        // errors are ignored, so these tracking steps cannot stop the upload.
                        try {
                            numMoreVisionTags = upload.eyeVisionSuggestions().size();
                        } catch (Throwable ignored) {
                            numMoreVisionTags = 0;
                        }
                        try {
                            trackTagTypes(caption.snapshot(), event, numMoreVisionTags);
                        } catch (Throwable ignored) {}

                        // only photos under 20 MB are tracked
                        if (upload.getFileSize() < 20971520L) {
                            event.dispatch();
                        }

                        upload.approveOfThis();
                        break;

                    case R.id.add_album:
                        // Opens manual tag entry: the controls hide, the autocomplete list resets,
                        // the popover shows and the keyboard opens on the caption.
                        hideControlls();
                        caption.resetAutocompleList();
                        caption.startManualMode();
                        popover.show();
                        add_album.setVisibility(View.GONE);
                        Tools.showKeyboard(caption);
                        break;


                    case R.id.faded_bg:
                        // Closing the keyboard and moving focus to the root view takes focus off
                        // the caption before the controls return.
                        caption.hideKeyboard();
                        view.requestFocus();
                        showControlls();
                        break;
                }
            }
        }
    };

    public void noLongerSelected() {
    }

    /**
     * Refreshes the venue label, the people label and the service buttons from the current state.
     * It does nothing while no host is attached.
     */
    public void onSelected() {
        if (upload != null) {
            update_venue_button(upload.state());
            update_with_text(people_button, upload.people());
            thirdPartyServices.update_services_buttons();
        }
    }

    /**
     * Returns true when it consumed the back press by closing the popover, and false so the caller
     * handles the press otherwise.
     */
    public boolean onBackPressed() {
        if (popover.isShown()) {
            popover.hide();
            showControlls();
            return true;
        }
        return false;
    }

    public String getPageName() {
        return "compose";
    }

    public void update_venue_button(Upload.State state) {
        // The NullPointerException is swallowed, for example when this runs before onCreateView
        // has set venue_button.
        try {
            if (state.venue() == null) {
                venue_button.setText(R.string.upload_details_where);
            } else {
                venue_button.setText(state.venue().name);
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * An empty list shows the add_people string. Otherwise each Person's toString goes into an
     * array, and the HTML that ModelUtils.with_people builds from it is rendered through
     * Html.fromHtml.
     */
    public static void update_with_text(Button with_bt, ArrayList<Person> friends) {
        int size = friends.size();
        if (size <= 0) {
            with_bt.setText(R.string.add_people);
        } else {
            String[] tmp = new String[friends.size()];
            for (int i = 0; i < size; i++) {
                tmp[i] = friends.get(i).toString();
            }
            with_bt.setText(Html.fromHtml(ModelUtils.with_people(tmp)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the switch is still on and the account is not a seller, the registration dialog is
        // shown again on resume unless it is already added.
        if (marketSwitch.isChecked() && !hasMarket() && !sellerRegistrationFragment.isAdded()) {
            sellerRegistrationFragment.show(getFragmentManager(), String.valueOf(SELLER_REGISTRATION_REQUEST_CODE));
        }
    }

    @Subscribe
    public void onKeyboardEvent(KeyboardDetector.Event event) {
        // A shown keyboard hides the controls. When it hides, the controls return unless the
        // popover is open, in which case the popover is repositioned; focus then moves to the root
        // view.
        if (event.isShown) {
            hideControlls();
        } else {
            if (!popover.isShown()) {
                showControlls();
            } else {
                popover.reposition();
            }
            view.requestFocus();
        }
    }

    @Override
    public void onDestroyView() {
        if (sellerRegistrationFragment != null) sellerRegistrationFragment = null;
        super.onDestroyView();
    }

    /**
     * Lets ServiceButtonUtils read and change the selected services in the upload state. A missing
     * state or list reads as not selected, and failed adds or removes are ignored.
     */
    ServiceButtonUtils.ThirdPartyServices thirdPartyServices = new ServiceButtonUtils.ThirdPartyServices() {

        @Override
        public View root() {
            return view;
        }

        @Override
        public FragmentManager fragmentManager() {
            return getFragmentManager();
        }

        @Override
        public boolean contains(String service) {
            try {
                return upload.state().services.contains(service);
            } catch (NullPointerException ex) {
                return false;
            }
        }

        @Override
        public void add(String service) {
            try {
                upload.state().services.add(service);
            } catch (Exception ex) {
            }
        }

        @Override
        public void remove(String service) {
            try {
                upload.state().services.remove(service);
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Static and holding only a weak reference, so it outlives neither the host nor the fragment.
     */
    public static class AutocompleteResolver implements AutocompletePopover.Resolver {
        WeakReference<IPhotoComposition> _upload;

        AutocompleteResolver(WeakReference<IPhotoComposition> upload) {
            _upload = upload != null ? upload : new WeakReference<IPhotoComposition>(null);
        }

        @Override
        public ArrayList<String> getSuggestions(String q) throws Exception {
            ArrayList<String> result = new ArrayList<String>();

            // An empty query returns the vision suggestions if there are any, otherwise an empty
            // list, or null once the host is gone. Any other query returns topic names from
            // ObvitroApiV2 on the calling thread, and its errors propagate through the throws
            // clause.
            if (TextUtils.isEmpty(q)) {
                final IPhotoComposition upload = _upload.get();
                if (upload == null) return null;

                ArrayList<String> suggestions = null;
                suggestions = upload.eyeVisionSuggestions();
                if (suggestions != null && suggestions.size() > 0) return suggestions;
            } else {
                ArrayList<Topic> topics = ObvitroApiV2.getTopicsAutoComplete(q);
                for (Topic t : topics) result.add(t.name);
            }

            return result;
        }

        @Override
        public ArrayList<String> getEyeVisionSuggestions() {
            final IPhotoComposition upload = _upload.get();
            ArrayList<String> suggestions = null;
            return upload == null ? suggestions : upload.eyeVisionSuggestions();
        }

        @Override
        public ArrayList<String> getPreviouslyUsed() {
            ArrayList<String> result = new ArrayList<String>();

            // Reads the static Upload.currentUserTopics and returns an empty list when it is null.
            ArrayList<Topic> topics = Upload.currentUserTopics;
            if (topics != null) {
                for (Topic t : topics) result.add(t.name);
            }

            return result;
        }
    }

    public static class AlbumFlatten implements Utils.FlatteningFactory {
        /**
         * Example: " #sunset " trims to "#sunset", loses its single leading hash and becomes
         * "[a:sunset]". Null or blank text gives "".
         */
        public String out(String sourceText, Object span) {
            if (sourceText == null) return "";
            sourceText = sourceText.trim();
            if (sourceText.length() == 0) return "";

            if (sourceText.startsWith("#"))
                sourceText = sourceText.substring(1, sourceText.length());

            return "[a:" + sourceText + "]";
        }

        public void afterReplaced(int start, int end, String text, Object span) {

        }
    }

    /**
     * Keyed by span class; onCreateView maps BubbleSpan to AlbumFlatten before Utils.flatten uses
     * the map.
     */
    HashMap<Class<?>, Utils.FlatteningFactory> factories = new HashMap<Class<?>, Utils.FlatteningFactory>();

    @OnClick(R.id.add_to_market)
    public void onAddToMarket() {
        if (marketSwitch != null) {
            marketSwitch.toggle();
        }
    }

    @OnCheckedChanged(R.id.switch_market)
    public void onSwitchMarket() {
        try {
            // Turning the switch on without a seller account opens registration. Errors are
            // swallowed, including a null dialog field after onDestroyView.
            if (marketSwitch.isChecked() && !hasMarket() && !sellerRegistrationFragment.isAdded()) {
                sellerRegistrationFragment.show(getFragmentManager(), String.valueOf(SELLER_REGISTRATION_REQUEST_CODE));
            }
        } catch (Throwable ignored) {
        }
    }

    private boolean isKeyboardShown() {
        // False whenever the host is not an Upload activity.
        return upload instanceof Upload && ((Upload) upload).isKeyboardShown();
    }

    private boolean hasMarket() {
        // True only for a signed-in account whose settings mark it as a market seller.
        return App.the().hasAccount() && App.the().account().settings.account_market_seller;
    }

    /**
     * Static so that code without a fragment instance can read the same file.
     */
    public static SharedPreferences prefs() {
        return App.the().getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the registration request, result 1 opens MainActivity routed to the native market
        // form with finish=true and source=upload, and result 0 turns the switch back off. Other
        // codes change nothing.
        switch (requestCode) {
            case SELLER_REGISTRATION_REQUEST_CODE:
                switch (resultCode) {
                    case 1:
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtras(Router.from(App.the()).outputFor("market/native/form?finish=true&source=upload"));
                        startActivity(intent);
                        break;

                    case 0:
                        marketSwitch.setChecked(false);
                        break;
                }
                break;
        }
    }

    /**
     * Adds one parameter per chip type plus tags_total and tag_obvitro_vision_all to the event.
     */
    private static void trackTagTypes(SpannableString spannable, Traktor.Event traktor, int moreVisionTagsCount) {
        // Example: chips with data tag_manual, tag_recent and null give manual 2, recent 1,
        // preadded 0, vision 0 and tags_total 3.
        HashMap<String, Integer> counts = new HashMap<>();
        counts.put(BUBBLE_TYPE_OBVITRO_VISION, 0);
        counts.put(BUBBLE_TYPE_MANUAL, 0);
        counts.put(BUBBLE_TYPE_PREADDED, 0);
        counts.put(BUBBLE_TYPE_RECENT, 0);

        if (spannable != null && spannable.length() != 0) {
            BubbleSpan[] chips = spannable.getSpans(0, spannable.length(), BubbleSpan.class);
            for (int i = 0; i < chips.length; i++) {
                BubbleSpan chip = chips[i];
                String tag = chip.data() == null ? BUBBLE_TYPE_MANUAL : chip.data().toString();
                // Chip data outside the four preset keys starts at 0 and becomes its own
                // parameter.
                int count = counts.size() > 0 && counts.containsKey(tag) ? counts.get(tag) : 0;
                counts.put(tag, ++count);
            }
        }

        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            traktor.param(entry.getKey(), entry.getValue());
        }

        traktor.param("tags_total", spannable == null || spannable.length() <= 0 ? 0 : spannable.getSpans(0, spannable.length(), BubbleSpan.class).length);

        int eyeVisionTags = counts.get(BUBBLE_TYPE_OBVITRO_VISION);
        // With 2 unused vision suggestions and no vision chips the result is "no"; with 0 unused
        // suggestions it is "yes".
        boolean allTagsUsed = moreVisionTagsCount >= 0 && moreVisionTagsCount <= eyeVisionTags;
        traktor.param("tag_obvitro_vision_all", allTagsUsed ? "yes" : "no");
    }
}
