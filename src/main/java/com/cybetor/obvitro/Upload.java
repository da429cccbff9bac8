/*
 * Hosts a three-page pager (venue picker, approval page, people picker) where a photo described by
 * an UploadSpec gets a venue, people and a market choice before it is queued for upload. The spec
 * comes from the launching intent, and a serializable State collects the user's choices; both are
 * written to the saved instance state and restored on recreation. A DeferredFileWatcher loads the
 * background image and creates the upload draft once the photo file is ready, which gives State
 * its upload id. Fragments reach the spec, the state and a local event bus through the
 * IPhotoComposition methods. approveOfThis copies State into the spec, stores the draft and starts
 * the upload service, while leaving without approval cancels the draft in onDestroy.
 */
package com.cybetor.obvitro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetor.obvitro.bus.SubNav;
import com.cybetor.obvitro.bus.SubTrack;
import com.cybetor.obvitro.callback.IPhotoComposition;
import com.cybetor.obvitro.callback.KeyboardDetector;
import com.cybetor.obvitro.fragment.PeoplePicker;
import com.cybetor.obvitro.fragment.UploadApproval;
import com.cybetor.obvitro.fragment.VenuePicker;
import com.cybetor.obvitro.tasks.EE_AddVenueTask;
import com.cybetor.obvitro.upload.DeferredFileWatcher;
import com.cybetor.obvitro.upload.UploadService;
import com.cybetor.obvitro.upload.UploadStorage;
import com.cybetor.obvitro.upload.VisionService;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Threading;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.evernote.android.job.Job;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.indexer.utils.FileUtils;
import com.obvitro.login.LoginFactory;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Person;
import com.obvitro.sdk.Suggestions;
import com.obvitro.sdk.Topic;
import com.obvitro.sdk.UploadSpec;
import com.obvitro.sdk.Venue;
import com.obvitro.util.VisionUploadTracking;
import com.facebook.AppEventsLogger;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * shows the upload panel where the photo gets a venue and people and is approved for upload
 */
public class Upload extends BaseActivity implements IPhotoComposition, KeyboardDetector.KeyboardListener, Track.Page {

    /**
     * Key used for the spec in the launch intent, in the saved instance state and in the RESULT_OK
     * intent that approveOfThis returns.
     */
    public static final String KEY_SPEC = "Upload.key.spec";
    /**
     * Used only in the saved instance state. The launch intent carries the State inputs as a
     * bundle instead.
     */
    private static final String KEY_STATE = "Upload.key.state";
    /**
     * 20 * 1024 * 1024 = 20971520 bytes. approveOfThis refuses files at or above this size.
     */
    public static final long MAX_UPLOAD_SIZE = 20L * 1024L * 1024L;

    /**
     * Static and shared by all instances: set true in onCreate and false in onDestroy.
     */
    public static boolean visible;

    /**
     * Filled on a background thread by fetchCurrentUserTopics. It stays null until that call
     * succeeds, and it keeps its old value when there is no account or the call throws.
     */
    public static ArrayList<Topic> currentUserTopics;

    public ViewPager pager;
    public ImageView bg_image;

    // upload states;
    protected UploadSpec specs;
    /**
     * User choices and the draft id, restored from the saved bundle so that a recreated activity
     * continues the same draft.
     */
    private State state;
    /**
     * Read only in onDestroy. When true, closing the activity does not cancel the draft.
     */
    private boolean willRotate;

    /**
     * Creates the draft only while uploadId is still 0, so running it again after a resume or a
     * restore does not create a second draft. approveOfThis does nothing until this has set the
     * id.
     */
    Runnable prepareUpload = new Runnable() {
        @Override public void run() {
            if(state.uploadId == 0) {
                Log.d(Upload.class, "prepareUpload");
                state.uploadId = UploadStorage.newDraft(specs.filteredFilename);
            }
        }
    };

    /**
     * Decodes the filtered file scaled to the screen's pixel size and center-cropped, at high
     * priority so it loads ahead of other images.
     */
    Runnable loadBackgroundImage = new Runnable() {
        @Override public void run() {
            Picasso.with(bg_image.getContext())
                .load(new File(specs.filteredFilename))
                .config(App.BITMAP_CONFIG)
                .priority(Picasso.Priority.HIGH)
                .resize(DeviceInfo.get(bg_image).widthPixels, DeviceInfo.get(bg_image).heightPixels)
                .centerCrop()
                .into(bg_image);
        }
    };

    /**
     * Created in onCreate after specs is known; onResume and onPause forward to it.
     */
    DeferredFileWatcher fileWatch;

    /**
     * Device metrics used for the tablet layout. Each read reflects the orientation at the time of
     * the call.
     */
    private DeviceInfo di;

    /**
     * ThreadEnforcer.ANY allows posting from any thread. Keyboard events are posted here, and
     * fragments get this bus through bus().
     */
    private Bus bus = new Bus(ThreadEnforcer.ANY);

    /**
     * onCreate reads extraData from under the "next_activity_extra_bundle" key to build the
     * initial State.
     */
    public static Intent getUploadIntent(Context c, UploadSpec uSpecs, Bundle extraData) {
        Intent intent = new Intent(c, Upload.class);
        intent.putExtra(KEY_SPEC, uSpecs);
        intent.putExtra("next_activity_extra_bundle", extraData);
        return intent;
    }

    /**
     * Prefers the serialized spec and falls back to a JSON string under "upload_spec". It returns
     * null when neither extra is present or the JSON fails to parse, and onCreate then finishes.
     */
    public static UploadSpec getSpecsFromIntent(Intent intent) {
        UploadSpec specs = null;

        if(intent.hasExtra(KEY_SPEC)) {
            specs = (UploadSpec) intent.getSerializableExtra(KEY_SPEC);
        } else if(intent.hasExtra("upload_spec")) {
            try {
                String uploadSpecStr = intent.getStringExtra("upload_spec");
                specs = new UploadSpec(new JSONObject(uploadSpecStr));
            } catch(Exception exc) {
                //pokemon
            }
        }

        return specs;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // The accent style is applied before the layout is inflated, so the views pick it up.
        getTheme().applyStyle(R.style.ObviTro_Extras_ColorAccent_green, true);
        super.onCreate(savedInstanceState);
        visible = true;
        // Canceled stays the default result. Only a successful approveOfThis replaces it with
        // RESULT_OK.
        setResult(RESULT_CANCELED);

        di = DeviceInfo.get(this);

        // A fresh start builds the spec and State from the intent. A restore reads both from the
        // bundle, which keeps the draft id and the user's choices.
        if(savedInstanceState == null || !savedInstanceState.containsKey(KEY_SPEC)) {
            specs = getSpecsFromIntent(getIntent());
            state = new State(getIntent().getBundleExtra("next_activity_extra_bundle"));
            // get lat/lng from exif
            if(specs != null) {
                try {
                    // The location is read from the original file rather than the filtered one. If
                    // reading fails, exifLat and exifLon stay 0 and photoGeo stays false.
                    ExifInterface exif = new ExifInterface(specs.originalFilename);
                    float[] latlng = new float[2];
                    if(exif.getLatLong(latlng)) {
                        state.exifLat = latlng[0];
                        state.exifLon = latlng[1];

                        // suggest photoGeo from exif, only for photo source 2
                        state.photoGeo = (2 == state.photoSource);
                    }
                } catch(IOException e) {
                }
            }
        } else {
            specs = (UploadSpec) savedInstanceState.getSerializable(KEY_SPEC);
            state = (State) savedInstanceState.getSerializable(KEY_STATE);
        }

        // Without a spec nothing else is set up. The layout, pager and watcher are never created.
        if(specs == null) {
            finish();
            return;
        }

        setContentView(R.layout.upload);

        bg_image = (ImageView) findViewById(R.id.bg_image);

        // observing if the photo will be available on disc then run stuff...
        fileWatch = new DeferredFileWatcher(specs)
            .addRunnable(loadBackgroundImage)
            .addRunnable(prepareUpload);

        pager = (ViewPager) findViewById(R.id.pager);
        // Pages in order: 0 venue picker, 1 approval, 2 people picker.
        pager.setAdapter(new UploadAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(pageListener);

        // On a restore the pager restores its own page, so it is left alone.
        if(savedInstanceState == null) {
            pager.setCurrentItem(1, false); // open the pager on the middle page, if the pager page was not saved
        }
        // After 100 ms the pager has had time to create its fragments, which accessFragment finds
        // by tag. The current page is then told again that it is selected. Page 0 gets no such
        // startup call.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if(pager.getCurrentItem() != 0) // notify the current page once the pager has settled
                    pageListener.onPageSelected(pager.getCurrentItem());
            }
        }, 100);

        // Refreshes the static topic list in the background; nothing here waits for it.
        fetchCurrentUserTopics();

        // Watches the root view and reports to onKeyboardShow and onKeyboardHide.
        keyboardDetector = new KeyboardDetector();
        keyboardDetector.attachToView(this.findViewById(R.id.root), this);

        // On tablets the pager floats as a panel over translucent black. Tapping outside it hides
        // the keyboard and restores the approval page's controls.
        if(di.isTablet) {
            pager.setBackgroundColor(0xCC000000);
            findViewById(R.id.root).setOnClickListener(outsideClickListener);
            makeMeLookGoodOnTablet(false);
        }
    }

    /**
     * Sizes the pager as a share of the screen, only on tablets. Example: a landscape 2560x1600
     * screen gives width 0.4 * 2560 = 1024 and height 0.75 * 1600 = 1200. With the keyboard shown,
     * the height becomes MATCH_PARENT.
     */
    public void makeMeLookGoodOnTablet(boolean isKeyboardOn) {
        if(di.isTablet) {
            float wPercent = di.isLandscape ? 0.4f : 0.75f;
            float hPercent = di.isLandscape ? 0.75f : 0.5f;

            pager.getLayoutParams().width = (int)(wPercent * di.widthPixels);
            pager.getLayoutParams().height = isKeyboardOn ? ViewGroup.LayoutParams.MATCH_PARENT : (int)(hPercent * di.heightPixels);
            pager.requestLayout();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so that login flows started from this screen can complete.
        LoginFactory.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is set on every state save, not only on rotation, and cleared again in onResume. It
        // keeps onDestroy from cancelling a draft that the recreated activity will continue.
        willRotate = true;
        // Both objects are written, so onCreate can tell a restore from a fresh start by the
        // presence of KEY_SPEC.
        outState.putSerializable(KEY_SPEC, specs);
        outState.putSerializable(KEY_STATE, state);
    }

    public ViewPager.OnPageChangeListener pageListener =
        new ViewPager.OnPageChangeListener() {

        @Override public void onPageScrollStateChanged(int state) {
        }

        @Override public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        // Walks all three positions. The selected fragment gets onSelected and every other one
        // gets noLongerSelected. Fragments not yet created, or not implementing Callback, are
        // skipped.
        @Override public void onPageSelected(final int page) {
            for(int i = 0; i < 3; ++i) {
                Fragment f = accessFragment(i);

                // make sure f is a callback
                if(f == null || !(f instanceof Callback)) {
                    continue;
                }

                Callback callback = (Callback) f;

                if(page == i) {
                    callback.onSelected();
                } else {
                    callback.noLongerSelected();
                }
            }
        }
    };
    private KeyboardDetector keyboardDetector;

    /**
     * Resizes the tablet panel first, then tells fragments on the local bus, passing along the
     * keyboard height.
     */
    @Override public void onKeyboardShow(int height) {
        makeMeLookGoodOnTablet(true);

        if(bus != null) {
            bus.post(new KeyboardDetector.Event(height, true));
        }
    }

    @Override public void onKeyboardHide(int height) {
        makeMeLookGoodOnTablet(false);

        if(bus != null) {
            bus.post(new KeyboardDetector.Event(height, false));
        }
    }

    /**
     * The current fragment gets the first chance to handle back. If it does not handle it, the
     * middle page cancels the draft and closes the activity, while a side page returns to the
     * middle page.
     */
    @Override public void onBackPressed() {
        Track.event("back_to_prev");

        int i = pager.getCurrentItem();
        Fragment f = accessFragment(i);
        boolean handled = false;

        // make sure f is a callback
        if(f != null && f instanceof Callback) {

            Callback callback = (Callback) f;
            handled = callback.onBackPressed();

        }

        if(!handled && i == 1) {
            cancel_upload();
            super.onBackPressed();
        } else if(!handled) {
            pager.setCurrentItem(1, false);
        }
    }

    private void cancel_upload() {
        UploadService.cancel(String.valueOf(state.uploadId));
    }

    /**
     * Measures the filtered file, or the original when there is no filtered name. File.length
     * gives 0 for a file that does not exist.
     */
    @Override public long getFileSize() {

        if(specs != null) {
            String s = TextUtils.isEmpty(specs.filteredFilename) ? specs.originalFilename
                    : specs.filteredFilename;
            File file = new File(s);
            if (file != null) {
                return file.length();
            }
        }
        return 0;
    }

    /**
     * Checks run in order: no draft yet, mission market requirement, size limit, RAW format. Only
     * when all pass is the upload queued. Example: a mission with marketPhotos and market "0"
     * opens the market dialog instead, and that dialog's confirm button sets market to "1" and
     * calls this again.
     */
    @Override public void approveOfThis() {
        if(state.uploadId == 0l) {
            return;
        }

        boolean isMarketChecked = "1".equals(specs.market);

        // a mission that requires market photos asks the user to add the photo to the market first
        if(state.mission != null && true == state.mission.marketPhotos && !isMarketChecked) {
            submitToMissionMarket(state.mission);
            return;
        }

        String activeFilename = TextUtils.isEmpty(specs.filteredFilename) ? specs.originalFilename
                : specs.filteredFilename;
        long fileSize = getFileSize();
        // Example: a 25 MB file is at or above 20971520 bytes, so the toast shows. The error is
        // tracked only when Debounce.d returns false for this filename within a 30000 ms window.
        if(fileSize >= MAX_UPLOAD_SIZE) {
            if(!Debounce.d(activeFilename, 30000)) {
                SubTrack.trackFileTooBigError(fileSize);
            }
            Toast.makeText(this, R.string.file_too_big, Toast.LENGTH_LONG).show();
        } else if(FileUtils.isExtFormat(activeFilename, FileUtils.RAW_EXT_LIST)) {
            Toast.makeText(this, R.string.raw_format_unsupported, Toast.LENGTH_LONG).show();
        } else {
            // mark photo as to be saved
            // so it won't be erased on close
            state.photoSaved = true;

            // Copies venue, people, services and country into the spec before it is turned into
            // JSON, so the stored draft carries the user's choices.
            state.syncWith(specs);
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("upload");


            JSONObject specsJSON = VisionUploadTracking.toJSON(specs, state.isSuggested);

            // store the upload draft in the UploadStorage
            UploadStorage.saveDraft(String.valueOf(state.uploadId), specsJSON);

            // start upload service
            UploadService.check(0);

            // The caller receives the final spec, including the synced fields, under KEY_SPEC.
            Intent uploadState = new Intent();
            uploadState.putExtra(KEY_SPEC, specs);
            setResult(RESULT_OK, uploadState);
            finish();
            Tools.incrementUserGlobalPhotoCount(1, isMarketChecked);
            // Remembers the market choice, stored under UploadApproval's preference key.
            UploadApproval.prefs().edit().putBoolean(UploadApproval.KEY_MARKET_CHECKED, isMarketChecked).apply();
        }
    }

    @Override public UploadSpec specs() {
        return specs;
    }

    @Override public State state() {
        return state;
    }

    @Override public long uploadId() {
        return state.uploadId;
    }

    @Override public void setPeople(ArrayList<Person> people) {
        state.people = people;
    }

    @Override public ArrayList<Person> people() {
        return state.people;
    }

    @Override public Bus bus() {
        return bus;
    }

    /**
     * Looks fragments up by the "android:switcher:<pagerId>:<position>" tag that
     * FragmentPagerAdapter gives them. It returns null for a page whose fragment has not been
     * created yet.
     */
    public Fragment accessFragment(int position){
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" +position);
    }

    @Override public void navigateToPage(int page) {
        pager.setCurrentItem(page, false);
    }

    /**
     * Moves one page toward the start; fragments decide when to call it.
     */
    @Override public void navigateBack() {
        navigateToPage(pager.getCurrentItem() - 1);
    }

    /**
     * Callers receive either null or a non-empty keyword list. An empty list and any exception,
     * including a missing Vision result, both become null.
     */
    @Override public ArrayList<String> eyeVisionSuggestions() {
        ArrayList<String> suggestions = null;
        try {
            suggestions = VisionService.get(specs().originalFilename).keywords;
            if(suggestions.size() <= 0)
                return null; // no suggestions are reported as null
        } catch(Exception exc) {
            suggestions = null;
        }

        return suggestions;
    }

    @Override protected void onDestroy() {
        // Cleared before any early return, so the static flag is reset even when onCreate finished
        // without a spec.
        visible = false;

        if(keyboardDetector != null) {
            keyboardDetector.detachFromView();
            keyboardDetector = null;
        }

        // closing without approving
        if(!state.photoSaved && !willRotate) {
            cancel_upload();
        }

        super.onDestroy();
    }

    /**
     * Creates each page fragment on first request. FragmentPagerAdapter then keeps it under the
     * tag that accessFragment uses.
     */
    public class UploadAdapter extends FragmentPagerAdapter
    {
        public UploadAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;

            switch(position) {
                case 0:
                    f = new VenuePicker();
                    break;
                case 1:
                    f = new UploadApproval();
                    break;
                case 2:
                    f = new PeoplePicker();
                    break;
            }

            // Positions outside 0 to 2 would give null, but getCount limits requests to those
            // three.
            return f;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Static so it can run without an instance. The request goes to the background thread and
     * writes the shared field when it finishes.
     */
    public static void fetchCurrentUserTopics() {
        if(App.the().hasAccount()) {
            Threading.BG.post("Upload, fetchCurrentUserTopics", new Runnable() {
                @Override public void run() {
                    try {
                        currentUserTopics = ObvitroApiV2.getCurrentUserTopics();
                    } catch(Throwable t) {
                        // don't do anything with it
                    }
                }
            });
        }
    }

    /**
     * Asks the current page fragment for its name, and returns "places" when no fragment is found.
     */
    @Override public String getPageName() {

        int i = pager.getCurrentItem();

        try {
            return ((IPhotoComposition.Callback) accessFragment(i)).getPageName();
        } catch (NullPointerException e) {
            //pokemon
        }

        return "places";
    }

    /**
     * Clears the flag set by onSaveInstanceState, so a save followed by a return to the screen no
     * longer protects the draft. It also registers for global bus events such as onVenueAdd.
     */
    @Override protected void onResume() {
        super.onResume();
        willRotate = false;
        Tools.hideKeyboard(findViewById(R.id.root));
        App.the().getGlobalBus().register(this);
        if(fileWatch != null) {
            fileWatch.onResume();
        }
    }

    /**
     * While paused, the activity is off the global bus, so venue results posted in that time are
     * not received here.
     */
    @Override protected void onPause() {
        super.onPause();
        App.the().getGlobalBus().unregister(this);
        if(fileWatch != null) {
            fileWatch.onPause();
        }
    }

    /**
     * Ignores venue tasks that belong to another draft. On success it stores the returned venue
     * with the task's country code, marked as not chosen manually.
     */
    @Subscribe
    public void onVenueAdd(EE_AddVenueTask task) {
        if(task.uploadId != uploadId()) {
            return;
        }
        if(task.result == Job.Result.SUCCESS) {
            state.setVenue(Venue.fromJSON((JSONObject)task.data), task.cc, false);
        }
    }

    public boolean isKeyboardShown() {
        return keyboardDetector.isKeyboardShown();
    }

    /**
     * Used only on tablets, where it is attached to the root view around the pager.
     */
    private View.OnClickListener outsideClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            Tools.hideKeyboard(view);

            UploadApproval f = (UploadApproval) accessFragment(1);
            if(f != null) {
                f.showControlls();
                f.popoverHide();
            }
        }
    };

    /**
     * Builds a dialog whose title includes the mission title. Confirming sets market to "1" and
     * runs approveOfThis again, which now passes the mission check; any error there is swallowed.
     * The "view" event is tracked after the dialog is shown.
     */
    public void submitToMissionMarket(final Mission mission) {
        TextView customTitleView = (TextView)getLayoutInflater().inflate(R.layout.title_view, null);
        customTitleView.setText(App.the().getResources().getString(R.string.market_mission_dialog, mission.title));
        SubNav.showAndStyleAlert(this,
            DialogUtil.getAlertDialogBuilder(this)
                .setCustomTitle(customTitleView)
                .setPositiveButton(App.the().getResources().getString(R.string.add_to_market), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SubTrack.trackMissionMarketDialog(null, mission, "upload", true, "ok");
                        try {
                            Upload.this.specs().market = "1";
                            Upload.this.approveOfThis();
                        } catch(Throwable throwable) {
                        }
                    }

                }).setNegativeButton(App.the().getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SubTrack.trackMissionMarketDialog(null, mission, "upload", true, "cancel");
                        dialog.dismiss();
                    }
                })
                .create()
        );
        SubTrack.trackMissionMarketDialog(null, mission, "upload", true, "view");
    }

    /**
     * Written into the saved instance bundle, so every field has to stay serializable.
     */
    public static class State implements Serializable {
        long uploadId = 0;
        ArrayList<Person> people = new ArrayList<Person>();
        Album album;
        Venue venue;
        String countryCode;
        boolean isVenueManual = false;
        boolean photoSaved;
        Mission mission;
        public ArrayList<String> services = new ArrayList<String>();
        public boolean photoGeo;
        public int photoSource;
        public String trackPhotoSource;
        public boolean forceMarketToggle = false;
        public double exifLat, exifLon;
        public String screenOrigin;
        public boolean isSuggested;

        /**
         * A null bundle leaves every default. Without a source the photoSource is
         * Integer.MIN_VALUE, and any value under the marketfab key turns on forceMarketToggle.
         * Album or mission JSON that is missing or fails to parse leaves that field null.
         */
        public State(Bundle bundle) {
            if(bundle != null) {
                photoSource = bundle.getInt("PhotoProcessStart.key.photoSource", Integer.MIN_VALUE);
                trackPhotoSource = bundle.getString("PhotoProcessStart.key.trackPhotoSource");
                screenOrigin = bundle.getString("PhotoProcessStart.key.screenOrigin");

                String rawAlbum = bundle.getString("PhotoProcessStart.key.album");
                String rawMission = bundle.getString("PhotoProcessStart.key.mission");
                forceMarketToggle = bundle.getSerializable("PhotoProcessStart.key.marketfab") != null;

                try {
                    album = rawAlbum == null ? null : Album.fromJSON(new JSONObject(rawAlbum));
                } catch (Exception e) {
                    //pokemon
                }

                try {
                    mission = rawMission == null ? null : Mission.fromJSON(new JSONObject(rawMission));
                } catch (Exception e) {
                    //pokemon
                }

                try {
                    this.isSuggested = (7 == bundle.getInt("PhotoProcessStart.key.type", 0)); // type 7 marks the upload as suggested
                } catch (Exception e) {
                    //pokemon
                }
            }
        }

        /**
         * The country code changes only when the suggestion's city has a non-empty code; otherwise
         * the earlier code is kept.
         */
        public void setVenue(Venue venue, Suggestions suggestions, boolean isManual) {
            this.venue = venue;
            isVenueManual = isManual;
            if(suggestions != null) {
                Album city = suggestions.city;
                if(city != null && city.location != null && !TextUtils.isEmpty(city.location.countryCode)) {
                    setCountryCode(city.location.countryCode);
                }
            }
        }

        /**
         * Always replaces the country code, even with null or empty.
         */
        public void setVenue(Venue venue, String countryCode, boolean isManual) {
            this.venue = venue;
            isVenueManual = isManual;
            setCountryCode(countryCode);
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getAlbumName() {
            return album != null ? album.name : null;
        }

        public Venue venue() {
            return venue;
        }

        public boolean isVenueManual() {
            return isVenueManual;
        }

        /**
         * True only while no venue has been set.
         */
        public boolean noLocation() {
            return venue == null;
        }

        public void setMission(Mission mission) {
            this.mission = mission;
        }

        public Mission getMission() {
            return mission;
        }

        /**
         * Writes this state into the given spec and returns it. The country falls back to the
         * mobile network's country when none was set.
         */
        public UploadSpec syncWith(final UploadSpec in) {
            if(!TextUtils.isEmpty(countryCode)) {
                in.cc = countryCode;
            } else {
                // fall back to the country of the mobile network
                TelephonyManager tm = (TelephonyManager) App.the().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                if(!TextUtils.isEmpty(tm.getNetworkCountryIso())) {
                    in.cc = tm.getNetworkCountryIso();
                }
            }
            // Venues flagged newLocation are not copied. A city with no service id is sent as a
            // city name, and any other venue is sent by its service id.
            if(venue() != null && !venue().newLocation) {
                if(TextUtils.isEmpty(venue().serviceId) && venue().isCity) {
                    in.city = venue().name;
                } else {
                    in.venueId = venue().serviceId;
                }
                in.venueServiceName = venue().venueServiceName;
            }
            // People and services are replaced, not merged, and people are sent as handles.
            in.people = new ArrayList<String>();
            for(Person person : people) {
                in.people.add(person.handle());
            }
            in.services = new ArrayList<String>();
            if(services != null) {
                for(String service : services) {
                    in.services.add(service);
                }
            }
            in.noLocation = noLocation() ? "1" : "0";

            // Empty strings become null. Example: a city venue sets city to its name, and an empty
            // venueId left in the spec becomes null.
            if(TextUtils.isEmpty(in.cc)) {
                in.cc = null;
            }
            if(TextUtils.isEmpty(in.venueId)) {
                in.venueId = null;
            }
            if(TextUtils.isEmpty(in.venueServiceName)) {
                in.venueServiceName = null;
            }
            if(TextUtils.isEmpty(in.city)) {
                in.city = null;
            }
            return in;
        }
    }

    /**
     * Carries no data.
     */
    public static class NotifyDataChanged {
    }
}
