/*
 * Binds the Google and email views of AuthTaskDecorator, and connects each of Google, email and
 * Facebook to its tap handler through listeners that debounce clicks. unbind clears the two fields
 * and all three listeners, and works only once.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class AuthTaskDecorator_ViewBinding implements Unbinder {

    private AuthTaskDecorator target;
    private View googleView;
    private View emailView;
    private View facebookView;

    @UiThread
    public AuthTaskDecorator_ViewBinding(AuthTaskDecorator target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.google, "field 'google' and method 'onTapGoogle'");
        // The view found for the listener is also cast into the field, so the button must really
        // be a Button.
        target.google = Utils.castView(view, R.id.google, "field 'google'", Button.class);
        googleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTapGoogle(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.email, "field 'email' and method 'onTapEmail'");
        target.email = view;
        emailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTapEmail(p0);
            }
        });
        // Facebook is looked up only for its click handler. AuthTaskDecorator has no field for it.
        view = Utils.findRequiredView(source, R.id.facebook, "method 'onTapFacebook'");
        facebookView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTapFacebook(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AuthTaskDecorator target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.google = null;
        target.email = null;

        // Each listener is removed through the kept view, because facebook has no field that could
        // reach it.
        googleView.setOnClickListener(null);
        googleView = null;
        emailView.setOnClickListener(null);
        emailView = null;
        facebookView.setOnClickListener(null);
        facebookView = null;
    }
}
