/*
 * Fades the toolbar's back and share icons as the app bar collapses. At inflation the view is made
 * white, and on API 21 and up the status bar is made transparent. onTakeView captures both icon
 * drawables and then registers for offset callbacks; onOffsetChanged retints them, and onDropView
 * unregisters before releasing them.
 */
package com.obvitro.ui.decorator;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.Toolbar;
import android.support.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;

import com.cybetor.obvitro.R;
import com.obvitro.filters.GeometryUtils;
import com.obvitro.mortar.MortarActivity;
import android.support.design.widget.AppBarLayout;

public class MissionHeaderFaderDecorator extends BindableDeco implements AppBarLayout.OnOffsetChangedListener {

    @BindView(R.id.appbar) AppBarLayout appBarLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;

    VectorDrawableCompat back, share;

    @Override public void onViewInflated(View view) {
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= 21) {
            MortarActivity.findActivity(view.getContext())
                .getWindow()
                .setStatusBarColor(Color.TRANSPARENT);
        }
        view.setBackgroundColor(Color.WHITE);
    }

    @Override public void onTakeView(View view, Bundle savedViewState) {
        super.onTakeView(view, savedViewState);

        // Each icon is cast to VectorDrawableCompat and tinted with SRC_IN, so the tint color
        // replaces the icon's pixels but keeps their alpha; both are captured before the listener
        // is added, so onOffsetChanged finds them set.
        share = (VectorDrawableCompat) toolbar.getMenu().getItem(0).getIcon();
        share.setTintMode(PorterDuff.Mode.SRC_IN);

        back = (VectorDrawableCompat) toolbar.getNavigationIcon();
        back.setTintMode(PorterDuff.Mode.SRC_IN);

        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override public void onDropView(View view) {
        // Unregistering before nulling the drawables keeps any offset callback from running
        // against null icons.
        appBarLayout.removeOnOffsetChangedListener(this);
        share = null;
        back = null;
        super.onDropView(view);
    }

    @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        try {
            // fade the toolbar icons from white to black as the header collapses
            float max = Math.abs(appBarLayout.getTotalScrollRange());
            // v runs from 1 when expanded to 0 when fully collapsed: with a scroll range of 300
            // and an offset of -150, v is 0.5, 0xff * 0.5 = 127.5, the int cast gives 127 and the
            // tint becomes argb(255,127,127,127).
            float v = 1f - Math.abs(verticalOffset) / max;
            int color = (int) GeometryUtils.clamp( 0xff * v, 0, 0xff);
            color = Color.argb(0xff, color, color, color);
            share.setTint(color);
            back.setTint(color);
            // Each toolbar child is invalidated by its index so it redraws with the new tint; any
            // Throwable from these lookups or casts is caught and ignored.
            toolbar.getChildAt(0/*ImageButton (navigation)*/).invalidate();
            ((ViewGroup)toolbar.getChildAt(1/*Title*/)).getChildAt(0/*TextView*/).invalidate();
            toolbar.getChildAt(2/*ActionMenuView*/).invalidate();
        }catch(Throwable t) {}
    }
}
