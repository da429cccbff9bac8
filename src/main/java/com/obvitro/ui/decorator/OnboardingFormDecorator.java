/*
 * Runs one page of a multi-step email onboarding form, where the page's type argument decides
 * whether the single input is read as an email or username, a new password, a full name or an
 * existing password. Taps and editor actions go through onClick. It either posts the next page's
 * OnTap.Form event on the bus or queues a tagged request on the shared App.queue. Replies come
 * back through onStatusUpdate, which drops any request whose meta path differs from this page's
 * path and routes the rest by tag. The email and password from earlier pages are kept in static
 * fields for login and sign-up, and reset clears them.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.android.volley.Request;
import com.cybetor.obvitro.AccountUtils;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.bus.SubTrack;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.BaseActivity;
import com.obvitro.login.GoogleLoginTask;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.router.AbstractRouter;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;
import com.obvitro.ui.util.AcidSnack;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import android.support.design.widget.Snackbar;

import java.util.Map;

import mortar.MortarScope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens on the shared queue from onEnterScope to onExitScope, so it hears status updates for
 * every queued request, not only its own.
 */
public class OnboardingFormDecorator extends BindableDeco implements ObservableRequestQueue.Listener {

    /**
     * JSON keys read from the check-email reply in onEmailStatusUpdate.
     */
    private static final String VALID = "valid";
    private static final String AVAILABLE = "available";
    private static final String MESSAGE = "message";
    /**
     * Bundle key that configFor writes and onEnterScope reads back as the page type.
     */
    private static final String TYPE_TAG = "type";
    /**
     * These tags route replies in onStatusUpdate, so each must stay distinct.
     */
    private static final String REQUEST_EMAIL_TAG = "OnboardingFormDecorator.REQUEST_EMAIL_TAG";
    private static final String REQUEST_USER_TAG = "OnboardingFormDecorator.REQUEST_USER_TAG";
    private static final String REQUEST_LOGIN_TAG = "OnboardingFormDecorator.REQUEST_LOGIN_TAG";
    private static final String REQUEST_SIGN_UP_TAG = "OnboardingFormDecorator.REQUEST_SIGN_UP_TAG";
    private static final String REQUEST_RESET_PASSWORD_TAG = "OnboardingFormDecorator.REQUEST_RESET_PASSWORD_TAG";
    /**
     * Request code for the hint picker, matched again in onActivityResult.
     */
    private static final int RC_HINT = 813;

    @BindView(R.id.input)
    EditText input;

    /**
     * Expected to be one of "email", "create_password", "name" or "enter_password"; any other
     * value skips straight to the final event in onClick.
     */
    private String type;
    /**
     * Copied into every request's meta and compared in onStatusUpdate to filter replies.
     */
    private String path;
    /**
     * Static, so values entered on earlier pages stay available to later pages until reset is
     * called; sEmail may also hold a username.
     */
    private static String sEmail;
    private static String sPassword;
    /**
     * Built only for the email page and used at most once in onTakeView.
     */
    private HintRequest hintRequest = null;

    public static void reset() {
        sPassword = null;
        sEmail = null;
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);

        App.queue.registerListener(this);

        // Filled by configFor from the route parameters.
        type = getDecorated().getArguments().getString(TYPE_TAG, null);
        path = getDecorated().getArguments().getString("NavIntent.key.path");

        // Only the email page offers the credential hint picker.
        if ("email".equals(type)) {
            hintRequest = new HintRequest.Builder()
                    .setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).build())
                    .setEmailAddressIdentifierSupported(true)
                    .setAccountTypes("https://accounts.google.com").build();
        }
    }

    @Override
    public void onTakeView(View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        // show Google native dialog as suggestions
        if (hintRequest != null && GoogleLoginTask.Companion.isGooglePlayServicesAvailable()) {
            // The client is built only to obtain the picker intent; the chosen credential returns
            // through onActivityResult.
            GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(view.getContext()).addApi(Auth.CREDENTIALS_API).build();
            PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);

            try {
                // If no activity can be found, the picker is skipped without any message.
                Activity activity = BaseActivity.findActivity(view.getContext());
                if(activity != null) {
                    activity.startIntentSenderForResult(intent.getIntentSender(), RC_HINT, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException e) {
                Log.e(this, "Could not start hint picker Intent", e);
            }
        }
        // Cleared even when the picker was not shown, so the picker is offered at most once per
        // scope entry.
        hintRequest = null; // invalidate request for email
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any other request code is ignored.
        if (requestCode == RC_HINT && resultCode == Activity.RESULT_OK) {
            Credential mCredential = (Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            // The picked id fills the input and is submitted at once, as if the button had been
            // tapped.
            input.setText(mCredential.getId());
            onClick();
        }
    }

    @Override
    protected void onExitScope() {
        super.onExitScope();

        App.queue.unregisterListener(this);
    }

    @OnClick(R.id.button)
    void onClick() {

        switch (type){
            case "email":
                String emailOrUsername = input.getText().toString();
                if(Tools.isValidUsername(emailOrUsername)){ // must be checked before email since it could be detected an email also
                    isUsernameUsed(emailOrUsername);
                }else if(Tools.isValidEmail(emailOrUsername)) {
                    isEmailUsed(emailOrUsername);
                }else{
                    // Neither format matches, so no request is sent; the error is shown and an
                    // invalid_email event is posted.
                    showError(App.the().getString(R.string.error_invalid_email));
                    bus.post(new OnTap.Form("invalid_email", input.getContext(), "invalid_format"));
                }
                break;
            case "create_password":
                // Stored before the length check, so a too-short password is still kept but the
                // page does not advance. With no SingleInputDecorator the minimum is 6: "abc12"
                // stays, "abc123" moves on to the name page.
                sPassword = input.getText().toString();
                SingleInputDecorator singleInputDecorator = (SingleInputDecorator) getDecorators().getFirstDecoratorOfType(SingleInputDecorator.class);
                boolean validLength = false;
                if(sPassword.length() >= (singleInputDecorator == null ? 6 : singleInputDecorator.getMinimalCharCount())){
                    validLength = true;
                }
                if(validLength) {
                    bus.post(new OnTap.Form("name", input.getContext(), null));
                }
                break;
            case "name":
                // signUp sends nothing for a blank name.
                signUp(input.getText().toString());
                break;
            case "enter_password":
                login(input.getText().toString());
                break;
        }

        // Posted for every type, including after a failed check.
        bus.post(new OnTap.Form(type, true, input.getContext(), null));
    }

    @OnEditorAction(R.id.input)
    public boolean onEditorAction() {
        onClick();
        return true;
    }

    @OnClick(R.id.helper)
    void onForgotPasswordClick() {

        // Sends the stored sEmail, not the current input, with this page's path so the reply
        // passes the filter in onStatusUpdate.
        MjolnirRequest request = ObviTro.path("/v2/auth/requestPassword")
                .param("email", sEmail)
                .meta("path", path)
                .post().raw();
        request.setTag(REQUEST_RESET_PASSWORD_TAG);
        App.queue.add(request);

        bus.post(new SubTrack.LoginEvent("reset_password", "email"));
    }

    @Override
    public void onStatusUpdate(Request r, int status, Object result) {
        Object requestTag = r.getTag();

        // A non-String tag becomes null and is not dispatched.
        String tag = requestTag instanceof String ? requestTag.toString() : null;

        String pagePath = null;
        // A request that is not a MjolnirRequest, or has no meta, throws here; the throwable is
        // swallowed and pagePath stays null, so the method returns below.
        try {
            pagePath = ((MjolnirRequest) r).getRequestBuilder().meta.get("path");
        }catch (Throwable e){ }
        // Only replies whose meta path equals this page's path go on, so other pages sharing the
        // queue do not react to each other's requests.
        if(path == null || TextUtils.isEmpty(pagePath) || !path.equals(pagePath)){
            return;
        }

        if (!TextUtils.isEmpty(tag)) {
            switch (tag) {
                case REQUEST_EMAIL_TAG:
                    onEmailStatusUpdate(r, status, result);
                    break;
                case REQUEST_USER_TAG:
                    onUserStatusUpdate(r, status, result);
                    break;
                case REQUEST_LOGIN_TAG:
                    onAuthStatusUpdate(r, status, result, false);
                    break;
                case REQUEST_SIGN_UP_TAG:
                    onAuthStatusUpdate(r, status, result, true);
                    break;
                case REQUEST_RESET_PASSWORD_TAG:
                    onResetPassUpdate(r, status, result);
                    break;
            }
        }
    }

    /**
     * Statuses -1 and 0 show progress, 1 and 3 hide it and report the failure, and 2 parses the
     * reply.
     */
    private void onEmailStatusUpdate(Request r, int status, Object result) {

        switch (status) {
            case -1:
            case 0:
                setProgress(true);
                break;

            case 1:
            case 3:
                setProgress(false);
                // A failure result that is not an Exception shows no message but still posts the
                // invalid_email event.
                if (result instanceof Exception) {
                    showError(AcidSnack.decodeException((Exception) result, false));
                }
                bus.post(new OnTap.Form("invalid_email", input.getContext(), Track.decodeException(result)));
                break;

            case 2:
                setProgress(false);

                if (result != null) {
                    // The email is stored from the current input before parsing, so it is kept
                    // even when the reply is malformed.
                    sEmail = input.getText().toString();
                    try {
                        JSONObject jsonObj = new JSONObject((String) result);
                        // optBoolean returns false for a missing key, so an empty object counts as
                        // not valid.
                        boolean valid = jsonObj.optBoolean(VALID);
                        boolean available = jsonObj.optBoolean(AVAILABLE);
                        String errorMsg = jsonObj.optString(MESSAGE);
                        // For example, {"valid":true,"available":false} leads to enter_password.
                        // An invalid reply with a message shows it, and one without a message does
                        // nothing.
                        if (valid && available) {
                            bus.post(new OnTap.Form("create_password", input.getContext(), null));
                        } else if (valid && !available) {
                            bus.post(new OnTap.Form("enter_password", input.getContext(), null));
                        }else if(!TextUtils.isEmpty(errorMsg))
                            showError(errorMsg);
                    } catch (JSONException e) {
                        showError(AcidSnack.decodeException(e, false));
                    }
                }
                break;
        }
    }

    /**
     * Handles the user lookup sent by isUsernameUsed; any failure is reported as an invalid email.
     */
    private void onUserStatusUpdate(Request r, int status, Object result) {

        switch (status) {
            case -1:
            case 0:
                setProgress(true);
                break;

            case 1:
            case 3:
                setProgress(false);
                showError(App.the().getString(R.string.error_invalid_email));
                bus.post(new OnTap.Form("invalid_email", input.getContext(), Track.decodeException(result)));
                break;

            case 2:
                setProgress(false);
                String nickname = input.getText().toString();

                if (result instanceof User && !TextUtils.isEmpty(nickname)) {
                    // The username is stored in sEmail and later sent as the username field by
                    // login.
                    sEmail = nickname;
                    // Only an exact, case-sensitive match with the returned nickname advances;
                    // otherwise nothing is shown.
                    if(nickname.equals(((User) result).nickname)){
                        bus.post(new OnTap.Form("enter_password", input.getContext(), null));
                    }
                }
                break;
        }
    }

    /**
     * Shared by login and sign-up; the signUp flag picks which tracking and navigation events are
     * posted.
     */
    private void onAuthStatusUpdate(Request r, int status, Object result, final boolean signUp) {

        switch (status) {
            case -1:
            case 0:
                setProgress(true);
                break;

            case 1:
            case 3:
                setProgress(false);
                String errorId = null;
                if (result instanceof Exception) {
                    String snackBarText = AcidSnack.decodeException((Exception) result, false);
                    showError(snackBarText);
                    // An error code is attached only when the result is an Exception; otherwise
                    // the event carries none.
                    errorId = Tools.getNetworkErrorCode((Exception) result);
                }
                try {
                    if(errorId == null) {
                        bus.post(new SubTrack.LoginEvent("login_error", "email"));
                    }else
                        bus.post(new SubTrack.LoginEvent("login_error", "email", errorId));

                }catch (Exception ignore) { }

                break;

            case 2:
                setProgress(false);
                // The account is saved before the navigation events are posted.
                saveUser(r, result);

                try {
                    if(signUp) {
                        bus.post(new SubTrack.LoginEvent("new", "email"));
                        // The onboarding value "photo_picker" selects the upload flow; any other
                        // value, null included, goes to start_selling.
                        boolean uploadFlow = "photo_picker".equals(com.obvitro.base.App.delegate().getOnboarding());
                        bus.post(new OnTap.Form(uploadFlow ? "start_upload_onboarding" : "start_selling", getDecorated().view().getContext(), null));
                    }
                    else {
                        bus.post(new SubTrack.LoginEvent("login", "email"));
                        bus.post(new OnTap.Form("finish", getDecorated().view().getContext(), null));
                    }
                }catch (Throwable ignore){ }
                break;
        }
    }

    private void onResetPassUpdate(Request r, int status, Object result) {

        switch (status) {
            case -1:
            case 0:
                setProgress(true);
                break;

            case 1:
            case 3:
                setProgress(false);
                if (result instanceof Exception) {
                    showError(AcidSnack.decodeException((Exception) result, false));
                }
                break;

            case 2:
                setProgress(false);
                // Status 2 means the reset email request succeeded, so the confirmation is shown.
                buildResetSnackBar();
                break;
        }
    }

    /**
     * Chooses shorter text and adds an open-inbox action only when the package in
     * OpenInbox.GMAIL_PACKAGE is installed. Any failure while building it is ignored.
     */
    private void buildResetSnackBar() {
        try {
            boolean checkInbox = Tools.isAppInstalled(OpenInbox.GMAIL_PACKAGE);
            String text = checkInbox ?
                    App.the().getString(R.string.email_sent)
                    : App.the().getString(R.string.we_ve_sent_you_an_email) + "\n" + App.the().getString(R.string.check_your_mailbox);

            // The duration is given as 10000 milliseconds instead of a preset length.
            Snackbar snackbar = Snackbar.make(getDecorated().view(), text, 10000);
            if (checkInbox) {
                snackbar.setAction(R.string.check_your_inbox, new OpenInbox());
                snackbar.setActionTextColor(App.the().getResources().getColor(R.color.colorButtonGreen));
            }
            ((TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text)).setTextColor(App.the().getResources().getColor(R.color.colorTextPrimary));
            snackbar.show();
        }catch (Throwable t){
        }
    }

    /**
     * Parses the reply as a JSON account and stores it. isNew is true only when the request URL
     * equals the base URL plus the sign-up path, so login replies give false. A failure in that
     * check is only printed and saving goes on; a parse or save failure is shown as an error.
     */
    private void saveUser(Request request, Object result) {
        try {
            Account account = Account.fromAPI(new JSONObject((String) result), null);
            AccountUtils.setAccount(account);

            try {
                App.the().account().isNew = ((MjolnirRequest)request).getRequestBuilder().toUrl().equals(ObviTro.getBaseUrl() + "/v2/auth/signUp");
            }catch (Exception e){
                e.printStackTrace();
            }

            App.the().account().save();
        } catch (Exception e) {
            AcidSnack.get(getDecorated().activity()).showError(e);
        }
    }

    /**
     * Its reply is handled by onEmailStatusUpdate.
     */
    private void isEmailUsed(String email) {
        MjolnirRequest request = ObviTro.path("/v2/auth/checkEmail")
                .param("email", email).meta("path", path).get().raw();
        request.setTag(REQUEST_EMAIL_TAG);
        App.queue.add(request);
    }

    /**
     * The reply is parsed into a User and handled by onUserStatusUpdate.
     */
    private void isUsernameUsed(String username) {
        Request request = ObviTro.user(username).meta("path", path).objectOf(User.class).build();
        request.setTag(REQUEST_USER_TAG);
        App.queue.add(request);
    }

    /**
     * Does nothing when no SingleInputDecorator is attached.
     */
    public void setProgress(boolean isProgressVisible) {
        SingleInputDecorator container = (SingleInputDecorator) getDecorators().getFirstDecoratorOfType(SingleInputDecorator.class);
        if(container != null)
            container.setProgress(isProgressVisible);
    }

    /**
     * Requires a SingleInputDecorator among the decorators.
     */
    private void showError(String errorMessage) {
        SingleInputDecorator element = (SingleInputDecorator) getDecorators().getFirstDecoratorOfType(SingleInputDecorator.class);
        element.showError(errorMessage);
    }

    private void removeError() {
        SingleInputDecorator element = (SingleInputDecorator) getDecorators().getFirstDecoratorOfType(SingleInputDecorator.class);
        element.removeError();
    }

    /**
     * Uses the stored sEmail, which may be an email or a username, with the password grant type.
     */
    private void login(String password) {

        MjolnirRequest request = ObviTro.path("/v2/auth/login")
                .param("password", password)
                .param("username", sEmail)
                .param("grant_type", "password")
                .meta("path", path)
                .post().raw();
        request.setTag(REQUEST_LOGIN_TAG);
        App.queue.add(request);
    }

    private void signUp(String name) {
        // Blank or whitespace-only names send nothing; for example, "  " trims to length 0. The
        // password and email come from the static fields set on earlier pages.
        if(!TextUtils.isEmpty(name) && name.trim().length() != 0){
            MjolnirRequest request = ObviTro.path("/v2/auth/signUp")
                    .param("password", sPassword)
                    .param("username", sEmail)
                    .param("generateNickname", 1)
                    .param("fullname", name)
                    .param("preinstalled", Tools.preinstallManufacturer())
                    .meta("path", path)
                    .post().raw();
            request.setTag(REQUEST_SIGN_UP_TAG);
            App.queue.add(request);
        }
    }

    /**
     * Copies the type entry from Map params into the bundle, storing null if the key is missing;
     * other params leave the bundle unchanged. It always returns true.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object params, Bundle configuration) {
        if(params instanceof Map){
            configuration.putString(TYPE_TAG, (String) ((Map)params).get(TYPE_TAG));
        }

        return true;
    }

    /**
     * Opens the app in GMAIL_PACKAGE from the snackbar action; any exception, such as a missing
     * launch intent or activity, is swallowed, so the tap does nothing.
     */
    private static class OpenInbox implements View.OnClickListener {

        final static String GMAIL_PACKAGE = "com.google.android.gm";

        @Override
        public void onClick(View v) {
            try {
                Intent launchIntent = App.the().getPackageManager().getLaunchIntentForPackage(GMAIL_PACKAGE);
                BaseActivity.findActivity(v.getContext()).startActivity(launchIntent);
            } catch (Exception e) {
            }
        }
    }
}
