package com.obvitro.ui.decorator.blueprint;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obvitro.mortar.MortarActivity;

import mortar.ViewPresenter;

/**
 * Presents one screen: the view it is given and the navigation bundle (arguments) the screen was
 * opened with. It lives in the screen's Mortar scope under {@link #PRESENTER_SERVICE}.
 */
public abstract class BasePresenter extends ViewPresenter<View> {

    public static final String PRESENTER_SERVICE = "com.obvitro.ui.decorator.blueprint.PRESENTER_SERVICE";

    /**
     * Leaves the screen the way its toolbar's arrow does.
     */
    public interface TheArrow {
        public void onArrow(View view);
    }

    private final Bundle arguments;

    public BasePresenter(Bundle arguments) {
        this.arguments = arguments == null ? new Bundle() : arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    /**
     * The screen's view, or null while it has none.
     */
    public View view() {
        return hasView() ? getView() : null;
    }

    /**
     * The activity showing the screen, or null while it has no view.
     */
    public Activity activity() {
        View view = view();
        return view == null ? null : MortarActivity.findActivity(view.getContext());
    }
}
