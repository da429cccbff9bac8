/*
 * Fades the bound content view as a pager scrolls toward or away from this decorator's page. The
 * page index is read from the decorated arguments on scope entry, and each bus scroll event sets
 * the alpha from how far the scroll position is from that index.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import butterknife.BindView;

import com.cybetor.obvitro.R;
import com.obvitro.ui.util.BusOnPageChangeListener;
import com.squareup.otto.Subscribe;

import mortar.MortarScope;

public class FaderDecorator extends BindableDeco {
    @BindView(R.id.onboarding_content)
    View content;

    int currentIndex = -1;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        currentIndex = getDecorated().getArguments().getInt("OnboardingPagesDecorator.pageIndex", -1);
    }

    @Subscribe
    public void onScroll(BusOnPageChangeListener.OnPageScrolledEvent event) {
        // An index of -1 means no page index argument was found, so scroll events are ignored.
        if (currentIndex == -1) return;

        // Alpha falls to zero at half a page away, e.g. position 1, offset 0.25 and index 1 give a
        // distance of 0.25 and an alpha of 0.5.
        float alpha = 1 - Math.abs(event.position + event.positionOffset - currentIndex) * 2;
        if (alpha < 0) alpha = 0;

        try {
            content.setAlpha(alpha);
        } catch (Exception e) {

        }
    }
}
