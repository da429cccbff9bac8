/*
 * Binds a FragSignup's view fields from its inflated layout and routes clicks on six of those
 * views to its single onClick. The constructor runs once per binding, after which the fragment
 * reads the fields; unbind nulls every field and the target, and a second unbind throws.
 */
package com.cybetor.obvitro.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

/**
 * Binds each view id to its field in FragSignup. Every lookup goes through findRequiredView, so
 * each id must exist in the inflated layout, btnGPlus included, even though it may be hidden
 * later.
 */
public class FragSignup_ViewBinding implements Unbinder {
  /**
   * Holds the fragment between construction and unbind; unbind's null check relies on it.
   */
  private FragSignup target;

  /**
   * Each lookup passes a description naming the field and, where there is one, the method; it goes
   * into the failure message when the id is missing or the view has another type.
   */
  public FragSignup_ViewBinding(final FragSignup target, View source) {
    this.target = target;
    View view;
    // txtUserUrl is a TextView, so castView accepts any TextView subclass there.
    view = Utils.findRequiredView(source, R.id.txtUserUrl, "field 'txtUserUrl'");
    target.txtUserUrl = Utils.castView(view, R.id.txtUserUrl, "field 'txtUserUrl'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txtEmail, "field 'txtEmail'");
    // txtEmail must be an AutoCompleteTextView, not just an EditText, or castView fails.
    target.txtEmail = Utils.castView(view, R.id.txtEmail, "field 'txtEmail'", AutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.txtPassword, "field 'txtPassword'");
    target.txtPassword = Utils.castView(view, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.txtName, "field 'txtName'");
    target.txtName = Utils.castView(view, R.id.txtName, "field 'txtName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.txtUsername, "field 'txtUsername'");
    target.txtUsername = Utils.castView(view, R.id.txtUsername, "field 'txtUsername'", EditText.class);
    // The same found view serves both the field and the listener below, so one lookup covers both.
    view = Utils.findRequiredView(source, R.id.img, "field 'img' and method 'onClick'");
    target.img = Utils.castView(view, R.id.img, "field 'img'", ImageView.class);
    // Clicks pass through DebouncingOnClickListener before reaching FragSignup.onClick. A rapid
    // second click can be dropped there.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // Every clickable view calls the same onClick with itself as argument, so onClick tells
          // img, btnGPlus, btnFacebook, btnSignup, emailClear and txtForgotPassword apart by the
          // view.
          target.onClick(p0);
        }
      });
    // btnGPlus is bound and given a listener even though onCreateView may hide it and set the
    // field to null afterwards.
    view = Utils.findRequiredView(source, R.id.btnGPlus, "field 'btnGPlus' and method 'onClick'");
    target.btnGPlus = Utils.castView(view, R.id.btnGPlus, "field 'btnGPlus'", Button.class);
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // btnFacebook and btnSignup are bound the same way as img: field first, then a debounced
    // listener on the same view.
    view = Utils.findRequiredView(source, R.id.btnFacebook, "field 'btnFacebook' and method 'onClick'");
    target.btnFacebook = Utils.castView(view, R.id.btnFacebook, "field 'btnFacebook'", Button.class);
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.btnSignup, "field 'btnSignup' and method 'onClick'");
    target.btnSignup = Utils.castView(view, R.id.btnSignup, "field 'btnSignup'", Button.class);
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = Utils.castView(view, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    // Field names need not match ids: onboarding_ll fills contentLayout, onboarding_ll_1 fills
    // fbPlusBtnsLayout and onboarding_ll_2 fills onboardingLl2.
    view = Utils.findRequiredView(source, R.id.onboarding_ll, "field 'contentLayout'");
    target.contentLayout = Utils.castView(view, R.id.onboarding_ll, "field 'contentLayout'", LinearLayout.class);
    // fbPlusBtnsLayout is cast only to ViewGroup, so any container type passes here.
    view = Utils.findRequiredView(source, R.id.onboarding_ll_1, "field 'fbPlusBtnsLayout'");
    target.fbPlusBtnsLayout = Utils.castView(view, R.id.onboarding_ll_1, "field 'fbPlusBtnsLayout'", ViewGroup.class);
    // emailClear is both stored and made clickable, like img.
    view = Utils.findRequiredView(source, R.id.onboarding_email_clear, "field 'emailClear' and method 'onClick'");
    target.emailClear = Utils.castView(view, R.id.onboarding_email_clear, "field 'emailClear'", ImageView.class);
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // txtForgotPassword is a TextView that also gets a debounced listener.
    view = Utils.findRequiredView(source, R.id.txtForgotPassword, "field 'txtForgotPassword' and method 'onClick'");
    target.txtForgotPassword = Utils.castView(view, R.id.txtForgotPassword, "field 'txtForgotPassword'", TextView.class);
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The first missing id throws and stops binding, so fields looked up before it stay set and
    // those after it stay unset.
    view = Utils.findRequiredView(source, R.id.onboarding_ll_2, "field 'onboardingLl2'");
    target.onboardingLl2 = Utils.castView(view, R.id.onboarding_ll_2, "field 'onboardingLl2'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.txtOr_line_1, "field 'txtOr_line1'");
    // The separator lines are stored as plain Views without a cast.
    target.txtOr_line1 = view;
    view = Utils.findRequiredView(source, R.id.txtOr_line_2, "field 'txtOr_line2'");
    target.txtOr_line2 = view;
    // txtOr_container is cast to LinearLayout while the two txtOr lines above are not.
    view = Utils.findRequiredView(source, R.id.txtOr_container, "field 'txtOr_container'");
    target.txtOr_container = Utils.castView(view, R.id.txtOr_container, "field 'txtOr_container'", LinearLayout.class);
  }

  @Override public void unbind() {
    FragSignup target = this.target;
    // A second unbind finds this.target null and throws rather than touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Every field is reset to null, including btnGPlus. After unbind, the fragment's null checks
    // and catch blocks handle these fields.
    target.txtUserUrl = null;
    target.txtEmail = null;
    target.txtPassword = null;
    target.txtName = null;
    target.txtUsername = null;
    target.img = null;
    target.btnGPlus = null;
    target.btnFacebook = null;
    target.btnSignup = null;
    target.scrollView = null;
    target.contentLayout = null;
    target.fbPlusBtnsLayout = null;
    target.emailClear = null;
    target.txtForgotPassword = null;
    target.onboardingLl2 = null;
    target.txtOr_line1 = null;
    target.txtOr_line2 = null;
    target.txtOr_container = null;
  }
}
