/*
 * Connects the seller form's views to a SellerDetailsDecorator: each view is looked up in the
 * source view and stored on the decorator, and each listener forwards to one decorator method. The
 * views and text watchers are also kept here, because unbind clears the decorator's fields first
 * and still needs them to take every listener off. A constructor call and unbind work as a pair,
 * and unbinding twice throws.
 */
package com.obvitro.ui.decorator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the seller form of a SellerDetailsDecorator and routes its editor actions, clicks, text
 * changes and the parental checkbox to the decorator. Every view is required. unbind removes the
 * listeners again, so a later bind to the same views does not add a second text watcher.
 */
public class SellerDetailsDecorator_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the check on it is what makes a second unbind throw.
   */
  private SellerDetailsDecorator target;

  /**
   * Private copies of the views that carry listeners, kept apart from the decorator's fields so
   * that unbind can still reach them after those fields are nulled.
   */
  private TextView firstName, lastName, streetAddress, city, state, zip, country, email;
  /**
   * Each watcher is kept because removeTextChangedListener needs the same instance that was added.
   */
  private TextWatcher firstNameWatcher, lastNameWatcher, streetAddressWatcher, zipWatcher, cityWatcher, emailWatcher, countryWatcher;
  private View btnNotNow, btnConnect, checkboxText;
  private CompoundButton checkBox;

  @UiThread
  public SellerDetailsDecorator_ViewBinding(final SellerDetailsDecorator target, View source) {
    this.target = target;

    // Shared by the city and state fields; the decorator's return value decides whether the action
    // is consumed. Only the view is passed on, and the action id and key event are dropped.
    TextView.OnEditorActionListener editorAction = new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(p0);
      }
    };
    // One listener serves the not-now button, the connect button and the checkbox text, so all
    // three reach onClickCheckboxText; the debouncing base drops a click that follows too closely
    // on an earlier one.
    DebouncingOnClickListener checkboxTextClick = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckboxText(p0);
      }
    };

    // The assignment chain stores the view both on the decorator and here; a missing id, or a view
    // that is not an EditText, throws.
    firstName = target.firstNameText = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.et_first_name, "field 'firstNameText' and method 'onFirstNameChanged'", EditText.class);
    firstName.addTextChangedListener(firstNameWatcher = new TextChanged() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onFirstNameChanged();
      }
    });
    lastName = target.lastNameText = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.et_last_name, "field 'lastNameText' and method 'onLastNameChanged'", EditText.class);
    lastName.addTextChangedListener(lastNameWatcher = new TextChanged() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onLastNameChanged();
      }
    });
    streetAddress = target.streetAddressText = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.et_street_address, "field 'streetAddressText' and method 'onStreetAddressChanged'", EditText.class);
    streetAddress.addTextChangedListener(streetAddressWatcher = new TextChanged() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onStreetAddressChanged();
      }
    });
    // City gets both the editor action and a text watcher.
    city = target.cityText = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.et_city, "field 'cityText', method 'onEditorAction', and method 'onCityChanged'", EditText.class);
    city.setOnEditorActionListener(editorAction);
    city.addTextChangedListener(cityWatcher = new TextChanged() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onCityChanged();
      }
    });
    // State reacts only to the editor action; it has no text watcher.
    state = target.stateText = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.et_state, "field 'stateText' and method 'onEditorAction'", EditText.class);
    state.setOnEditorActionListener(editorAction);
    zip = target.zipText = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.et_zip, "field 'zipText' and method 'onZipChanged'", EditText.class);
    zip.addTextChangedListener(zipWatcher = new TextChanged() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onZipChanged();
      }
    });
    // Clicks go to onCountryPopup and text changes go to onCountryChanged, so this one field
    // serves both.
    country = target.countryText = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.et_country, "field 'countryText', method 'onCountryPopup', and method 'onCountryChanged'", EditText.class);
    country.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryPopup(p0);
      }
    });
    country.addTextChangedListener(countryWatcher = new TextChanged() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onCountryChanged();
      }
    });
    email = target.emailText = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.et_email, "field 'emailText' and method 'onEmailChanged'", EditText.class);
    email.addTextChangedListener(emailWatcher = new TextChanged() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onEmailChanged();
      }
    });
    target.emailTil = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.til_email, "field 'emailTil'", TextInputLayout.class);
    // This id comes from the com.obvitro.addon R class, unlike the rest of the form.
    checkBox = target.checkBox = Utils.findRequiredViewAsType(source, com.obvitro.addon.R.id.checkbox, "field 'checkBox' and method 'onCheckedChanged'", CheckBox.class);
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    // Views that carry no listener are only looked up and stored.
    target.progress = Utils.findRequiredView(source, com.cybetor.obvitro.R.id.progress_overlay, "field 'progress'");
    target.focusableView = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.focusable_view, "field 'focusableView'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.parentalStatementError = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.parental_statement_error, "field 'parentalStatementError'", TextView.class);
    // These three serve only as click targets, so no field on the decorator is set for them.
    btnNotNow = Utils.findRequiredView(source, com.cybetor.obvitro.R.id.btnNotNow, "method 'onClickCheckboxText'");
    btnNotNow.setOnClickListener(checkboxTextClick);
    btnConnect = Utils.findRequiredView(source, com.cybetor.obvitro.R.id.btnConnect, "method 'onClickCheckboxText'");
    btnConnect.setOnClickListener(checkboxTextClick);
    checkboxText = Utils.findRequiredView(source, com.cybetor.obvitro.R.id.checkbox_text, "method 'onClickCheckboxText'");
    checkboxText.setOnClickListener(checkboxTextClick);
  }

  @Override
  @CallSuper
  public void unbind() {
    SellerDetailsDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The decorator's fields are cleared first; the listeners come off below through the private
    // copies, which is why those copies were kept.
    target.firstNameText = null;
    target.lastNameText = null;
    target.streetAddressText = null;
    target.cityText = null;
    target.stateText = null;
    target.zipText = null;
    target.countryText = null;
    target.emailText = null;
    target.emailTil = null;
    target.checkBox = null;
    target.progress = null;
    target.focusableView = null;
    target.scrollView = null;
    target.parentalStatementError = null;

    firstName.removeTextChangedListener(firstNameWatcher);
    lastName.removeTextChangedListener(lastNameWatcher);
    streetAddress.removeTextChangedListener(streetAddressWatcher);
    // Passing null clears the single listener a view allows, unlike text watchers, which are
    // removed by instance.
    city.setOnEditorActionListener(null);
    city.removeTextChangedListener(cityWatcher);
    state.setOnEditorActionListener(null);
    zip.removeTextChangedListener(zipWatcher);
    country.setOnClickListener(null);
    country.removeTextChangedListener(countryWatcher);
    email.removeTextChangedListener(emailWatcher);
    checkBox.setOnCheckedChangeListener(null);
    btnNotNow.setOnClickListener(null);
    btnConnect.setOnClickListener(null);
    checkboxText.setOnClickListener(null);
    // Dropping the copies lets the views be collected once the screen is gone.
    firstName = lastName = streetAddress = city = state = zip = country = email = null;
    firstNameWatcher = lastNameWatcher = streetAddressWatcher = zipWatcher = cityWatcher = emailWatcher = countryWatcher = null;
    btnNotNow = btnConnect = checkboxText = checkBox = null;
  }

  /** @OnTextChanged's default callback: only onTextChanged reaches the decorator. */
  private abstract static class TextChanged implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
    }

    @Override
    public void afterTextChanged(Editable p0) {
    }
  }
}
