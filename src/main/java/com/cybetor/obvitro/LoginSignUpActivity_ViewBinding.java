/*
 * Copies four views from the inflated layout into the activity's fields when the binding is
 * constructed, and sets them back to null in unbind. The binding holds the activity until unbind,
 * and a second unbind finds a null target and throws.
 */
package com.cybetor.obvitro;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoginSignUpActivity_ViewBinding implements Unbinder {
    private LoginSignUpActivity target;

    public LoginSignUpActivity_ViewBinding(final LoginSignUpActivity target, View source) {
        // The binding keeps this reference only until unbind, which also uses it to detect a
        // repeated unbind.
        this.target = target;

        View view;

        // findRequiredView throws if the id is absent, so each of these views must exist in the
        // layout.
        view = Utils.findRequiredView(source, R.id.tab, "field 'tabLayout'");
        // castView throws when the view found under that id is not of the field's type, so the
        // layout must use a TabLayout there.
        target.tabLayout = Utils.castView(view, R.id.tab, "field 'tabLayout'", TabLayout.class);

        view = Utils.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
        target.viewPager = Utils.castView(view, R.id.view_pager, "field 'viewPager'", ViewPager.class);

        view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);

        view = Utils.findRequiredView(source, R.id.progress_spinner, "field 'progress'");
        target.progress = Utils.castView(view, R.id.progress_spinner, "field 'progress'", ProgressBar.class);
    }

    @Override public void unbind() {
        LoginSignUpActivity target = this.target;
        // A null target means unbind already ran for this binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Clearing the fields drops the activity's references to its views after unbinding.

        target.tabLayout = null;
        target.viewPager = null;
        target.toolbar = null;
        target.progress = null;
    }
}
