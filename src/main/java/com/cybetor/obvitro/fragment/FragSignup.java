/*
 * Runs one form that either creates an account or logs in, depending on a boolean fragment
 * argument read by isSignUp. An email submit first validates the fields, then posts a tagged
 * request to the shared App.queue. onStatusUpdate handles status changes only for requests with
 * that tag: it locks the form while a request is pending and, on success, stores the returned
 * account and any chosen profile photo. The social buttons hand off to login tasks, and
 * onLoginEvent on the login bus (registered from onStart to onStop) unlocks the form again. The
 * queue listener and keyboard detector are attached in onResume and detached in onPause, and a
 * DeferredFileWatcher runs loadAvatar for the picked photo.
 */
package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnClick;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.LoginSignUpActivity;
import com.cybetor.obvitro.PhotoProcessStart;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.callback.KeyboardDetector;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.upload.DeferredFileWatcher;
import com.cybetor.obvitro.upload.UploadStorage;
import com.cybetor.obvitro.utils.AccountInfoHelper;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.chips.Linkify;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.login.FacebookLoginTask;
import com.obvitro.login.GoogleLoginTask;
import com.obvitro.login.LoginFactory;
import com.obvitro.login.LoginTask;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.UploadSpec;
import com.obvitro.ui.util.AcidSnack;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * The "Sign up" or "Login" form
 */
public class FragSignup extends TrackFragment implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, KeyboardDetector.KeyboardListener, ObservableRequestQueue.Listener {

    /**
     * Argument key read by isSignUp and written by setIsSignUp; when it is absent the form stays
     * in login mode.
     */
    public static final String KEY_IS_SIGNUP = "FragSignup.IS_SIGN_UP";
    /**
     * Tag set on every request this fragment submits. isOngoing and onStatusUpdate match on it, so
     * other requests in the shared queue are ignored, and a request that outlives a recreated
     * fragment is still seen as pending.
     */
    private static final String REQUEST_TAG = "FragSignup.REQUEST_TAG";
    /**
     * Bundle key under which the chosen photo's UploadSpec is saved in onSaveInstanceState and
     * read back in onCreateView.
     */
    private static final String KEY_SPECS = "FragSignup.SPECS";
    /**
     * Request code for the photo picker; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_PROFILE_PIC = 26948;
    /**
     * Static, so the prefix is read from resources on the first onCreate and then shared by every
     * instance; userNameTextWatcher puts it in front of the typed username.
     */
    private static CharSequence BASE_URL;

    /**
     * Id of the deepest focused view found by saveLastFocusedViewId; 0 means
     * restoreLastFocusedView does nothing.
     */
    private int lastFocusedViewId;
    /**
     * Root column of the form; on landscape tablets onCreateView switches it to horizontal so the
     * social block and the email block sit side by side.
     */
    @BindView(R.id.onboarding_ll)
    LinearLayout contentLayout;
    /**
     * Holds the social login buttons; on phones it is hidden while the keyboard is visible.
     */
    @BindView(R.id.onboarding_ll_1)
    ViewGroup fbPlusBtnsLayout;
    @BindView(R.id.onboarding_ll_2)
    LinearLayout onboardingLl2;
    /**
     * Divider lines on each side of the "or" separator; the landscape tablet layout turns them
     * into 1 px wide vertical strokes.
     */
    @BindView(R.id.txtOr_line_1)
    View txtOr_line1;
    @BindView(R.id.txtOr_line_2)
    View txtOr_line2;
    /**
     * Holds the "or" separator; in the landscape tablet layout it is measured once and its width
     * is reported to the activity.
     */
    @BindView(R.id.txtOr_container)
    LinearLayout txtOr_container;

    /**
     * Device traits fetched in onAttach; onCreateView and the keyboard callbacks branch on
     * isPhone, isTablet and isPortrait, so onAttach must run before them.
     */
    private DeviceInfo deviceInfo;
    /**
     * Created in onCreateView, attached to the activity content view in onResume and detached in
     * onPause.
     */
    private KeyboardDetector keyboardDetector;

    // ************************************************************************
    // Fragment lifecycle
    // ************************************************************************

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched here so it is set before onCreateView reads it.
        deviceInfo = App.getDeviceInfo();
    }

    /**
     * The host activity must implement this when the landscape tablet layout is used, because
     * txtOrLayoutListener casts getActivity() to it, and any other activity would throw
     * ClassCastException.
     */
    public interface TxtOrMeasuredListener {
        void onTxtOrMeasured(int paddingLR);
    }

    /**
     * One-shot listener that waits until the separator has a non-zero width, removes itself so it
     * fires only once, then reports the width plus the horizontal margins. For example, a 40 px
     * wide container with 16 px margins on each side reports 72.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener txtOrLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Early layout passes can report a width of 0; skipping them keeps the listener
            // registered until a real measurement arrives.
            if (txtOr_container.getWidth() > 0) {
                txtOr_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ViewGroup.MarginLayoutParams txtOr_containerLp = (ViewGroup.MarginLayoutParams) txtOr_container.getLayoutParams();
                // The margins are counted because onCreateView moved the container's top and
                // bottom margins to its left and right.
                int connectingItemsWidth = txtOr_container.getWidth() + txtOr_containerLp.leftMargin + txtOr_containerLp.rightMargin;

                ((TxtOrMeasuredListener) getActivity()).onTxtOrMeasured(connectingItemsWidth);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded by a null check, so the string is loaded once per process and later instances
        // reuse it.
        if (BASE_URL == null) {
            BASE_URL = getResources().getString(R.string.onboarding_url);
        }

        // A Google task exists only when Play Services are available; when googleLoginTask is
        // null, onCreateView hides the Google button and drops it.
        if (GoogleLoginTask.isGooglePlayServicesAvailable()) {
            googleLoginTask = LoginFactory.get(7);
        }

        // initialize the file watcher
        fileWatcher = new DeferredFileWatcher(null).addRunnable(loadAvatar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_signup, container, false);
        // Binding must happen before any bound field is used; the returned unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // btnGPlus is set to null after it is hidden, so the label code and setViewsEnabled skip
        // it through their null checks.
        if (googleLoginTask == null) {
            btnGPlus.setVisibility(View.GONE);
            btnGPlus = null;
        }

        // Makes the keyboard's Done action on the password field submit the form through
        // onEditorAction.
        txtPassword.setOnEditorActionListener(this);
        // Toolbar progress starts off; onResume turns it back on if a tagged request is still in
        // flight.
        setProgressBar(false);

        // update the bottom user url TextView as the username is changing
        txtUsername.addTextChangedListener(userNameTextWatcher);
        // create the suggestions for txtEmail
        txtEmail.addTextChangedListener(emailTextWatcher);
        // Offers the device's account emails as suggestions, but prefills the first one only on a
        // fresh start, so a restored form keeps what the user typed.
        List<String> accountEmails = AccountInfoHelper.getEmailFromAccounts();
        if (accountEmails.size() > 0) {
            if (savedInstanceState == null) txtEmail.setText(accountEmails.get(0));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, accountEmails);
            txtEmail.setAdapter(adapter);
            // A threshold of 0 lets the suggestion list open before any character is typed.
            txtEmail.setThreshold(0);
        }
        // make sure there is no drop down when screen is loaded
        txtEmail.post(new Runnable() {
            @Override
            public void run() {
                // The null check matters because the posted runnable can run after onDestroyView
                // has unbound the views.
                if (txtEmail != null) txtEmail.dismissDropDown();
            }
        });

        // Sets the clear icon for the text present now; emailTextWatcher keeps it in step with
        // each later change.
        emailClear.setVisibility(txtEmail.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);

        // restore the chosen profile photo
        if (savedInstanceState != null) {
            // Restores the chosen photo and passes it to the watcher so the avatar is shown again
            // after recreation; the value is null if no photo was picked.
            specs = (UploadSpec) savedInstanceState.getSerializable(KEY_SPECS);
            fileWatcher.setUploadSpec(specs);
        }

        // set labels for Login/Signup
        if (!isSignUp()) {
            // Login mode hides the sign-up fields and the URL preview and relabels the buttons and
            // the email hint.
            view.findViewById(R.id.signup_box).setVisibility(View.GONE);
            txtUserUrl.setVisibility(View.GONE);
            if (btnGPlus != null) btnGPlus.setText(R.string.onboarding_gplus_login);
            btnFacebook.setText(R.string.onboarding_fb_login);
            txtEmail.setHint(R.string.SignupEmailForm_dialog_email_hint);

            txtForgotPassword.setVisibility(View.VISIBLE);

            btnSignup.setText(R.string.onboarding_login);
        } else {
            txtForgotPassword.setVisibility(View.VISIBLE);

            // Each label is wrapped in an anchor; Html.fromHtml parses the combined string, and
            // LinkMovementMethod makes the anchors tappable.
            String termsOfService = addLinkToText(getString(R.string.signup_tos), "http://www.obvitro.com/tos");
            String privacyPolicy = addLinkToText(getString(R.string.signup_privacy), "http://www.obvitro.com/privacy");
            txtForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
            // Gives the links the TextView's normal text colours instead of the default link
            // colour.
            txtForgotPassword.setLinkTextColor(txtForgotPassword.getTextColors());

            txtForgotPassword.setText(Html.fromHtml(getString(R.string.signup_tos_privacy, termsOfService, privacyPolicy)));

            // Horizontal margin of 48 dp on phones and 24 dp on other devices, converted to
            // pixels.
            int px = Tools.dp2px(deviceInfo.isPhone == true ? 48 : 24);
            ((ViewGroup.MarginLayoutParams) txtForgotPassword.getLayoutParams()).leftMargin = px;
            ((ViewGroup.MarginLayoutParams) txtForgotPassword.getLayoutParams()).rightMargin = px;
        }

        /**
         * Measure the "or" to align the txtEmail and the txtName
         */
        if (deviceInfo.isTablet == true) {
            // On tablets the content is centred and each column is 320 dp wide: in portrait only
            // the column width is set, while in landscape both blocks get that width side by side.
            contentLayout.setGravity(Gravity.CENTER);
            ((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            int width = Tools.dp2px(320);
            if (deviceInfo.isPortrait == true)
                contentLayout.getLayoutParams().width = width;
            else {
                int px = Tools.dp2px(24);
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
                fbPlusBtnsLayout.getLayoutParams().width = width;
                onboardingLl2.getLayoutParams().width = width;

                // Registered before the margins change, so the width it reports includes the
                // rearranged layout.
                txtOr_container.getViewTreeObserver().addOnGlobalLayoutListener(txtOrLayoutListener);
                // Turns the separator vertical by moving its top and bottom margins to left and
                // right; for example, 8 px top and 12 px bottom become 8 px left and 12 px right.
                txtOr_container.setOrientation(LinearLayout.VERTICAL);
                ViewGroup.MarginLayoutParams txtOr_containerLp = (ViewGroup.MarginLayoutParams) txtOr_container.getLayoutParams();
                txtOr_containerLp.leftMargin = txtOr_containerLp.topMargin;
                txtOr_containerLp.rightMargin = txtOr_containerLp.bottomMargin;
                txtOr_containerLp.topMargin = 0;
                txtOr_containerLp.bottomMargin = 0;

                LinearLayout.MarginLayoutParams lp1 = (LinearLayout.MarginLayoutParams) txtOr_line1.getLayoutParams();
                // The line becomes 1 px wide and 24 dp tall, and its gap toward the "or" text
                // moves from the right side to the bottom.
                lp1.width = 1;
                lp1.height = px;
                lp1.bottomMargin = lp1.rightMargin;
                lp1.rightMargin = 0;

                LinearLayout.MarginLayoutParams lp2 = (LinearLayout.MarginLayoutParams) txtOr_line2.getLayoutParams();
                lp2.width = 1;
                lp2.height = px;
                // Mirrors the first line: its gap moves from the left side to the top, so it still
                // faces the text.
                lp2.topMargin = lp2.leftMargin;
                lp2.leftMargin = 0;

                ((ViewGroup.MarginLayoutParams) txtForgotPassword.getLayoutParams()).bottomMargin = 0;
            }
        }

        // This fragment receives show and hide callbacks, but only after onResume attaches the
        // detector.
        keyboardDetector = new KeyboardDetector(this);
        return view;
    }

    /**
     * Builds a plain HTML anchor; for example, ("Terms", u) gives <a href="u">Terms</a>.
     */
    private String addLinkToText(String text, String link) {
        return "<a href=\"" + link + "\">" + text + "</a>";
    }

    /**
     * Registered with fileWatcher in onCreate and run by it. Loads the chosen photo scaled to the
     * signup_img size, centre-cropped and clipped to a circle, with a circular placeholder
     * meanwhile. It reads specs when it runs, so it shows the latest choice.
     */
    private Runnable loadAvatar = new Runnable() {
        @Override
        public void run() {
            int size = getResources().getDimensionPixelSize(R.dimen.signup_img);
            Picasso.with(getActivity())
                    .load(new File(specs.filteredFilename))
                    .tag(App.PICASSO_TAG)
                    .resize(size, size)
                    .centerCrop()
                    .placeholder(new CirclePlaceholder().setAlpha(specs.filteredFilename))
                    .transform(CircleTransform.get())
                    .into(img);
        }
    };

    /**
     * Updates the message under the PP with the url
     */
    private final TextWatcher userNameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence val, int arg1, int arg2, int arg3) {
            // The preview is BASE_URL followed by the raw text; typing "ann" shows the prefix plus
            // "ann".
            txtUserUrl.setText(TextUtils.concat(BASE_URL, val));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * When user types in email, toggle clear email icon
     */
    private final TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE rather than GONE keeps the icon's space, so the email field does not shift
            // when the icon toggles.
            emailClear.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The progress indicator lives in the host activity; when the fragment is detached,
     * getActivity() is null and the NullPointerException is swallowed.
     */
    public void setProgressBar(boolean visible) {
        try {
            ((LoginSignUpActivity) getActivity()).setToolbarProgress(visible);
        } catch (NullPointerException ignore) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused this fragment gets no queue updates; onResume checks isOngoing to catch up
        // on a request still pending.
        App.queue.unregisterListener(this);
        keyboardDetector.detachFromView();
        Tools.hideKeyboard(getView());

        // Paired with onResume, so the watcher is active only while the fragment is resumed.
        if (fileWatcher != null) fileWatcher.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        App.queue.registerListener(this);

        // provide immediate feedback
        if (isOngoing() == true) {
            // If a tagged request is still queued (for example, after a rotation), the form is
            // locked at once rather than waiting for the next status update.
            setViewsEnabled(false);
            setProgressBar(true);
        }

        // Keyboard visibility is detected on the activity's content view, which is re-attached on
        // each resume.
        keyboardDetector.attachToView(getActivity().findViewById(android.R.id.content));

        if (fileWatcher != null) fileWatcher.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // While started, onLoginEvent receives social-login states from the bus.
        LoginFactory.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LoginFactory.getBus().unregister(this);
    }

    /**
     * Remember and restore the focused input
     */
    public void saveLastFocusedViewId() {
        // Stores the id of the innermost focused view, so focus can return there after the view is
        // rebuilt or hidden.
        if (getView() != null)
            lastFocusedViewId = findFocusedView((ViewGroup) getView());
    }

    public void restoreLastFocusedView() {
        // Runs only if a non-zero id was stored earlier.
        if (getView() != null && lastFocusedViewId != 0)
            getView().findViewById(lastFocusedViewId).requestFocus();
    }

    /**
     * Follows getFocusedChild down through nested ViewGroups and returns the focused leaf's id.
     * For example, a root holding a scroll view, a form and a focused txtEmail gives txtEmail's
     * id. A group with no focused child returns its own id.
     */
    private int findFocusedView(ViewGroup vg) {
        if (vg.getFocusedChild() != null)
            if (vg.getFocusedChild() instanceof ViewGroup) {
                vg = (ViewGroup) vg.getFocusedChild();
                return findFocusedView(vg);
            } else
                return vg.getFocusedChild().getId();
        // the last resort
        return vg.getId();
    }

    DeferredFileWatcher fileWatcher;
    private UploadSpec specs;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only OK results change specs; a cancelled pick keeps the previous photo.
            case REQUEST_PROFILE_PIC:
                if (resultCode == Activity.RESULT_OK) {
                    // The new spec replaces the old one and is passed to fileWatcher, which
                    // carries loadAvatar.
                    specs = PhotoProcessStart.getSpecsFromIntent(data);
                    fileWatcher.setUploadSpec(specs);
                }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so the restored state matches the current choice.
        outState.putSerializable(KEY_SPECS, specs);
    }

    // ************************************************************************
    // OnClick & co
    // ************************************************************************

    // Buttons
    @BindView(R.id.btnGPlus)
    Button btnGPlus;
    @BindView(R.id.btnFacebook)
    Button btnFacebook;
    @BindView(R.id.btnSignup)
    Button btnSignup;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    // Inputs
    @BindView(R.id.txtEmail)
    AutoCompleteTextView txtEmail;
    @BindView(R.id.txtPassword)
    EditText txtPassword;
    @BindView(R.id.txtName)
    EditText txtName;
    @BindView(R.id.txtUsername)
    EditText txtUsername;

    @BindView(R.id.txtUserUrl)
    TextView txtUserUrl;
    @BindView(R.id.txtForgotPassword)
    TextView txtForgotPassword;

    // Photo
    @BindView(R.id.img)
    ImageView img;

    @BindView(R.id.onboarding_email_clear)
    ImageView emailClear;
    private Unbinder unbinder;

    /**
     * One handler for every bound click; all of them are ignored while a tagged request is in
     * flight, so the user cannot start a second login.
     */
    @OnClick({R.id.img, R.id.btnGPlus, R.id.btnFacebook, R.id.onboarding_email_clear, R.id.btnSignup, R.id.txtForgotPassword})
    @Override
    public void onClick(View v) {

        if (isOngoing() == false) {
            // The event name follows the mode and gains the intended-action argument; the email
            // submit path sends its own event in validateAndsignUp instead.
            Track.Event event = isSignUp() ? new Track.Event("account creation") : new Track.Event("logging in");

            addIntendedAction(event);

            switch (v.getId()) {
                case R.id.img:
                    requestPhoto();
                    break;

                case R.id.btnGPlus:
                    // Social logins lock the form and show progress; onLoginEvent unlocks it only
                    // when the bus posts state -1.
                    event.param("method", "google").send();
                    setViewsEnabled(false);
                    setProgressBar(true);
                    googleLoginTask.login(getActivity());
                    break;

                case R.id.btnFacebook:
                    event.param("method", "facebook").send();
                    setViewsEnabled(false);
                    setProgressBar(true);

                    // Clears any existing Facebook session before a fresh login with the sign-up
                    // read permissions.
                    FacebookLoginTask.logoutNow();

                    ((FacebookLoginTask) LoginFactory.get(1)).addPermission(FacebookLoginTask.SIGN_UP_READ_PERMISSIONS).login(getActivity());
                    break;

                case R.id.onboarding_email_clear:
                    // Clearing the field also fires emailTextWatcher, which hides the icon.
                    txtEmail.setText("");
                    txtEmail.requestFocus();
                    break;

                case R.id.btnSignup:
                    validateAndsignUp();
                    break;

                case R.id.txtForgotPassword:
                    try {
                        // Opens the password reset page in a browser; if no activity can handle
                        // it, the click does nothing.
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.obvitro.com/reset-request"));
                        startActivity(browse);
                    } catch (ActivityNotFoundException ignore) {
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is consumed; other actions return false, so the default editor
        // handling still runs.
        final boolean consumed;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            validateAndsignUp();
            consumed = true;
        } else
            consumed = false;

        return consumed;
    }

    /**
     * Google login
     */
    private LoginTask googleLoginTask;

    /**
     * On phones the social login buttons are hidden while the keyboard is shown
     */
    @Override
    public void onKeyboardShow(int keyboardHeight) {
        // On phones the social block and separator are hidden to leave room for the fields above
        // the keyboard.
        if (deviceInfo.isPhone == true) {
            fbPlusBtnsLayout.setVisibility(View.GONE);
            txtOr_container.setVisibility(View.GONE);
        }

        // Scrolls after 333 ms, so the layout has resized for the keyboard before view positions
        // are read.
        getView().postDelayed(adjustScrollRunnable, 333);

        // Focus listeners are set only while the keyboard is up, so moving between fields
        // re-scrolls; onKeyboardHide removes them.
        txtName.setOnFocusChangeListener(this);
        txtUsername.setOnFocusChangeListener(this);
        txtEmail.setOnFocusChangeListener(this);
        txtPassword.setOnFocusChangeListener(this);
    }

    @Override
    public void onKeyboardHide(int keyboardHeight) {
        if (deviceInfo.isPhone == true) {
            fbPlusBtnsLayout.setVisibility(View.VISIBLE);
            txtOr_container.setVisibility(View.VISIBLE);
        }

        txtName.setOnFocusChangeListener(null);
        txtUsername.setOnFocusChangeListener(null);
        txtEmail.setOnFocusChangeListener(null);
        txtPassword.setOnFocusChangeListener(null);
    }

    /**
     * Name or username focus scrolls to the top of txtName. Email or password focus scrolls to the
     * bottom of btnSignup so the button stays visible. Exceptions are swallowed, for example when
     * the delayed run comes after the views are unbound.
     */
    private Runnable adjustScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // scroll the focused input group into view
            try {
                if (txtName.hasFocus() == true || txtUsername.hasFocus() == true)
                    scrollView.scrollTo(0, txtName.getTop());
                else if (txtEmail.hasFocus() == true || txtPassword.hasFocus() == true)
                    scrollView.scrollTo(0, btnSignup.getBottom());
            } catch (Exception ignore) {
            }
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs right away, on both gaining and losing focus.
        adjustScrollRunnable.run();
    }

    @Subscribe
    public void onLoginEvent(final com.obvitro.login.LoginTask.State event) {
        // Only state -1 is handled; it unlocks the form, and any other state leaves it locked.
        if (event.state == -1) {
            setViewsEnabled(true);
            setProgressBar(false);
        }
    }

    private void requestPhoto() {
        // The picked photo comes back through onActivityResult under REQUEST_PROFILE_PIC.
        startActivityForResult(PhotoProcessStart.getProfilePhoto(getActivity()), REQUEST_PROFILE_PIC);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one dialog: empty name,
     * email rejected by Tools.checkEmail, password shorter than 6, empty nickname, then
     * Tools.checkNickname returning true. For example, name "Ann", a valid email and password
     * "abc" show the password dialog, and the nickname is never checked.
     */
    private boolean validateSignUp(final String name, final String nickname, final String email, final String password) {
        final boolean ret;
        if (name.length() == 0) {
            DialogUtil.getAlertDialogBuilder(getActivity())
                    .setTitle(R.string.SignupEmailForm_dialog_password_length_title)
                    .setMessage(R.string.SignupEmailForm_dialog_name_invalid_message)
                    .setPositiveButton(R.string.SignupEmailForm_dialog_password_length_positive, null).show();
            ret = false;

        } else if (Tools.checkEmail(email) == false) {
            DialogUtil.getAlertDialogBuilder(getActivity()).setTitle(
                    R.string.SignupEmailForm_dialog_password_length_title)
                    .setMessage(R.string.SignupEmailForm_dialog_email_invalid_message)
                    .setPositiveButton(R.string.SignupEmailForm_dialog_password_length_positive, null).show();
            ret = false;
        } else if (password.length() < 6) {
            DialogUtil.getAlertDialogBuilder(getActivity())
                    .setTitle(R.string.SignupEmailForm_dialog_password_length_title)
                    .setMessage(R.string.SignupEmailForm_dialog_password_length_message)
                    .setPositiveButton(R.string.SignupEmailForm_dialog_password_length_positive, null).show();
            ret = false;
        } else if (nickname.length() < 1) {
            DialogUtil.getAlertDialogBuilder(getActivity())
                    .setTitle(R.string.SignupEmailForm_dialog_password_length_title)
                    .setMessage(R.string.SignupEmailForm_dialog_email_invalid_nickname)
                    .setPositiveButton(R.string.SignupEmailForm_dialog_password_length_positive, null).show();
            ret = false;
        } else if (Tools.checkNickname(nickname) == true) {
            DialogUtil.getAlertDialogBuilder(getActivity())
                    .setTitle(R.string.SignupEmailForm_dialog_password_length_title)
                    .setMessage(R.string.SignupEmailForm_dialog_email_invalid_nickname)
                    .setPositiveButton(R.string.SignupEmailForm_dialog_password_length_positive, null).show();
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * An identifier passes if USER_REGEX matches it with an "@" prefix or
     * VALID_EMAIL_ADDRESS_REGEX matches it as is, so usernames and emails are both accepted. The
     * password must then have at least 6 characters; for example, "ann" with "secret" passes.
     */
    private boolean validateLogin(final String emailOrUsername, final String pw) {
        final boolean ret;

        if (TextUtils.isEmpty(emailOrUsername)
                || (Linkify.USER_REGEX.matcher("@" + emailOrUsername).matches() == false
                && Linkify.VALID_EMAIL_ADDRESS_REGEX.matcher(emailOrUsername).matches() == false)) {
            DialogUtil.getAlertDialogBuilder(getActivity())
                    .setTitle(R.string.SignupEmailForm_dialog_password_length_title)
                    .setMessage(R.string.SignupEmailForm_dialog_email_invalid_message)
                    .setPositiveButton(R.string.SignupEmailForm_dialog_password_length_positive, null).show();
            ret = false;
        } else if (pw.length() < 6) {
            DialogUtil.getAlertDialogBuilder(getActivity())
                    .setTitle(R.string.SignupEmailForm_dialog_password_length_title)
                    .setMessage(R.string.SignupEmailForm_dialog_password_length_message)
                    .setPositiveButton(R.string.SignupEmailForm_dialog_password_length_positive, null).show();
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private void validateAndsignUp() {
        final Editable nameEditable = txtName.getText();
        final Editable nicknameEditable = txtUsername.getText();
        final Editable emailEditable = txtEmail.getText();
        final Editable pwEditable = txtPassword.getText();
        final String name = nameEditable.toString();
        final String nickname = nicknameEditable.toString().replace("@", "");
        final String email = emailEditable.toString();
        final String password = pwEditable.toString();

        if (isSignUp() == true && validateSignUp(name, nickname, email, password) == true) {
            new Track.Event("account creation").param("method", "email").send();
            // The email field's text is sent as the username parameter on both endpoints.
            MjolnirRequest registerTask =
                    ObviTro.path("/v2/auth/signUp")
                            .param("password", password)
                            .param("username", email)
                            .param("nickname", nickname)
                            .param("fullname", name)
                            .post()
                            .raw();
            // The tag links the request to this form for isOngoing and onStatusUpdate.
            registerTask.setTag(REQUEST_TAG);
            App.queue.add(registerTask);
        } else if (isSignUp() == false && validateLogin(email, password) == true) {
            new Track.Event("logging in").param("method", "email").send();
            MjolnirRequest loginTask =
                    ObviTro.path("/v2/auth/login")
                            .param("password", password)
                            .param("username", email)
                            .param("grant_type", "password")
                            .post()
                            .raw();
            loginTask.setTag(REQUEST_TAG);
            App.queue.add(loginTask);

            // The keyboard is hidden only after a login submit.
            Tools.hideKeyboard(getView());
        }
    }

    private void setViewsEnabled(final boolean value) {
        // The fields are null after unbind. Any exception from that is swallowed.
        try {
            txtEmail.setEnabled(value);
            txtPassword.setEnabled(value);
            txtName.setEnabled(value);
            txtUsername.setEnabled(value);
            img.setEnabled(value);
            btnFacebook.setEnabled(value);
            btnSignup.setEnabled(value);
            if (btnGPlus != null) btnGPlus.setEnabled(value);
        } catch (Exception e) {
        }
    }

    // ************************************************************************
    // Track
    // ************************************************************************

    @Override
    public String getPageName() {
        // Page name for tracking, following the same argument as the form mode.
        return isSignUp() ? "sign up" : "login";
    }

    // ************************************************************************
    // ObservableRequestQueue.Listener
    // ************************************************************************

    private boolean isOngoing() {
        // Scans the shared queue's in-flight requests for this fragment's tag; a request started
        // by an earlier instance also counts.
        for (Request req : App.queue.ongoing()) {
            if (REQUEST_TAG.equals(req.getTag()) == true)
                return true;
        }
        return false;
    }

    /**
     * Reacts only to tagged requests. Statuses -1 and 0 lock the form. Statuses 1 and 3 unlock it
     * and show the payload if it is an Exception. Status 2 unlocks it and treats the payload as
     * the account JSON.
     */
    @Override
    public void onStatusUpdate(final Request request, final int status, final Object what) {
        if (REQUEST_TAG.equals(request.getTag()) == true) {
            switch (status) {
                case -1:
                case 0:
                    setViewsEnabled(false);
                    setProgressBar(true);
                    break;

                case 1:
                case 3:
                    setViewsEnabled(true);
                    setProgressBar(false);
                    // Only Exception payloads are shown; other payloads for these statuses are
                    // ignored.
                    if (what instanceof Exception)
                        AcidSnack.get(getActivity()).showError((Throwable) what);
                    break;

                case 2:
                    setViewsEnabled(true);
                    setProgressBar(false);
                    try {
                        // The payload is cast to String and parsed as JSON; a failed cast, bad
                        // JSON or failed save lands in the outer catch and is shown as an error.
                        JSONObject json = new JSONObject((String) what);
                        App.the().setCurrentUser(Account.fromAPI(json, null));

                        if (specs != null && !TextUtils.isEmpty(specs.filteredFilename)) {
                            // set this to the account so it's displayed immediately
                            App.the().account().user.thumbUrl = "file://" + specs.filteredFilename;
                            UploadStorage.newProfilePic(specs.filteredFilename);
                        }

                        try {
                            MjolnirRequest req = (MjolnirRequest) request;
                            // isNew is true only when the request URL equals the base URL plus the
                            // sign-up path; if that check throws, isNew is left as it was.
                            App.the().account().isNew = req.getRequestBuilder().toUrl().equals(ObviTro.getBaseUrl() + "/v2/auth/signUp");
                        } catch (Exception ignore) {
                        }

                        // Saved last, so the stored account includes the thumb URL and the isNew
                        // flag.
                        App.the().account().save();
                    } catch (Exception e) {
                        AcidSnack.get(getActivity()).showError(e);
                    }
                    break;
            }
        }
    }

    // ************************************************************************
    // Arguments
    // ************************************************************************

    public boolean isSignUp() {
        // False when there are no arguments or the key is missing, which means login mode.
        return getArguments() != null && getArguments().getBoolean(KEY_IS_SIGNUP, false);
    }

    /**
     * Adds the intended action only when the host put it in the arguments, and returns the same
     * event for chaining.
     */
    private Track.Event addIntendedAction(Track.Event event) {
        if (getArguments() != null && getArguments().containsKey("LoginSignUpActivity.key.intendedAction")) {
            event.param("intended action", getArguments().getString("LoginSignUpActivity.key.intendedAction"));
        }

        return event;
    }

    /**
     * Reuses the existing bundle when there is one, so later calls change the flag in place
     * without calling setArguments again.
     */
    public void setIsSignUp(boolean isSignUp) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putBoolean(KEY_IS_SIGNUP, isSignUp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound fields; callbacks that run later rely on their null checks or
        // catch blocks.
        unbinder.unbind();
    }
}
