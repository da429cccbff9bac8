/*
 * Runs an edit-profile screen as a decorator on a recycler-based fragment. A five-row list holds
 * the profile photo, cover photo, name, handle and about text, seeded from the current account
 * user or from saved state. Tapping a photo row opens a picker; onActivityResult updates that
 * row's image and re-evaluates the save button through onDataChanged. The save menu item runs
 * saveSettings, which hands off photo changes and, when the text differs, posts a tagged request
 * to the shared queue. onStatusUpdate follows that tag to show the wait dialog and, when the
 * response body arrives, to rebuild the account and close the activity.
 */
package com.cybetor.obvitro.fragment.decorator.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.PhotoProcessStart;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.SelectCoverPhoto;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTextChanged;
import com.cybetor.obvitro.fragment.DecoratedFragment;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.storage.UserStorage;
import com.cybetor.obvitro.tasks.SetCoverPhotoTask;
import com.cybetor.obvitro.upload.DeferredFileWatcher;
import com.cybetor.obvitro.upload.UploadStorage;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.widgets.Advice;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.holders.settings.SettingsHandleEditTextHolder;
import com.obvitro.holders.settings.SettingsNameEditTextHolder;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.SettingsItem;
import com.obvitro.sdk.UploadSpec;
import com.obvitro.sdk.User;
import com.obvitro.sdk.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SettingsEditProfileDecorator extends BaseSettingsDecorator implements Decorator.ActivityResultDecorator, Decorator.MenuDecorator, Decorator.RecyclerDecorator, ObservableRequestQueue.Listener, OnItemClickListener {
    public static final int ABOUT_MAX_LENGTH = 150;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * profile-picture result from the cover-photo result, so the two values must differ.
     */
    private static final int REQUEST_PROFILE_PIC = 6128;
    private static final int REQUEST_COVER_PHOTO = 6943;
    /**
     * Bundle keys for the edited text and pending photo state, written in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String KEY_NAME = "SettingsEditProfileDecorator.key.name";
    private static final String KEY_HANDLE = "SettingsEditProfileDecorator.key.handle";
    private static final String KEY_ABOUT = "SettingsEditProfileDecorator.key.about";
    private static final String KEY_SPECS = "SettingsEditProfileDecorator.key.specs";
    private static final String KEY_COVER_PHOTO = "SettingsEditProfileDecorator.key.coverPhoto";

    /**
     * Tag set on the profile save request; isOngoing and onStatusUpdate match on it to pick this
     * request out of everything on the shared App.queue.
     */
    private static final String REQUEST_TAG = "EE_SettingsEditProfileFragment.REQUEST_TAG";

    /**
     * Rows in fixed order: 0 profile photo, 1 cover photo, 2 name, 3 handle, 4 about. Every
     * index-based access in this class depends on that order. Built lazily by getList.
     */
    List<SettingsItem> list;
    /**
     * Upload spec of a newly picked profile photo; null until a photo is chosen or restored. A
     * non-null filteredFilename marks a pending profile photo change.
     */
    private UploadSpec specs;
    /**
     * Reruns updateProfilePhoto for the current spec; it is paused and resumed along with the
     * fragment.
     */
    private DeferredFileWatcher fileWatcher;
    private WrapAdapter wrapAdapter;
    /**
     * Initial text values, taken from the account user or from saved state. They only seed rows
     * 2-4, which then hold the live text.
     */
    private String name;
    private String handle;
    private String about;
    /**
     * Created lazily by getDialog and reused, so every show and dismiss acts on the same dialog
     * instance.
     */
    private AlertDialog pleaseWaitDialog;
    private Bus bus;
    /**
     * Cover photo picked on this screen. Non-null means a cover change is pending, and it takes
     * precedence over the account's current cover.
     */
    private Photo newCoverPhoto;

    public SettingsEditProfileDecorator() {
        this.list = null;
        this.newCoverPhoto = null;
    }

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        super.onCreate(fragment, savedInstanceState);

        // A fresh start copies the account user's fields. A restore takes the edited text and any
        // pending photos from the bundle; a photo that was never saved is absent and stays null.
        if (savedInstanceState == null) {
            User user = App.the().account().user;
            this.name = user.fullname;
            this.handle = user.nickname;
            this.about = user.description;
        } else {
            this.name = savedInstanceState.getString(KEY_NAME);
            this.handle = savedInstanceState.getString(KEY_HANDLE);
            this.about = savedInstanceState.getString(KEY_ABOUT);
            this.specs = (UploadSpec) savedInstanceState.getSerializable(KEY_SPECS);
            this.newCoverPhoto = (Photo) savedInstanceState.getSerializable(KEY_COVER_PHOTO);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bus = BusService.get(view.getContext());
        // Unregistered in onDestroyView, so the subscription lasts as long as the view; so does
        // the queue listener, so a save that answers while the screen is paused is still handled.
        bus.register(this);
        App.queue.registerListener(this);
        // The watcher starts with whatever specs was restored, possibly null; onActivityResult
        // later gives it the newly picked spec.
        fileWatcher = new DeferredFileWatcher(specs).addRunnable(updateProfilePhoto);
        // Run once right away so row 0 shows the restored local file or the account thumbnail
        // without waiting for a watcher callback. It needs list and wrapAdapter to be set already.
        updateProfilePhoto.run();
    }

    @Override
    public void onCreateOptionsMenu(Fragment fragment, Toolbar toolbar) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is consumed; any other item returns false so other handlers can take
        // it.
        if( item.getItemId() == R.id.menu_item_save) {
            saveSettings();
            Tools.hideKeyboard( fragment.getView() );
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A save still in flight on return reopens the wait dialog here.
        if(isOngoing()) {
            getDialog().show();
        }

        // fileWatcher is only created in onViewCreated, hence the null checks here and in onPause.
        if(fileWatcher != null) {
            fileWatcher.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(fileWatcher != null) {
            fileWatcher.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, queue status updates and bus text events no longer reach this decorator. bus
        // is nulled so a repeated call does not unregister twice, which Otto rejects with an
        // exception.
        App.queue.unregisterListener(this);

        if(bus != null) {
            bus.unregister(this);
            bus = null;
        }
    }

    @Override
    List<SettingsItem> getList() {
        // Built on first request, after onCreate has set name, handle and about. Later calls
        // return the same list, so edits held in the row text are kept.
        if(list == null) {
            initList();
        }
        return list;
    }

    private void initList() {
        // Arrays.asList gives a fixed-size list: rows can be changed in place but not added or
        // removed. The profile row starts with no image, which updateProfilePhoto fills in; the
        // cover row gets its URL now.
        list = Arrays.asList(new SettingsItem[] {
                new SettingsItem("KEY_TYPE_BIG_ICON", // profile photo
                                 App.the().getString(R.string.settings_profile_label_profile_picture),
                                 null, true),

                new SettingsItem("KEY_TYPE_BIG_ICON", // cover photo
                                 App.the().getString(R.string.settings_profile_label_cover_photo),
                                 getCoverPhotoImage(), false),

                new SettingsItem("KEY_TYPE_NAME_EDIT_TEXT",
                        name,
                        App.the().getString(R.string.SignupEmailForm_dialog_name_hint)),

                new SettingsItem("KEY_TYPE_HANDLE_EDIT_TEXT",
                        handle,
                        App.the().getString(R.string.SignupEmailForm_dialog_username_hint)),

                new SettingsItem("KEY_TYPE_ABOUT_YOU_EDIT_TEXT",
                        about,
                        App.the().getString(R.string.settings_profile_label_description))
        });
    }

    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        // The adapter is kept so that photo rows can be refreshed by position after a pick.
        this.wrapAdapter = wrapAdapter;
        this.wrapAdapter.setOnItemClickListener(recyclerView, this);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder viewHolder) {
        // Only positions 0 and 1 open a picker; taps on the text rows just hide the keyboard.
        if (position == 0) {
            fragment.startActivityForResult(PhotoProcessStart.getProfilePhoto( fragment.getActivity() ), REQUEST_PROFILE_PIC);
        } else if (position == 1) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), SelectCoverPhoto.class), REQUEST_COVER_PHOTO);
        }
        Tools.hideKeyboard(parent);
    }

    @Override
    public String getPageName() {
        return "edit profile";
    }

    private String getCoverPhotoImage() {

        // A cover picked on this screen wins over the stored one. The chosen photo must be
        // non-null, since its file_id is read.
        Photo photo = (newCoverPhoto != null) ? newCoverPhoto : App.the().account().user.coverPhoto;

        // The thumbnail is square at the profile_image dimension in pixels; if that dimension
        // resolves to 240px, the thumbnail is 240x240.
        int size = App.the().getResources().getDimensionPixelSize(R.dimen.profile_image);
        return Tools.getSquareThumbnail(size, photo.file_id);
    }

    /**
     * Refreshes row 0. With no spec or an empty filtered filename, it shows the account's
     * thumbnail URL; otherwise it shows the local filtered file. It is called directly from
     * onViewCreated and by the file watcher.
     */
    private Runnable updateProfilePhoto = new Runnable() {
        @Override
        public void run() {
            if (specs == null || TextUtils.isEmpty(specs.filteredFilename)) {
                int size = App.the().getResources().getDimensionPixelSize(R.dimen.profile_image);
                String url = Utils.getSquareThumbnail(size, App.the().account().user);
                list.get(0).image = url;
            } else {
                list.get(0).image = new File(specs.filteredFilename);
            }
            wrapAdapter.getWrapped().notifyItemChanged(0);
        }
    };

    @Subscribe
    public void onDataChanged(OnTextChanged event) {
        // Update the save button if data has changed
        SaveSettingsDecorator saveSettingsDecorator = (SaveSettingsDecorator) ((DecoratedFragment)fragment).decorators().getFirstDecoratorOfType(SaveSettingsDecorator.class);
        saveSettingsDecorator.setEnabled(shouldButtonSaveBeEnabled());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers are ignored completely, so the save button is not
        // re-evaluated for them.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PROFILE_PIC) {
                // The new spec replaces any earlier pick. The row shows the filtered file at once,
                // and the watcher is switched to the new spec so later updates follow it.
                specs = PhotoProcessStart.getSpecsFromIntent(data);
                list.get(0).image = Tools.stringToAlpha(specs.filteredFilename);
                wrapAdapter.getWrapped().notifyItemChanged(0);
                fileWatcher.setUploadSpec(specs);
            } else if (requestCode == REQUEST_COVER_PHOTO) {
                // The picked photo comes back as a Serializable inside a nested bundle extra. A
                // null photo leaves any earlier pick in place.
                Bundle bundle = data.getBundleExtra("NavigationIntent.key.navigationIntentBundle");
                Photo p = (Photo) bundle.getSerializable("NavIntent.key.photo");
                if (p != null) {
                    newCoverPhoto = p;
                    list.get(1).image = getCoverPhotoImage();
                    wrapAdapter.getWrapped().notifyItemChanged(1);
                }
            }

            // A photo pick counts as a change, so the save button is re-evaluated exactly as it is
            // after a text edit.
            onDataChanged(new OnTextChanged());
        }
    }

    /**
     * A spec without a filtered filename does not count as a change.
     */
    private boolean profilePhotoChanged() {
        return (specs != null) && (specs.filteredFilename != null);
    }

    private boolean coverPhotoChanged() {
        return (newCoverPhoto != null);
    }

    /**
     * True if any field differs from the account user under exact, case-sensitive equals, so "Ann"
     * vs "ann" counts as changed. The account user's fields are the receivers, so they must be
     * non-null.
     */
    private boolean metaDataChanged( String name, String handle, String about ) {
        return !(App.the().account().user.fullname.equals(name) &&
                App.the().account().user.nickname.equals(handle) &&
                App.the().account().user.description.equals(about));
    }

    private boolean shouldButtonSaveBeEnabled() {
        return shouldButtonSaveBeEnabled( null, null, null );
    }

    private boolean shouldButtonSaveBeEnabled( String name, String handle, String about ) {

        // missing values are taken from the list
        if (name == null)
            name = list.get(2).text.trim();

        if (handle == null)
            handle = list.get(3).text.trim();

        if (about == null)
            about = list.get(4).text.trim();

        // Photo changes alone enable saving, even with invalid text. A text change enables it only
        // if name and handle pass validation. While the save request is in flight, nothing is
        // enabled. Example: photos unchanged, trimmed name changed to a valid value, handle valid
        // gives true.
        return !isOngoing() &&
                (profilePhotoChanged() || coverPhotoChanged() || (metaDataChanged(name, handle, about)
                        && SettingsNameEditTextHolder.isValidName(name)
                        && SettingsHandleEditTextHolder.isValidUserhandle(handle)));
    }

    /**
     * Not cancelable, so back cannot close it while a save is running; in this class it closes
     * only in onStatusUpdate.
     */
    private Dialog getDialog() {
        if(pleaseWaitDialog == null) {
            pleaseWaitDialog = DialogUtil.getProgressDialog( fragment.getActivity() );
            pleaseWaitDialog.setMessage(fragment.getString(R.string.EditProfile_progress_password));
            pleaseWaitDialog.setCancelable(false);
        }
        return pleaseWaitDialog;
    }

    private void saveSettings() {
        // Rechecks the same conditions as the button, so a save requested mid-request or with
        // nothing changed does nothing.
        if (shouldButtonSaveBeEnabled()) {
            if (profilePhotoChanged()) {
                // Photo hand-offs start before the text checks below, so they go ahead even if
                // text validation then returns early.
                UploadStorage.newProfilePic(specs.filteredFilename);
            }

            if (coverPhotoChanged()) {
                new SetCoverPhotoTask(newCoverPhoto).start(App.the());
            }

            // API call to save meta data (if user data changed)
            String metaNew = list.get(2).text.trim();
            String handleNew = list.get(3).text.trim();
            String about = list.get(4).text.trim();

            // Text changes go to the server, and the account photo fields are applied and the screen
            // closed when it answers. With no text change no request is made, and the photo fields
            // are written and saved and the screen closed right away.
            if (metaDataChanged(metaNew, handleNew, about)) {
                // Still needed after the enable check, because photo changes alone pass that check
                // and the text may then be invalid.
                if (!SettingsNameEditTextHolder.isValidName(metaNew)) {
                    Advice.AcidCat().says(R.string.SignupEmailForm_dialog_name_invalid_message);
                    return;
                } else if (!SettingsHandleEditTextHolder.isValidUserhandle(handleNew)) {
                    Advice.AcidCat().says(R.string.SignupEmailForm_dialog_email_invalid_nickname);
                    return;
                }

                // Posts all three fields to the current user endpoint with the account's
                // credentials; onStatusUpdate later parses the response body.
                MjolnirRequest request = ObviTro.path("/v2/users/me").with(App.the().account())
                        .param("fullname", metaNew)
                        .param("nickname", handleNew)
                        .param("description", about)
                        .post().raw();
                request.setTag(REQUEST_TAG);
                App.queue.add(request);

                // The local user is updated and pushed to storage before the server answers; in
                // onStatusUpdate the account is rebuilt again from the response.
                User user = App.the().account().user;
                user.fullname = metaNew;
                user.nickname = handleNew;
                user.description = about;
                UserStorage.getInstance().push(user);

            } else {

                if (profilePhotoChanged()) {
                    App.the().account().user.thumbUrl = "file://" + specs.filteredFilename;
                }

                if (coverPhotoChanged()) {
                    App.the().account().user.coverPhoto = newCoverPhoto;
                }

                App.the().account().save();
                fragment.getActivity().finish();
            }
        }
    }

    private boolean isOngoing() {
        // Scans the shared queue's ongoing requests for this screen's tag, so a save that was
        // started before a pause or a view rebuild is still found.
        for(Request r : App.queue.ongoing()) {
            if(REQUEST_TAG.equals( r.getTag() )) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStatusUpdate(Request request, int status, Object data) {
        // Every request on the shared queue reports here; only those with this screen's tag are
        // handled.
        if(!REQUEST_TAG.equals( request.getTag() )) {
            return;
        }

        // Statuses -1 and 0 show the wait dialog. Statuses 1 and 3 dismiss it and report any
        // Throwable carried in data. Status 2 dismisses it and parses data as the response JSON.
        // Other values are ignored.
        switch (status) {
            case -1:
            case 0: {
                getDialog().show();
                break;
            }
            case 1: {
                getDialog().dismiss();
                if(data != null) {
                    Advice.AcidCat().throwsUp((Throwable) data);
                }
                break;
            }
            case 3: {
                getDialog().dismiss();
                if(data != null) {
                    Advice.AcidCat().throwsUp((Throwable) data);
                }
                break;
            }
            case 2: {
                getDialog().dismiss();
                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    // The account is rebuilt from the response, then the pending photo and cover
                    // changes are written onto its user, just as in the no-text path of
                    // saveSettings.
                    App.the().setCurrentUser(Account.fromAPI(jsonObject, App.the().account()));

                    if (profilePhotoChanged()) {
                       App.the().account().user.thumbUrl = "file://" + specs.filteredFilename;
                    }

                    if (coverPhotoChanged()) {
                        App.the().account().user.coverPhoto = newCoverPhoto;
                    }

                    App.the().account().save();
                    fragment.getActivity().finish();
                } catch (Exception e) {
                    Advice.AcidCat().throwsUp(e);
                }
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live row text is saved, not the seeded fields, so unsaved edits survive a restore.
        // The photo state is written only when present, and onCreate then reads null for missing
        // keys.
        outState.putString(KEY_NAME, list.get(2).text);
        outState.putString(KEY_HANDLE, list.get(3).text);
        outState.putString(KEY_ABOUT, list.get(4).text);
        if(specs != null) {
            outState.putSerializable(KEY_SPECS, specs);
        }
        if(newCoverPhoto != null) {
            outState.putSerializable(KEY_COVER_PHOTO, newCoverPhoto);
        }
    }
}
