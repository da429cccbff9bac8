/*
 * Lets the signed-in user edit their profile: full name, handle, an "about" text capped at 150
 * characters, a profile picture and a cover photo. Field values start from the current account, or
 * from the saved state after recreation. Text watchers check each field and turn the toolbar save
 * button on or off. Picture results arrive through onActivityResult. Saving starts the photo work
 * directly, then either stores photo-only changes locally or posts the text fields through the
 * shared App.queue. The answer comes back in onStatusUpdate, which updates and saves the account
 * and then closes the screen.
 */
package com.cybetor.obvitro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.PhotoProcessStart;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.SelectCoverPhoto;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.tasks.SetCoverPhotoTask;
import com.cybetor.obvitro.upload.DeferredFileWatcher;
import com.cybetor.obvitro.upload.UploadStorage;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.widgets.Advice;
import com.cybetor.obvitro.widgets.ConfirmButton;
import com.cybetor.obvitro.widgets.PressStateImageView;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.UploadSpec;
import com.obvitro.sdk.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SettingsEditProfileFragment extends TrackFragment implements View.OnClickListener, ObservableRequestQueue.Listener {

    /**
     * Bundle keys for the field state kept across recreation; onCreateView reads back exactly what
     * onSaveInstanceState writes.
     */
    private static final String KEY_NAME     = "SettingsEditProfileFragment.key.name";
    private static final String KEY_HANDLE   = "SettingsEditProfileFragment.key.handle";
    private static final String KEY_ABOUT    = "SettingsEditProfileFragment.key.about";
    private static final String KEY_SPECS    = "SettingsEditProfileFragment.key.specs";
    private static final String KEY_COVER_PHOTO = "SettingsEditProfileFragment.key.coverPhoto";

    /**
     * Distinct request codes let onActivityResult tell the profile-picture result from the
     * cover-photo result.
     */
    private static final int REQUEST_PROFILE_PIC = 6128;
    private static final int REQUEST_COVER_PHOTO = 6943;

    /**
     * Limit enforced by aboutTextWatcher and shown as a countdown by updateCharCount.
     */
    private static final int ABOUT_MAX_LENGTH = 150;

    /**
     * Tag set on the profile POST so isOngoing and onStatusUpdate can pick it out among all
     * requests in the shared queue.
     */
    private static final String REQUEST_TAG = "EE_SettingsEditProfileFragment.REQUEST_TAG";

    private static final CircleTransform circle = CircleTransform.get();

    @BindView(R.id.settings_edit_profile_profile_pic)
    PressStateImageView imgProfilePic;
    @BindView(R.id.settings_edit_profile_cover_photo)
    PressStateImageView imgCoverPhoto;
    @BindView(R.id.settings_edit_profile_name)
    EditText editName;
    @BindView(R.id.settings_edit_profile_userhandle)
    EditText editHandle;
    @BindView(R.id.settings_edit_profile_char_count)
    TextView txtCharCount;
    @BindView(R.id.settings_edit_profile_about)
    EditText editAbout;

    /**
     * Created in onCreateView around the current specs and runs updateProfilePhoto. It is paused
     * and resumed with the fragment and retargeted when a new picture is picked.
     */
    DeferredFileWatcher fileWatcher;
    /**
     * Null until a profile picture is picked or restored from saved state; profilePhotoChanged
     * reads it.
     */
    UploadSpec specs;
    private ConfirmButton btnSave;
    private AlertDialog pleaseWaitDialog;
    /**
     * Null means no new cover has been chosen; updateCoverPhoto then falls back to the account's
     * current cover.
     */
    private Photo newCoverPhoto = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.frag_settings_edit_profile, container, false);
        ButterKnife.bind(this, v);
        // Status updates reach this fragment until onDestroyView, so a save that answers while
        // the screen is paused is still handled.
        App.queue.registerListener(this);

        // Start empty and are overwritten by one of the two branches below. getString returns null
        // for a key missing from the bundle.
        String name = "";
        String handle = "";
        String about = "";

        if (savedInstanceState == null) {
            name = App.the().account().user.fullname;
            handle = App.the().account().user.nickname;
            about = App.the().account().user.description;
        } else {
            // Values restored here were trimmed when saved, so leading and trailing spaces typed
            // before recreation are lost.
            name = savedInstanceState.getString(KEY_NAME);
            handle = savedInstanceState.getString(KEY_HANDLE);
            about = savedInstanceState.getString(KEY_ABOUT);
            specs = (UploadSpec) savedInstanceState.getSerializable(KEY_SPECS);
            newCoverPhoto = (Photo) savedInstanceState.getSerializable(KEY_COVER_PHOTO);
        }

        // Text is set before the watchers are attached, so these calls fire no watcher and the
        // initial text raises no error hint.
        editName.setText(name);
        editHandle.setText(handle);
        editAbout.setText(about);

        editName.addTextChangedListener(nameTextWatcher);
        editHandle.addTextChangedListener(handleTextWatcher);
        editAbout.addTextChangedListener(aboutTextWatcher);

        // Needed because the about watcher was not attached when the text was set; an account
        // description over 150 characters shows a negative count here.
        updateCharCount(editAbout.getText().toString().length());
        updateCoverPhoto();

        // specs may still be null here; onActivityResult later passes the picked spec via
        // setUploadSpec.
        fileWatcher = new DeferredFileWatcher(specs).addRunnable(updateProfilePhoto);
        // Run once by hand so the picture shows at once instead of waiting for the watcher.
        updateProfilePhoto.run();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Replaces the activity toolbar's menu with a single confirm item whose action view is
            // the save button. If NoClassDefFoundError is raised the setup is skipped, and btnSave
            // can stay null, which is why every other use checks it.
            final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            final Menu menu = toolbar.getMenu();
            menu.clear();
            toolbar.inflateMenu(R.menu.menu_confirm_button);
            final MenuItem mi = menu.findItem(R.id.menu_item_confirm_button);
            mi.setTitle(R.string.settings_profile_save);
            mi.expandActionView();
            btnSave = (ConfirmButton) mi.getActionView();
            // onClick tells the save button by the item's id
            btnSave.setId(R.id.menu_item_confirm_button);
            btnSave.setOnClickListener(this);
            btnSave.setText(R.string.settings_profile_save);
            // Reflects the fields as they stand now, including any pending request, since the
            // button is rebuilt each time the fragment starts.
            btnSave.setEnabled(shouldButtonSaveBeEnabled());
        } catch (NoClassDefFoundError nope) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clearing the menu keeps this screen's save button from staying in the toolbar after
            // the fragment stops.
            final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            final Menu menu = toolbar.getMenu();
            menu.clear();
        } catch (NoClassDefFoundError nope) {
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerListener in onCreateView so the queue stops calling back into a view
        // that no longer exists.
        App.queue.unregisterListener(this);
        // Bound views may be null if the view was never fully created, hence the checks before
        // removing the watchers.
        if (editName != null) {
            editName.removeTextChangedListener(nameTextWatcher);
        }
        if (editHandle != null) {
            editHandle.removeTextChangedListener(handleTextWatcher);
        }
        if (editAbout != null) {
            editAbout.removeTextChangedListener(aboutTextWatcher);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_NAME, editName.getText().toString().trim());
        outState.putString(KEY_HANDLE, editHandle.getText().toString().trim());
        outState.putString(KEY_ABOUT, editAbout.getText().toString().trim());
        if (specs != null) {
            outState.putSerializable(KEY_SPECS, specs);
        }
        if (newCoverPhoto != null) {
            outState.putSerializable(KEY_COVER_PHOTO, newCoverPhoto);
        }
    }

    @OnClick({R.id.settings_edit_profile_change_picture_area,
            R.id.settings_edit_profile_change_cover_photo_area})
    @Override
    public void onClick(View v) {
        // Butter Knife routes the two picture areas here, and onStart routes the save button here;
        // all three are told apart by view id.
        Tools.hideKeyboard(v);
        switch (v.getId()) {
            case R.id.settings_edit_profile_change_picture_area:
                Intent intentProfilePic = PhotoProcessStart.getProfilePhoto(getActivity());
                startActivityForResult(intentProfilePic, REQUEST_PROFILE_PIC);
                break;
            case R.id.settings_edit_profile_change_cover_photo_area:
                Intent userPhotos = new Intent(getActivity(), SelectCoverPhoto.class);
                startActivityForResult(userPhotos, REQUEST_COVER_PHOTO);
                // Custom transition applies only to the cover picker, not to the profile-picture
                // flow.
                getActivity().overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
                break;
            case R.id.menu_item_confirm_button:
                saveSettings();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker leaves every field as it was.
        if (resultCode == FragmentActivity.RESULT_OK) {
            if (requestCode == REQUEST_PROFILE_PIC) {
                specs = PhotoProcessStart.getSpecsFromIntent(data);
                // The placeholder shows at once; the real image loads when the file watcher calls
                // updateProfilePhoto for the new spec.
                imgProfilePic.setImageDrawable(new CirclePlaceholder().setAlpha(specs.filteredFilename));
                fileWatcher.setUploadSpec(specs);
            } else if (requestCode == REQUEST_COVER_PHOTO) {
                Bundle b = data.getBundleExtra("NavigationIntent.key.navigationIntentBundle");
                // If the picker returns no photo, the chosen cover and the image stay unchanged.
                Photo p = (Photo) b.getSerializable("NavIntent.key.photo");
                if (p != null) {
                    newCoverPhoto = p;
                    updateCoverPhoto();
                }
            }
        }
    }

    private void finish() {
        FragmentActivity a = getActivity();
        // Pops this fragment if it is on the back stack. Only when nothing could be popped is the
        // whole activity finished, with the backward animation.
        if (!a.getSupportFragmentManager().popBackStackImmediate()) {
            a.finish();
            a.overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
        }
    }

    private TextWatcher nameTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Any exception from setError or getString is ignored, so the save-button update below
            // still runs.
            try {
                if (isValidName(s.toString())) {
                    editName.setError(null);
                } else {
                    editName.setError(getString(R.string.SignupEmailForm_dialog_name_invalid_message));
                }
            } catch (Exception e) {
            }

            if (btnSave != null) {
                // Passes the fresh name and nulls, so shouldButtonSaveBeEnabled reads the other
                // two fields from their views.
                btnSave.setEnabled(shouldButtonSaveBeEnabled(s.toString().trim(), null, null));
            }
        }
    };

    private TextWatcher handleTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (isValidUserhandle(s.toString())) {
                    editHandle.setError(null);
                } else {
                    editHandle.setError(getString(R.string.SignupEmailForm_dialog_email_invalid_nickname));
                }
            } catch (Exception e) {
            }

            if (btnSave != null) {
                btnSave.setEnabled(shouldButtonSaveBeEnabled(null, s.toString().trim(), null));
            }
        }
    };

    private TextWatcher aboutTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Deleting from the Editable calls this watcher again; on that second pass the length
            // is exactly 150, so nothing more is deleted. Example: pasting to 160 characters
            // removes characters 150 to 159, and the count shows 0.
            if (s.length() > ABOUT_MAX_LENGTH) {
                // Drop the chars past the limit to get back within it
                s.delete(ABOUT_MAX_LENGTH, s.length());
            }
            updateCharCount(s.length());

            if (btnSave != null) {
                btnSave.setEnabled(shouldButtonSaveBeEnabled(null, null, s.toString().trim()));
            }
        }
    };

    private void updateCharCount(int length)
    {
        // Remaining characters: 120 typed gives 30 in green; 150 gives 0 in grey; an initial
        // 155-character description gives -5, also grey.
        int chars = ABOUT_MAX_LENGTH - length;
        txtCharCount.setText(Integer.toString(chars));
        int color =  (chars <= 0) ? R.color.greytext : R.color.green;
        txtCharCount.setTextColor(
                txtCharCount.getResources().getColor(color));
    }

    /**
     * Lets the watchers above override only afterTextChanged.
     */
    private static abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private boolean isValidName(String name) {
        return !TextUtils.isEmpty(name);
    }

    private boolean isValidForURL(String userhandle) {
        try {
            // matches() needs the whole handle to fit: any run of the first set, then a last
            // character from the second set. That last set lacks ? ! : , . and ;. So "john.doe"
            // passes, "john." fails, and "john doe" fails because space is in neither set.
            Pattern patt = Pattern.compile("^[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
            Matcher matcher = patt.matcher(userhandle);
            return matcher.matches();
        } catch (RuntimeException e) {
        }
        // Reached only when the try block throws a RuntimeException, which counts as invalid.
        return false;
    }

    private boolean isValidUserhandle(String userhandle) {
        // The regex alone already rejects an empty string, since it needs at least one final
        // character.
        return !TextUtils.isEmpty(userhandle)
                && isValidForURL(userhandle);
    }

    private void updateCoverPhoto()
    {
        Photo p = newCoverPhoto;
        if (newCoverPhoto == null) {
            p = App.the().account().user.coverPhoto;
        }
        if (p != null) {
            // Loads a square thumbnail of the chosen cover, or the account's cover if none is
            // chosen. With neither, the image view is left as it is.
            int targetSize = getResources().getDimensionPixelSize(R.dimen.profile_image);
            String image = Tools.getSquareThumbnail(targetSize, p.file_id);
            Picasso.with(getActivity()).
                load(image).
                placeholder(R.color.cards_background)
                .into(imgCoverPhoto);
        }
    }

    private boolean profilePhotoChanged() {
        return specs != null && specs.filteredFilename != null;
    }

    private boolean coverPhotoChanged()
    {
        return (newCoverPhoto != null);
    }

    /**
     * Compares trimmed field values with the stored account values. A null argument counts as a
     * change because equals(null) is false.
     */
    private boolean metaDataChanged(String name, String handle, String about) {
        return !App.the().account().user.fullname.equals(name)
        || !App.the().account().user.nickname.equals(handle)
                || !App.the().account().user.description.equals(about);
    }

    private boolean shouldButtonSaveBeEnabled() {
        return shouldButtonSaveBeEnabled(null, null, null);
    }

    private boolean shouldButtonSaveBeEnabled(String name, String handle, String about) {
        // A null argument means "read this field from its view", so each watcher passes only the
        // field it just saw change.
        if (name == null && editName != null)
            name = editName.getText().toString().trim();
        if (handle == null && editHandle != null)
            handle = editHandle.getText().toString().trim();
        if (about == null && editAbout != null)
            about = editAbout.getText().toString().trim();
        // && binds tighter than ||, so name and handle validity gate only the text change. A new
        // profile or cover picture enables save even while the name is empty, and saveSettings
        // then starts the picture work but shows the invalid-name advice instead of posting.
        return !isOngoing()
               && (profilePhotoChanged()
                        || coverPhotoChanged()
                        || metaDataChanged(name, handle, about)
                            && isValidName(name)
                            && isValidUserhandle(handle));
    }

    /**
     * Shows the freshly processed local file if a filename exists. Otherwise it shows the
     * account's current thumbnail; both are cropped to a circle.
     */
    private Runnable updateProfilePhoto = new Runnable() {
        @Override
        public void run() {
            if (specs != null && !TextUtils.isEmpty(specs.filteredFilename)) {
                Picasso.with(getActivity())
                        .load(new File(specs.filteredFilename))
                        .tag(App.PICASSO_TAG)
                        .placeholder(new CirclePlaceholder().setAlpha(specs.filteredFilename))
                        .transform(circle)
                        .into(imgProfilePic);
            } else {
                int targetSize = getResources().getDimensionPixelSize(R.dimen.profile_image);
                String image = Utils.getSquareThumbnail(targetSize, App.the().account().user);
                Picasso.with(getActivity())
                        .load(image)
                        .tag(App.PICASSO_TAG)
                        .placeholder(new CirclePlaceholder().setAlpha(image))
                        .transform(circle)
                        .into(imgProfilePic);
            }
        }
    };

    /**
     * Created lazily once and reused. It cannot be cancelled, so it stays up until onStatusUpdate
     * dismisses it.
     */
    private Dialog getDialog() {
        if (pleaseWaitDialog == null) {
            pleaseWaitDialog = DialogUtil.getProgressDialog(getActivity());
            pleaseWaitDialog.setMessage(getString(R.string.EditProfile_progress_password));
            pleaseWaitDialog.setCancelable(false);
        }
        return pleaseWaitDialog;
    }

    private void saveSettings()
    {
        // Same gate as the button, so a save cannot start while a profile request is still in the
        // queue.
        if (!shouldButtonSaveBeEnabled())
            return;

        // Picture work starts here, before the text fields are checked, so it runs even when the
        // text later proves invalid.
        if (profilePhotoChanged()) {
            UploadStorage.newProfilePic(specs.filteredFilename);
        }
        if (coverPhotoChanged()) {
            new SetCoverPhotoTask(newCoverPhoto).start(App.the());
        }

        String name = editName.getText().toString().trim();
        String handle = editHandle.getText().toString().trim();
        String about = editAbout.getText().toString().trim();

        // Photo-only change: no request is sent; the account gets the local file URL and/or new
        // cover, is saved, and the screen closes at once.
        if (!metaDataChanged(name, handle, about)) {
            if (profilePhotoChanged()) {
                App.the().account().user.thumbUrl = "file://" + specs.filteredFilename;
            }
            if (coverPhotoChanged()) {
                App.the().account().user.coverPhoto = newCoverPhoto;
            }
            App.the().account().save();
            finish();
            return;
        }

        if (!isValidName(name)) {
            Advice.AcidCat().says(R.string.SignupEmailForm_dialog_name_invalid_message);
        } else if (!isValidUserhandle(handle)) {
            Advice.AcidCat().says(R.string.SignupEmailForm_dialog_email_invalid_nickname);
        } else {
            // Posts all three text fields together; the answer is handled asynchronously in
            // onStatusUpdate, matched by REQUEST_TAG.
            MjolnirRequest ret = ObviTro.path("/v2/users/me")
                    .with(App.the().account())
                    .param("fullname", name)
                    .param("nickname", handle)
                    .param("description", about)
                    .post().raw();
            ret.setTag(REQUEST_TAG);
            App.queue.add(ret);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fileWatcher != null) {
            fileWatcher.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the profile request outlived a pause or recreation, the wait dialog is shown again.
        if (isOngoing()) {
            getDialog().show();
        }

        if (btnSave != null) {
            // Refreshed because the pending-request state may have changed while paused.
            btnSave.setEnabled(shouldButtonSaveBeEnabled());
        }

        if (fileWatcher != null) {
            fileWatcher.onResume();
        }
    }

    private boolean isOngoing() {
        // Scans every in-flight request for this screen's tag; used to show the dialog and to
        // block a second POST.
        for (Request r : App.queue.ongoing()) {
            if (REQUEST_TAG.equals(r.getTag())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStatusUpdate(Request request, int status, Object result) {
        // Only requests carrying this screen's tag are handled; all others from the shared queue
        // are ignored.
        if (REQUEST_TAG.equals(request.getTag())) {
            switch (status) {
                // request pending
                case -1:
                case 0:
                    getDialog().show();
                    break;

                // request failed
                case 1:
                case 3:
                    getDialog().dismiss();
                    if (result != null) {
                        // A non-null result is cast to Throwable and shown through Advice; the
                        // screen stays open so the user can retry.
                        Advice.AcidCat().throwsUp((Throwable) result);
                    }
                    break;

                // request succeeded
                case 2:
                    getDialog().dismiss();
                    try {
                        // The result is taken as the JSON body of the response and merged into a
                        // new account object built from the current one.
                        JSONObject json = new JSONObject((String) result);
                        App.the().setCurrentUser(Account.fromAPI(json, App.the().account()));
                        // Local picture changes are applied after setCurrentUser so they land on
                        // the new account object before it is saved.
                        if (profilePhotoChanged()) {
                            App.the().account().user.thumbUrl = "file://" + specs.filteredFilename;
                        }
                        if (coverPhotoChanged()) {
                            App.the().account().user.coverPhoto = newCoverPhoto;
                        }
                        App.the().account().save();
                        finish();
                    } catch (Exception e) {
                        // Any parse or cast failure is reported; the dialog is already dismissed
                        // and the screen stays open.
                        Advice.AcidCat().throwsUp(e);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        // Sets the activity title each time this page becomes visible.
        getActivity().setTitle(R.string.actionbar_editProfile);
    }

    @Override
    public String getPageName() {
        return "edit profile";
    }
}
