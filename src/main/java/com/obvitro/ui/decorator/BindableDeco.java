package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A {@link Deco} whose ButterKnife fields are bound to the screen's view while it has one.
 */
public class BindableDeco extends Deco {

    private Unbinder unbinder;

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        super.onTakeView(view, savedViewState);
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this, view);
        }
    }

    @Override
    public void onDropView(View view) {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDropView(view);
    }
}
