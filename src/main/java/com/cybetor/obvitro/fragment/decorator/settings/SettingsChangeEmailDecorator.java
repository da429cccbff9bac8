/*
 * Runs the email-and-password settings page, with a footer button that opens the delete-account
 * dialog. Three list rows (email, password, confirmation) are built lazily, and every text-change
 * event on the bus re-evaluates whether the save action in SaveSettingsDecorator is enabled.
 * Choosing save checks the rows, then queues a POST to the user endpoint. This object listens to
 * the shared request queue: it shows or dismisses the progress dialog and, on success, stores the
 * returned account and finishes the activity. onCreate must run before onResume, and setupRecycler
 * before any keyboard callback, because the dialog, detector and footer are created there.
 */
package com.cybetor.obvitro.fragment.decorator.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTextChanged;
import com.cybetor.obvitro.callback.KeyboardDetector;
import com.cybetor.obvitro.fragment.DecoratedFragment;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.SettingsDeleteAccountFragment;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.widgets.Advice;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.holders.settings.SettingsEmailEditTextHolder;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.SettingsItem;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class SettingsChangeEmailDecorator extends BaseSettingsDecorator implements View.OnClickListener, KeyboardDetector.KeyboardListener, Decorator.MenuDecorator, Decorator.RecyclerDecorator, ObservableRequestQueue.Listener {

  /**
   * Tags the outgoing request so that onStatusUpdate and isOngoing can pick this page's request
   * out of the shared queue.
   */
  private static final String META_TAG = "EE_SettingsEmailPassFragment";
  private static final int ERROR_DELAY = 666;

  /**
   * Indices into the list, which must match the row order built in initList.
   */
  private static final int EMAIL_POSITION = 0;
  private static final int PASSWORD_POSITION = 1;
  private static final int PASSWORD_CONFIRM_POSITION = 2;

  private Bus bus;
  private ProgressDialog dialog;
  private KeyboardDetector keyboardDetector;
  private WrapAdapter wrapAdapter;
  private List<SettingsItem> list;
  private View footerStub;

  @Override List<SettingsItem> getList() {
    if (list == null) {
      initList();
    }
    return list;
  }

  private void initList() {
    // The list has a fixed size. The email row starts with the account's current email, and both
    // password rows start with no value.
    list = Arrays.asList(
        new SettingsItem("KEY_TYPE_EMAIL_EDIT_TEXT",
            App.the().account().email,
            App.the().getString(R.string.settings_account_email_label)),
        new SettingsItem("KEY_TYPE_PASSWORD_EDIT_TEXT",
            null,
            App.the().getString(R.string.settings_account_password_hint)),
        new SettingsItem("KEY_TYPE_CONFIRM_PASSWORD_EDIT_TEXT",
            null,
            App.the().getString(R.string.settings_account_password_hint2)));
  }

  @Override public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
    super.onCreate(fragment, savedInstanceState);
    keyboardDetector = new KeyboardDetector();
    dialog = DialogUtil.getProgressDialog(fragment.getActivity());
    dialog.setMessage(fragment.getString(R.string.EditProfile_progress_password));
    dialog.setCancelable(false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    // The bus is looked up once and kept until onDestroyView clears it. Queue registration is
    // undone there too.
    if(bus == null) {
      bus = BusService.get(view.getContext());
    }
    bus.register(this);
    App.queue.registerListener(this);
  }

  @Override public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
    fragment.extrasStub.setLayoutResource(R.layout.settings_footer_button);
    // The inflated footer is kept so the keyboard callbacks can hide it and show it again.
    footerStub = fragment.extrasStub.inflate();
    initFooter(footerStub);
    this.wrapAdapter = wrapAdapter;
  }

  private void initFooter(View footer) {
    footer.findViewById(R.id.txt_delete_account).setVisibility(View.VISIBLE);
    Button button = (Button) footer.findViewById(R.id.btn_footer);
    button.setText(R.string.settings_account_delete_button_label);
    button.setOnClickListener(this);
  }

  @Override public void onResume() {
    super.onResume();
    // The queue listener stays registered from onViewCreated() to onDestroyView(). If our
    // request is still queued, the progress dialog is shown again here.
    if (isOngoing()) {
      dialog.show();
    }
    keyboardDetector.attachToView(fragment.getView(), this);
  }

  @Override public void onPause() {
    super.onPause();
    keyboardDetector.detachFromView();
  }

  @Override public void onDestroyView() {
    App.queue.unregisterListener(this);
    if(bus != null) {
      bus.unregister(this);
      bus = null;
    }
  }

  @Override public void onCreateOptionsMenu(Fragment fragment, Toolbar toolbar) {
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The save item is consumed here, and every other item is passed on by returning false.
    if (item.getItemId() == R.id.menu_item_save) {
      saveCredentials();
      Tools.hideKeyboard(fragment.getView());
      return true;
    }
    return false;
  }

  @Override public void onClick(View v) {
    // Only the footer button has this listener, so any click opens the delete-account dialog.
    SettingsDeleteAccountFragment deleteFragment = new SettingsDeleteAccountFragment();
    deleteFragment.show(fragment.getFragmentManager(), "SettingsDeleteAccountFragment.TAG");
  }

  @Subscribe public void onDataChanged(OnTextChanged event) {
    // Copies the current password text into the confirm row's password field before the save state
    // is re-evaluated.
    list.get(PASSWORD_CONFIRM_POSITION).password = list.get(PASSWORD_POSITION).text;
    SaveSettingsDecorator saveSettingsDecorator = ((DecoratedFragment) fragment).decorators().getFirstDecoratorOfType(SaveSettingsDecorator.class);
    saveSettingsDecorator.setEnabled(shouldButtonSaveBeEnabled());
  }

  /**
   * A null field counts as empty. The page is valid when the email is empty or valid and the
   * password is empty or matches its confirmation with at least 6 characters, because && binds
   * tighter than ||. Save is enabled only if it is valid and something changed. For example,
   * "secret1" twice gives true, "abc" twice gives false, and an unchanged email with empty
   * passwords gives false.
   */
  private boolean shouldButtonSaveBeEnabled() {
    boolean isEnabled = false;

    String password = "";
    if (list.get(PASSWORD_POSITION).text != null) {
      password = list.get(PASSWORD_POSITION).text;
    }
    String passwordConfirm = "";
    if (list.get(PASSWORD_CONFIRM_POSITION).text != null) {
      passwordConfirm = list.get(PASSWORD_CONFIRM_POSITION).text;
    }
    String email = "";
    if (list.get(EMAIL_POSITION).text != null) {
      email = list.get(EMAIL_POSITION).text;
    }

    boolean isEmailFine = false;
    if (TextUtils.isEmpty(email) || SettingsEmailEditTextHolder.isValidEmail(email)) {
      isEmailFine = true;
    }

    boolean isPasswordFine = false;
    if (TextUtils.isEmpty(password) || TextUtils.equals(password, passwordConfirm) && password.length() >= 6) {
      isPasswordFine = true;
    }

    if (isPasswordFine && isEmailFine) {
      // A password counts as changed only if it is non-empty, matches its confirmation and has at
      // least 6 characters.
      boolean isPasswordChanged = TextUtils.equals(password, passwordConfirm) && !TextUtils.isEmpty(password) && password.length() >= 6;

      boolean isEmailChanged = false;
      // An email counts as changed only if it is valid and differs from the account's stored
      // email.
      if (!TextUtils.isEmpty(email) && SettingsEmailEditTextHolder.isValidEmail(email) && !email.equals(App.the().account().email)) {
        isEmailChanged = true;
      }
      if (isPasswordChanged || isEmailChanged) {
        isEnabled = true;
      }
    }
    return isEnabled;
  }

  private void saveCredentials() {

    String password = list.get(PASSWORD_POSITION).text;
    String passwordConfirmed = list.get(PASSWORD_CONFIRM_POSITION).text;
    String email = list.get(EMAIL_POSITION).text;

    // The builder is created before validation, so an early return below just drops it.
    RequestBuilder rb = ObviTro.path("/v2/users/me").with(App.the().account()).metaTag(META_TAG).post();

    // Equality is checked first. After it passes, password and confirmation are the same, so
    // checking the length of the confirmation also checks the password.
    if (!TextUtils.equals(password, passwordConfirmed)) {
      Advice.AcidCat().says(R.string.EditProfile_dialog_password_incorrect_message);
      return;
    }

    if (!TextUtils.isEmpty(passwordConfirmed) && passwordConfirmed.length() >= 6) {
      rb.param("password", password);
    } else if (!TextUtils.isEmpty(passwordConfirmed) && passwordConfirmed.length() < 6) {
      Advice.AcidCat().says(R.string.SignupEmailForm_dialog_password_length_message);
      return;
    }

    // A non-empty email is sent, as "username", and must pass validation here.
    if (SettingsEmailEditTextHolder.isValidEmail(email)) {
      rb.param("username", email);
    } else if (!TextUtils.isEmpty(email)) {
      Advice.AcidCat().says(R.string.SignupEmailForm_dialog_email_invalid_message);
      return;
    }

    // The result arrives later through onStatusUpdate, which handles the progress dialog and the
    // response.
    App.queue.add(rb.raw());
    Tools.hideKeyboard(fragment.getView());
  }

  @Override public void onStatusUpdate(Request request, int status, Object data) {
    // Requests from other pages share this queue, so only requests carrying META_TAG are handled.
    if (request instanceof MjolnirRequest && META_TAG.equals(((MjolnirRequest) request).getRequestBuilder().metaTag())) {
      switch (status) {
        case -1:
        case 0:
          // Statuses -1 and 0 show the progress dialog.
          dialog.show();
          break;
        case 1:
        case 3:
          // Statuses 1 and 3 close the dialog and report the data as an error when it is present.
          dialog.dismiss();
          if (data != null) {
            Advice.AcidCat().throwsUp((Throwable) data);
          }
          break;
        case 2:
          dialog.dismiss();
          try {
            // For status 2, the data is parsed as a JSON string and merged into the current
            // account, which is saved before the activity closes. A parse or cast failure is
            // reported instead.
            JSONObject response = new JSONObject((String) data);
            App.the().setCurrentUser(Account.fromAPI(response, App.the().account()));
            App.the().account().save();
            fragment.getActivity().finish();
          } catch (Exception e) {
            Advice.AcidCat().throwsUp(e);
          }
          break;
        default:
          break;
      }
    }
  }


  private boolean isOngoing() {
    // Returns true if any ongoing request carries this page's tag. onResume uses it to show the
    // dialog again.
    Vector<Request> ongoing = App.queue.ongoing();
    for (Request r : ongoing) {
      if (r instanceof MjolnirRequest && META_TAG.equals(((MjolnirRequest) r).getRequestBuilder().metaTag())) {
        return true;
      }
    }
    return false;
  }

  @Override public String getPageName() {
    return "email and password";
  }

  @Override public void onKeyboardShow(int height) {
    // The footer stays hidden while the keyboard is visible.
    footerStub.setVisibility(View.GONE);
  }

  @Override public void onKeyboardHide(int height) {
    footerStub.setVisibility(View.VISIBLE);
  }

}
