/*
 * Lets the user change the account's email and, optionally, its password. Each text change runs
 * afterTextChanged. It checks all three fields, enables the toolbar save button that onStart
 * installs, and after a short pause shows an error on the focused field. A save click repeats the
 * checks and queues one POST tagged with META_TAG. onStatusUpdate and isOngoing find this
 * fragment's requests in the shared App.queue by that tag and drive the blocking progress dialog;
 * on a JSON reply they store the updated account and leave the screen.
 */
package com.cybetor.obvitro.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.widgets.Advice;
import com.cybetor.obvitro.widgets.ConfirmButton;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;

import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SettingsEmailPassFragment extends TrackFragment implements TextWatcher, View.OnClickListener, ObservableRequestQueue.Listener {
    /**
     * Tag put on every request this screen sends; onStatusUpdate and isOngoing ignore requests
     * that lack it.
     */
    private static final String META_TAG = "EE_SettingsEmailPassFragment";
    /**
     * Milliseconds the focused field waits after the last keystroke before its error is shown.
     */
    private static final int ERROR_DELAY = 666;

    private EditText txtEmail;
    private EditText txtPw;
    private EditText txtPw2;
    private TextView btnDelete;
    private ConfirmButton btnSave;

    private ProgressDialog dialog;

    /**
     * String resource ids of each field's pending error, or 0 when the field passes;
     * afterTextChanged sets them and the error runnables read them.
     */
    private int emailError;
    private int pwError;
    private int pw2Error;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.frag_settings_email_pw, container, false);
        
        txtEmail = (EditText)v.findViewById(R.id.settings_email_pw_email);
        txtPw = (EditText)v.findViewById(R.id.settings_email_pw_password);
        txtPw2 = (EditText)v.findViewById(R.id.settings_email_pw_password_confirm);
        btnDelete = (TextView)v.findViewById(R.id.settings_email_pw_delete_button);
        
        // The email is filled in before the text watchers are attached, so this prefill does not
        // run afterTextChanged.
        txtEmail.setText(App.the().account().email);
        
        txtEmail.addTextChangedListener(this);
        txtPw.addTextChangedListener(this);
        txtPw2.addTextChangedListener(this);

        btnDelete.setOnClickListener(this);

        dialog = DialogUtil.getProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.EditProfile_progress_password));
        dialog.setCancelable(false);
        // Registered here and unregistered in onDestroyView, so status updates arrive only while
        // the view exists.
        App.queue.registerListener(this);

        // On tablets the form is limited to half the screen width.
        if (App.getDeviceInfo().isTablet) {
            View c = v.findViewById(R.id.settings_email_container);
            c.getLayoutParams().width = App.the().getScreenWidth() / 2;
        }
        
        return v;
    }
    
    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        getActivity().setTitle(R.string.actionbar_editAccount);
    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            Menu menu = toolbar.getMenu();
            menu.clear();
            
            toolbar.inflateMenu(R.menu.menu_confirm_button);
            MenuItem mi = menu.findItem(R.id.menu_item_confirm_button);
            mi.setTitle(R.string.settings_profile_save);
            mi.expandActionView();
            // btnSave exists only from here on, which is why afterTextChanged checks it for null.
            btnSave = (ConfirmButton) mi.getActionView();
            // onClick tells the save button by the item's id
            btnSave.setId(R.id.menu_item_confirm_button);
            btnSave.setOnClickListener(this);
            btnSave.setText(R.string.settings_profile_save);
            // Starts disabled; only afterTextChanged enables it once the fields pass.
            btnSave.setEnabled(false);
        } catch (NoClassDefFoundError err) {
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        try {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            Menu menu = toolbar.getMenu();
            // Removes the save item added in onStart so it does not stay on the next screen's
            // toolbar.
            menu.clear();
        } catch (NoClassDefFoundError err) {
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.settings_email_pw_delete_button: {
            SettingsDeleteAccountFragment f = new SettingsDeleteAccountFragment();
            f.show(getFragmentManager(), "SettingsDeleteAccountFragment.TAG");
            break;
        }
        case R.id.menu_item_confirm_button: {
            String password = txtPw.getText().toString();
            String passwordConfirmed = txtPw2.getText().toString();
            String email = txtEmail.getText().toString().trim();
            
            // The builder gets parameters only as each check passes, and nothing is queued unless
            // all of them pass.
            RequestBuilder rb = ObviTro.path("/v2/users/me").with(App.the().account()).metaTag(META_TAG).post();

            // match passwords
            if (!password.equals(passwordConfirmed)) {
                Advice.AcidCat().says(R.string.EditProfile_dialog_password_incorrect_message);
                return;
            }
            
            // a new password is only sent when it is at least 6 characters long
            if (!TextUtils.isEmpty(passwordConfirmed) && passwordConfirmed.length()>=6) {
                rb.param("password", password);
            } else if (!TextUtils.isEmpty(passwordConfirmed) && passwordConfirmed.length()<6) {
                Advice.AcidCat().says(R.string.SignupEmailForm_dialog_password_length_message);
                return;
            }

            // finally the email address needs to be valid
            if (isValidEmail(email)) {
                rb.param("username", email);
                // Queues the request; its progress and result come back through onStatusUpdate.
                App.queue.add(rb.raw());

                Tools.hideKeyboard(v);
            } else {
                Advice.AcidCat().says(R.string.SignupEmailForm_dialog_email_invalid_message);
                return;
            }
            
            
            break;
        }
        }
    }

    public static boolean isValidEmail(String email) {
        boolean isValid = false;
        try {
            String expression = "^[a-z0-9._%+-]+@[a-z0-9.-]+\\.[a-z]{2,}$";
            CharSequence inputStr = email.toLowerCase(Locale.US);
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
        } catch (RuntimeException e) {
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Recomputes all three checks from the current text whichever field changed, since s alone
        // does not say which field it came from.
        boolean pwMatches = txtPw.getText().toString().equals(txtPw2.getText().toString());
        boolean pwLong = txtPw.getText().toString().length() >= 6;
        boolean pwEmpty = TextUtils.isEmpty(txtPw.getText().toString()) && pwMatches;
        boolean emailMatches = isValidEmail(txtEmail.getText().toString());
        
        if (null != btnSave) {
            // Enabled when both passwords are empty, or they match with at least 6 characters, and
            // the email is valid. Example: "secret1" against "secret" does not match, so the
            // button stays disabled.
            btnSave.setEnabled((pwEmpty || pwMatches && pwLong) && emailMatches);
        }

        emailError = emailMatches ? 0 : R.string.SignupEmailForm_dialog_email_invalid_message;
        pwError = pwLong ? 0 : R.string.SignupEmailForm_dialog_password_length_message;
        pw2Error = pwMatches ? 0 : R.string.EditProfile_dialog_password_incorrect_message;

        // Only the focused field's error is touched. It is cleared at once and its runnable is
        // rescheduled, so each keystroke restarts the ERROR_DELAY wait.
        if (txtEmail.hasFocus()) {
            txtEmail.setError(null);
            txtEmail.removeCallbacks(txtEmailErrorRunnable);
            txtEmail.postDelayed(txtEmailErrorRunnable, ERROR_DELAY);
        }
        
        if (txtPw.hasFocus()) {
            txtPw.setError(null);
            txtPw.removeCallbacks(txtPwErrorRunnable);
            txtPw.postDelayed(txtPwErrorRunnable, ERROR_DELAY);
        }
        
        if (txtPw2.hasFocus()) {
            txtPw2.setError(null);
            txtPw2.removeCallbacks(txtPw2ErrorRunnable);
            txtPw2.postDelayed(txtPw2ErrorRunnable, ERROR_DELAY);
        }
    }
    
    /**
     * Shows the stored email error, if any, when the delay ends; the id is read at run time, so
     * the latest check applies.
     */
    private Runnable txtEmailErrorRunnable = new Runnable() {

        @Override
        public void run() {
            if (emailError > 0) txtEmail.setError(getString(emailError));
        }
        
    };
    
    private Runnable txtPwErrorRunnable = new Runnable() {

        @Override
        public void run() {
            if (pwError > 0) txtPw.setError(getString(pwError));
        }
        
    };
    
    private Runnable txtPw2ErrorRunnable = new Runnable() {

        @Override
        public void run() {
            if (pw2Error > 0) txtPw2.setError(getString(pw2Error));
        }
        
    };
    
    @Override
    public void onDestroyView() {
        App.queue.unregisterListener(this);
        super.onDestroyView();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // The queue listener stays registered from onCreateView() to onDestroyView(). The request
        // may still be running after the screen returns, so the blocking dialog is restored.
        if (isOngoing()) {
            dialog.show();
        }
    }

    @Override
    public void onStatusUpdate(Request request, int status, Object object) {
        // Every request in App.queue reaches this listener, so anything not built with this
        // fragment's META_TAG is ignored.
        if (!(request instanceof MjolnirRequest)) return;
        if (!META_TAG.equals(((MjolnirRequest)request).getRequestBuilder().metaTag())) return;
        switch (status) {
        case -1:
        // Statuses -1 and 0 show the blocking progress dialog.
        case 0: {
            dialog.show();
            break;
        }
        case 1:
        // Statuses 1 and 3 close the dialog and report the Throwable passed in object, if there is
        // one.
        case 3: {
            dialog.dismiss();
            if (object!=null)
                Advice.AcidCat().throwsUp((Throwable)object);
            break;
        }
        case 2: {
            dialog.dismiss();
            
            try {
                // For status 2, object is read as a JSON string. The parsed account replaces the
                // current user and is saved, then the fragment pops itself off the back stack; any
                // failure in these steps is reported instead.
                JSONObject response = new JSONObject((String)object);
                App.the().setCurrentUser(Account.fromAPI(response, App.the().account()));
                App.the().account().save();
                getFragmentManager().popBackStack();
            } catch (Exception e) {
                Advice.AcidCat().throwsUp(e);
            }
        }
        }
    }


    /**
     * Returns true as soon as any ongoing request in App.queue carries META_TAG; onResume uses it
     * to show the dialog again.
     */
    private boolean isOngoing() {
        Vector<Request> ongoing = App.queue.ongoing();
        for (Request request : ongoing) {
            if (!(request instanceof MjolnirRequest)) continue;
            if (!META_TAG.equals(((MjolnirRequest)request).getRequestBuilder().metaTag())) continue;
            return true;
        }
        return false;
    }


    @Override
    public String getPageName() {
        return "email and password";
    }
}
