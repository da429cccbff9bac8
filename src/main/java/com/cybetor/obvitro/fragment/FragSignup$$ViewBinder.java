package com.cybetor.obvitro.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybetor.obvitro.R;

/**
 * Binds each view id to its field in FragSignup. Every lookup goes through findRequiredView, so
 * each id must exist in the inflated layout, btnGPlus included, even though it may be hidden
 * later.
 */
public class FragSignup$$ViewBinder<T extends FragSignup> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtUserUrl, "field 'txtUserUrl'");
    target.txtUserUrl = finder.castView(view, R.id.txtUserUrl, "field 'txtUserUrl'");
    view = finder.findRequiredView(source, R.id.txtEmail, "field 'txtEmail'");
    target.txtEmail = finder.castView(view, R.id.txtEmail, "field 'txtEmail'");
    view = finder.findRequiredView(source, R.id.txtPassword, "field 'txtPassword'");
    target.txtPassword = finder.castView(view, R.id.txtPassword, "field 'txtPassword'");
    view = finder.findRequiredView(source, R.id.txtName, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.txtName, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.txtUsername, "field 'txtUsername'");
    target.txtUsername = finder.castView(view, R.id.txtUsername, "field 'txtUsername'");
    view = finder.findRequiredView(source, R.id.img, "field 'img' and method 'onClick'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    // Clicks pass through DebouncingOnClickListener before reaching FragSignup.onClick. A rapid
    // second click can be dropped there.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // btnGPlus is bound and given a listener even though onCreateView may hide it and set the
    // field to null afterwards.
    view = finder.findRequiredView(source, R.id.btnGPlus, "field 'btnGPlus' and method 'onClick'");
    target.btnGPlus = finder.castView(view, R.id.btnGPlus, "field 'btnGPlus'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btnFacebook, "field 'btnFacebook' and method 'onClick'");
    target.btnFacebook = finder.castView(view, R.id.btnFacebook, "field 'btnFacebook'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btnSignup, "field 'btnSignup' and method 'onClick'");
    target.btnSignup = finder.castView(view, R.id.btnSignup, "field 'btnSignup'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.onboarding_ll, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.onboarding_ll, "field 'contentLayout'");
    view = finder.findRequiredView(source, R.id.onboarding_ll_1, "field 'fbPlusBtnsLayout'");
    target.fbPlusBtnsLayout = finder.castView(view, R.id.onboarding_ll_1, "field 'fbPlusBtnsLayout'");
    view = finder.findRequiredView(source, R.id.onboarding_email_clear, "field 'emailClear' and method 'onClick'");
    target.emailClear = finder.castView(view, R.id.onboarding_email_clear, "field 'emailClear'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txtForgotPassword, "field 'txtForgotPassword' and method 'onClick'");
    target.txtForgotPassword = finder.castView(view, R.id.txtForgotPassword, "field 'txtForgotPassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.onboarding_ll_2, "field 'onboardingLl2'");
    target.onboardingLl2 = finder.castView(view, R.id.onboarding_ll_2, "field 'onboardingLl2'");
    view = finder.findRequiredView(source, R.id.txtOr_line_1, "field 'txtOr_line1'");
    // The separator lines are stored as plain Views without a cast.
    target.txtOr_line1 = view;
    view = finder.findRequiredView(source, R.id.txtOr_line_2, "field 'txtOr_line2'");
    target.txtOr_line2 = view;
    view = finder.findRequiredView(source, R.id.txtOr_container, "field 'txtOr_container'");
    target.txtOr_container = finder.castView(view, R.id.txtOr_container, "field 'txtOr_container'");
  }

  @Override public void unbind(T target) {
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
