/*
 * Shows a follow toggle in the toolbar for the object whose id is in the fragment arguments.
 * Subclasses supply the id key, the observable data, the follow state and the action code. Taps
 * post OnTap.MenuItem.UserAction on the bus rather than changing state here. On grid screens with
 * animation enabled, the icon fades in as the collapsing toolbar nears its minimum height and
 * fades out as it expands. The observable data is listened to from onStart to onStop, and each
 * update redraws the icon.
 */
package com.cybetor.obvitro.fragment.decorator.menu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.fragment.decorator.GridDecorator;
import com.obvitro.observable.AbstractObservableData;
import com.squareup.otto.Bus;

public abstract class FollowMenuDecorator extends Decorator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, AppBarLayout.OnOffsetChangedListener, Decorator.MenuDecorator, AbstractObservableData.ObservableDataListener {

    private static final int ANIMATION_DURATION = 600;
    private static final int TRANSPARENT = 0;
    private static final int OPAQUE = 255;

    /**
     * Nullable lets ButterKnife bind layouts that have no app bar; in that case the offset
     * listener is never added and scrolling never fades the icon.
     */
    @Nullable
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    private Unbinder unbinder;

    protected String id;
    protected boolean isGrid;

    private Bus bus;
    private MenuItem followItem;
    // view that ButterKnife binds against in onStart
    private View screenView;

    private ValueAnimator valueAnimator;
    private Drawable cacheFollowIcon;
    /**
     * Starts as hiding, so the first offset change that calls for showing triggers a fade-in.
     */
    boolean isHiding = true;
    boolean isShowing;

    private CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        Bundle arguments = fragment.getArguments();
        // The key comes from the subclass, and id must be set here before getObservableData can
        // resolve its data.
        id = arguments.getString(getIdKey());

        if (bus == null) {
            bus = BusService.get(fragment.getActivity());
        }
        isGrid = GridDecorator.isGrid(fragment.getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        screenView = view;
    }

    @Override
    public void onCreateOptionsMenu(Fragment fragment, Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_follow);

        Menu menu = toolbar.getMenu();
        followItem = menu.findItem(R.id.menu_item_user_follow);

        // Without animation the icon is made fully opaque and marked as shown; with animation it
        // starts transparent until scrolling reveals it.
        if (!internalIsAnimating()) {
            followItem.getIcon().setAlpha(OPAQUE);
            isShowing = true;
            isHiding = false;

        } else {
            followItem.getIcon().setAlpha(TRANSPARENT);
        }

        // Applies data that is already loaded, so the icon does not wait for the next update.
        if (getObservableData().getData() != null) onDataUpdate(getObservableData());
    }

    @Override
    public void onStart() {
        // Binding needs screenView from onViewCreated; onStop unbinds, so appbar is valid only
        // between the two calls.
        unbinder = ButterKnife.bind(this, screenView);
        if (appbar != null) appbar.addOnOffsetChangedListener(this);
        getObservableData().addListener(this);
    }

    @Override
    public void onStop() {
        if (appbar != null) appbar.removeOnOffsetChangedListener(this);
        unbinder.unbind();
        getObservableData().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        screenView = null;
    }

    @Override
    public void onDestroy() {
        bus = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_item_user_follow:
                // Requests the opposite of the current state, so a followed item posts false; the
                // subclass's action code goes along unchanged.
                bus.post(new OnTap.MenuItem.UserAction(
                    item,
                    !isFollowing(),
                    getObservableData().getData(),
                    getAction())
                );

                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // The collapsing layout is looked up inside the app bar once and then cached.
        if (collapsingToolbarLayout == null) {
            collapsingToolbarLayout = (CollapsingToolbarLayout) appBarLayout.findViewById(R.id.collapsing);
        }

        // Shows the icon when the visible height falls below twice the minimum. Example: with
        // height 600 and minimum 112, offset -400 gives 200 < 224, so the icon fades in; offset
        // -300 gives 300, so it fades out.
        if (collapsingToolbarLayout.getHeight() + verticalOffset < ViewCompat.getMinimumHeight(collapsingToolbarLayout) * 2) {
            // The flags keep repeated offset callbacks from restarting the same fade.
            if (!isShowing) {
                showIcon();
            }
        } else {
            if (!isHiding) {
                hideIcon();
            }
        }
    }

    private void showIcon() {
        isShowing = true;
        isHiding = false;
        // Before onDataUpdate has cached an icon, only the flags change; onDataUpdate later picks
        // the alpha from isHiding.
        if (cacheFollowIcon != null) {
            // An icon already at the target alpha needs no animation; the cast requires the follow
            // icons to be BitmapDrawables.
            if (((BitmapDrawable) cacheFollowIcon).getPaint().getAlpha() == OPAQUE) {
                return;
            }
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            valueAnimator = createAnimator(OPAQUE);
            valueAnimator.start();
        }
    }

    private void hideIcon() {
        isHiding = true;
        isShowing = false;
        if (cacheFollowIcon != null) {
            if (((BitmapDrawable) cacheFollowIcon).getPaint().getAlpha() == TRANSPARENT) {
                return;
            }
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            valueAnimator = createAnimator(0);
            valueAnimator.start();
        }
    }

    private ValueAnimator createAnimator(int alpha) {
        // Runs from the paint's current alpha, so a fade-in interrupted at 120 resumes as 120 to
        // 255 over the full duration.
        ValueAnimator animator = ObjectAnimator.ofInt(((BitmapDrawable) cacheFollowIcon).getPaint().getAlpha(), alpha);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.addUpdateListener(this);
        animator.addListener(this);
        return animator;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (followItem != null) {
            // Makes the item visible at the start of a fade, unless blocked, so the fade-in can be
            // seen.
            followItem.setVisible(!isBlocked());
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (followItem != null) {
            // Ending fully transparent hides the item so it cannot be tapped while invisible.
            if ((int) valueAnimator.getAnimatedValue() == TRANSPARENT) {
                followItem.setVisible(false);
                isHiding = true;
            } else {
                followItem.setVisible(!isBlocked());
                isShowing = false;
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Empty
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Empty
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        cacheFollowIcon.setAlpha((int) animation.getAnimatedValue());
    }

    @Override
    public void onDataUpdate(Object object) {
        if (followItem != null) {
            if (isBlocked()) {
                followItem.setVisible(false);
            } else {
                // setIcon replaces the drawable, so the cache is refreshed and its alpha is reset
                // to match the current fade direction.
                followItem.setIcon(isFollowing() ? R.drawable.ic_following_checkmark : R.drawable.button_follow_plus);
                cacheFollowIcon = followItem.getIcon();
                //set optimal alpha value
                if (internalIsAnimating() && isHiding) {
                    cacheFollowIcon.setAlpha(TRANSPARENT);

                } else {
                    cacheFollowIcon.setAlpha(OPAQUE);
                }
                followItem.setVisible(true);
            }
        }
    }

    private boolean internalIsAnimating() {
        return isGrid && isAnimating();
    }

    protected abstract int getAction();
    protected abstract String getIdKey();

    protected abstract boolean isAnimating();
    protected abstract boolean isFollowing();

    protected abstract AbstractObservableData getObservableData();

    /**
     * By default nothing is blocked; subclasses override this to hide the item.
     */
    protected boolean isBlocked() {
        return false;
    }

}
