/*
 * Binds the views of AuthLayoutDecorator by ID, and connects the show-more-options view to
 * onTapShowMoreOptions through a listener that debounces clicks. unbind clears the fields and the
 * listener, and works only once per binding.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class AuthLayoutDecorator_ViewBinding implements Unbinder {

    private AuthLayoutDecorator target;
    private View showMoreOptionsView;

    @UiThread
    public AuthLayoutDecorator_ViewBinding(AuthLayoutDecorator target, View source) {
        this.target = target;
        // Each findRequired lookup fails with the quoted description if the ID is missing or has
        // the wrong type, so the layout must contain all ten views.
        target.authContent = Utils.findRequiredViewAsType(source, R.id.auth_content, "field 'authContent'", LinearLayout.class);
        target.legal = Utils.findRequiredViewAsType(source, R.id.auth_legal, "field 'legal'", TextView.class);
        target.google = Utils.findRequiredViewAsType(source, R.id.google, "field 'google'", Button.class);
        target.facebook = Utils.findRequiredViewAsType(source, R.id.facebook, "field 'facebook'", Button.class);
        target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", Button.class);
        target.joinText = Utils.findRequiredViewAsType(source, R.id.join_text, "field 'joinText'", TextView.class);
        target.progressOverlay = Utils.findRequiredView(source, R.id.progress_overlay, "field 'progressOverlay'");
        View view;
        // A single lookup serves both the field and the click handler. Its description therefore
        // names both, for error messages.
        view = Utils.findRequiredView(source, R.id.show_more_options, "field 'showMoreOptions' and method 'onTapShowMoreOptions'");
        target.showMoreOptions = Utils.castView(view, R.id.show_more_options, "field 'showMoreOptions'", TextView.class);
        // The view is kept separately so unbind can remove the listener after the target's field
        // has been set to null.
        showMoreOptionsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTapShowMoreOptions(p0);
            }
        });
        target.obvitroLogo = Utils.findRequiredView(source, R.id.obvitro_logo, "field 'obvitroLogo'");
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", Space.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AuthLayoutDecorator target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.authContent = null;
        target.legal = null;
        target.google = null;
        target.facebook = null;
        target.email = null;
        target.joinText = null;
        target.progressOverlay = null;
        target.showMoreOptions = null;
        target.obvitroLogo = null;
        target.emptyView = null;

        // Removing the listener stops taps after unbind from reaching a decorator whose views are
        // now null.
        showMoreOptionsView.setOnClickListener(null);
        showMoreOptionsView = null;
    }
}
