/*
 * Binds FaderDecorator's content field to the onboarding_content view, and clears that field on
 * unbind. Calling unbind a second time throws.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class FaderDecorator_ViewBinding implements Unbinder {

    private FaderDecorator target;

    @UiThread
    public FaderDecorator_ViewBinding(FaderDecorator target, View source) {
        this.target = target;
        // Fails with the quoted description if the layout has no onboarding_content view.
        target.content = Utils.findRequiredView(source, R.id.onboarding_content, "field 'content'");
    }

    @Override
    @CallSuper
    public void unbind() {
        FaderDecorator target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.content = null;
    }
}
