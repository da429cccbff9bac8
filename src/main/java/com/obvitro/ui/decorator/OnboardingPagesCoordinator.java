/*
 * Links the onboarding pager to a page indicator and to the event bus once the view is taken. The
 * adapter comes from the first PagerInstigator decorator, and a CirclePageIndicatorDrawable sized
 * to its page count becomes the indicator's background. That drawable and a
 * BusOnPageChangeListener are registered on the pager, and onDropView removes both. A GetStarted
 * bus event moves the ViewPagerDecorator to the "feed/follow" page.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import android.support.v4.view.PagerAdapter;

import butterknife.BindView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.CirclePageIndicatorDrawable;
import com.obvitro.ui.util.BusOnPageChangeListener;
import com.obvitro.ui.view.BetterViewPager;
import com.squareup.otto.Subscribe;

public class OnboardingPagesCoordinator extends BindableDeco {

    @BindView(R.id.indicator)
    View indicator;
    @BindView(R.id.pager)
    BetterViewPager pager;

    CirclePageIndicatorDrawable cpi;
    BusOnPageChangeListener busOnPageChangeListener;

    @Override
    public void onTakeView(View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        // Requires a PagerInstigator decorator to be attached, since its adapter is used right
        // away.
        Deco.PagerInstigator pagers = ((Deco.PagerInstigator)getDecorators().getFirstDecoratorOfType(Deco.PagerInstigator.class));
        PagerAdapter adapter = pagers.getPagerAdapter();

        // connect indicator with pager
        cpi = new CirclePageIndicatorDrawable(view.getContext(),
                7, 8, adapter.getCount(), R.color.colorTextPrimary, R.color.colorButtonTransparent_active, false);
        // The same drawable serves as background and as a page-change listener on the pager.
        indicator.setBackgroundDrawable(cpi);
        pager.addOnPageChangeListener(cpi);

        // on page changed listener
        pager.addOnPageChangeListener(busOnPageChangeListener = new BusOnPageChangeListener(bus));
    }

    @Override
    public void onDropView(View view) {
        // The pager may already be unbound, so the listeners are removed only when it is still
        // set.
        if(pager != null){
            pager.removeOnPageChangeListener(cpi);
            pager.removeOnPageChangeListener(busOnPageChangeListener);
        }
        cpi = null;

        super.onDropView(view);
    }

    @Subscribe
    public void onGetStartedTapped(OnboardingWelcomeDecorator.GetStarted event){
        ViewPagerDecorator decorator = (ViewPagerDecorator) getDecorators().getFirstDecoratorOfType(ViewPagerDecorator.class);
        decorator.setCurrentSelected("feed/follow", true);
    }
}
