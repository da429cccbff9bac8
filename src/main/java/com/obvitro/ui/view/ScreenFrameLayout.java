package com.obvitro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obvitro.ui.decorator.blueprint.BasePresenter;

/**
 * The view of a routed screen. Made with the context of the screen's Mortar scope, it is given to
 * the presenter of that scope while it is attached to a window.
 */
public class ScreenFrameLayout extends FrameLayout {

    public ScreenFrameLayout(Context context) {
        super(context);
    }

    public ScreenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** the presenter that took this view; kept, as the scope may be gone when a leaving view detaches */
    private BasePresenter presenter;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter = (BasePresenter) getContext().getSystemService(BasePresenter.PRESENTER_SERVICE);
        if (presenter != null) presenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (presenter != null) presenter.dropView(this);
        presenter = null;
        super.onDetachedFromWindow();
    }
}
