/*
 * Forwards each fragment lifecycle callback, toolbar menu click, back or up press and activity
 * result to a Decorators collection. decorators() builds that collection lazily from the fragment.
 * It adds page tracking unless a ViewPagerFragment does the tracking, and adds a default title
 * decorator where one is needed. onDestroy tears the collection down and marks the fragment, so
 * any later call gets an empty collection instead of a rebuilt one.
 */
package com.cybetor.obvitro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.fragment.decorator.Decorators;
import com.cybetor.obvitro.fragment.decorator.DefaultTitleDecorator;
import com.cybetor.obvitro.fragment.decorator.TrackPageDecorator;
import com.cybetor.obvitro.fragment.decorator.UpIsUpDecorator;
import com.cybetor.obvitro.navi.DeviceNavigation;
import com.cybetor.obvitro.utils.Log;

/**
 * Handles common decorations of fragments like for example Toolbar decoration.
 * <p/>
 * The intended way to decorate your fragments in the framework of AbstractVisibilityHandleFragment,
 * DecoratedFragment and all its derivative is to subclass the fragment and than
 * add swappable decorators via the {@link #decorators()} method.
 */
public class DecoratedFragment extends AbstractVisibilityHandleFragment
    implements Toolbar.OnMenuItemClickListener, DeviceNavigation {

    /**
     * Built on first use by decorators() and reset to null in onDestroy.
     */
    private Decorators _decorators;

    /**
     * Set in onDestroy. Once it is true, decorators() can only build an empty collection.
     */
    public boolean iShouldNotExist;

    /**
     * Never returns null. Once the fragment has been destroyed
     * an empty {@link Decorators} object is returned.
     */
    public Decorators decorators() {
        // after destroy the frag is marked as dead and only gets empty decorators
        if (_decorators == null) {
            if (iShouldNotExist) {
                _decorators = Decorators.empty();
            } else {
                _decorators = Decorators.create(this);

                android.support.v4.app.Fragment parent = getParentFragment();
                // True only for a page whose parent is a ViewPagerFragment with argument type 31.
                // Such a page, like any ViewPagerFragment itself, gets no TrackPageDecorator.
                boolean isChild = parent != null &&
                    // let the ViewPagerFragment do the tracking
                    parent instanceof ViewPagerFragment &&
                    // for these default children
                    parent.getArguments().getInt("NavIntent.key.type") == 31;

                boolean isViewPagerFragment = this instanceof ViewPagerFragment;

                if (!isChild && !isViewPagerFragment) {
                    _decorators.add(new TrackPageDecorator());
                }

                // The default title is added only when some decorator is a TitleDecorator and none
                // is a TitleInstigator.
                if (_decorators.hasType(Decorator.TitleDecorator.class) && !_decorators.hasType(Decorator.TitleInstigator.class)) {
                    // default title decorator will keep the title static as it was configured in the bundle
                    _decorators.add(new DefaultTitleDecorator());
                }
            }
        }

        return _decorators;
    }

    /**
     * True when the fragment sits directly in the activity's R.id.content container.
     */
    public boolean isTopLevelFragment() {
        return getId() == R.id.content;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first use this call also builds the collection, after the fragment's own onCreate has
        // run.
        decorators().onCreate(this, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        decorators().onViewCreated(view, savedInstanceState);

        // set up the toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The listener is told whether UpIsUpDecorator is present; the back icon is set either
            // way.
            toolbar.setNavigationOnClickListener(new BaseActivity.UpPressedListener(decorators().hasType(UpIsUpDecorator.class)));
            toolbar.setNavigationIcon(R.drawable.actionbar_back);
        }

        // The menu is wired only when the layout has a toolbar. Otherwise a MenuDecorator just
        // logs a warning.
        if (decorators().hasType(Decorator.MenuDecorator.class)) {
            if (toolbar != null) {
                decorators().onCreateOptionsMenu(this, toolbar);
                toolbar.setOnMenuItemClickListener(this);

            } else {
                Log.w(this, "Why add a MenuDecorator if you're not inflating the toolbar?");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        decorators().onStart();
    }

    @Override
    public void onStop() {
        // Decorators stop before the fragment does, the reverse of the start order.
        decorators().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The order matters: notify, clear, mark dead, then drop the reference. That way any later
        // decorators() call returns Decorators.empty() rather than rebuilding the full set.
        decorators().onDestroy();
        decorators().clear();
        iShouldNotExist = true;
        _decorators = null;
        super.onDestroy();

        App.the().mustDie(this);
    }

    @Override
    public void onDestroyView() {
        // onDestroyView runs before onDestroy, so the real decorators are still present here.
        decorators().onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        decorators().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        decorators().onResume();
    }

    @Override
    public boolean onUpNavigationPressed() {
        // The result says whether a decorator handled the press.
        return decorators().onUpNavigationPressed();
    }

    @Override
    public boolean onBackPressed() {
        return decorators().onBackPressed();
    }

    @Override
    protected void onBecomeVisible() {
        decorators().onBecomeVisible();
    }

    @Override
    protected void onBecomeInvisible() {
        decorators().onBecomeInvisible();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        decorators().onSaveInstanceState(outState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only wired up when a MenuDecorator and a toolbar exist.
        return decorators().onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        decorators().onActivityResult(requestCode, resultCode, data);
    }

}
