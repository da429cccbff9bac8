/*
 * Hosts the onboarding pager and advances it on its own. After each PAGE_DISPLAY_TIME wait, the
 * nextPage runnable fake-drags the pager one page width in small per-frame steps, then snaps to
 * the target page; from the last page it jumps back to the first. onResume starts the cycle and
 * onPause stops it, and isAnimationRunning keeps a single runnable chain alive. The fragment is
 * the pager's listener and fans each callback out to pageListeners, which holds the hosting
 * activity when it implements the listener interface and every page that registers while resumed.
 */
package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.OnboardingOverlay;

import java.util.ArrayList;

public class FragOnboarding extends Fragment implements ViewPager.OnPageChangeListener {

    public final static String TAG = "LoginSignUpActivity.tag";

    /**
     * Milliseconds each page stays still before the next transition starts, as passed to
     * postDelayed.
     */
    public final static int PAGE_DISPLAY_TIME = 4000;

    private ViewPager pager;

    private ArrayList<ViewPager.OnPageChangeListener> pageListeners = new ArrayList<ViewPager.OnPageChangeListener>();

    private boolean isAnimationRunning = false;

    /**
     * Pixels fake-dragged so far in the current transition; reset to 0 whenever a transition ends
     * or is cut off.
     */
    private int fakeDragDistance = 0;

    /**
     * This value and fakeDragIncrement are derived from the pager width inside nextPage, and they
     * are recomputed there while either one is still 0.
     */
    private int minimumFakeDragDistance = 0;

    private float fakeDragIncrement = 0;

    /**
     * Page a running fake drag is heading to; stopAnimation jumps there if the drag is
     * interrupted.
     */
    private int nextPageNumber = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity); 
        if (activity instanceof ViewPager.OnPageChangeListener) {
            pageListeners.add((ViewPager.OnPageChangeListener) activity);
        }
    }

    @Override
    public void onDetach() {
        // Removing an activity that was never added leaves the list unchanged.
        pageListeners.remove(getActivity());
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewpager, container, false);

        pager = (ViewPager) v.findViewById(R.id.pager);
        pager.setAdapter(new OnBoardingAdapter());
        // The pager's events come here and are forwarded to every entry in pageListeners.
        pager.setOnPageChangeListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimation();
    }

    public void startAnimation() {
        // The page now showing is reported for tracking on every call, even when the cycle already
        // runs; the flag check keeps a second call from posting a second runnable chain, which
        // would double the advance rate.
        android.support.v4.app.Fragment f = getFragmentByPosition(pager.getCurrentItem());
        if (f instanceof Track.Page) {
            Track.onPage((Track.Page) f);
        }
        if (!isAnimationRunning) {
            pager.postDelayed(nextPage, PAGE_DISPLAY_TIME);
            isAnimationRunning = true;
        }
    }

    public void stopAnimation() {
        // Cancels the pending step; a fake drag under way is ended and the pager jumped to
        // nextPageNumber so it does not stay between two pages.
        pager.removeCallbacks(nextPage);
        if (pager.isFakeDragging()) {
            pager.endFakeDrag();
            pager.setCurrentItem(nextPageNumber, true);
        }
        fakeDragDistance = 0;
        isAnimationRunning = false;
    }

    public void postPoneAnimation() {
        // Restarts the full display wait from now; a drag in progress is ended without jumping to
        // nextPageNumber, leaving the ViewPager to settle it.
        if (pager.isFakeDragging()) {
            pager.endFakeDrag();
        }
        fakeDragDistance = 0;
        pager.removeCallbacks(nextPage);
        pager.postDelayed(nextPage, PAGE_DISPLAY_TIME);
        isAnimationRunning = true;
    }

    private android.support.v4.app.Fragment getFragmentByPosition(int position) {
        android.support.v4.app.Fragment fragment = null;
        // Returns null for a negative or out-of-range position, or when the page fragment has not
        // been created yet.
        if (position >= 0) {
            FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
            if (position < adapter.getCount()) {
                final long id = adapter.getItemId(position);
                fragment = getChildFragmentManager().findFragmentByTag(makeFragmentName(id));
            }
        }
        return fragment;
    }

    // same tag scheme as FragmentPagerAdapter uses for its fragments
    private static String makeFragmentName(long id) {
        // The adapter does not override getItemId, so the id equals the position and page 2 is
        // found under "android:switcher:" plus the pager id plus ":2".
        return "android:switcher:" + R.id.pager + ":" + id;
    }

    private class OnBoardingAdapter extends FragmentPagerAdapter {

        public OnBoardingAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return FragOnBoardingPage.newInstance(position);
        }

        @Override
        public int getCount() {
            return OnboardingOverlay.ONBOARDING_NUMBER_OF_PAGES;
        }
    }

    private Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (minimumFakeDragDistance == 0 || fakeDragIncrement == 0) {
                // For a 1080-pixel-wide pager this gives 54-pixel steps and a 1080-pixel target,
                // so a transition takes 20 animation frames; widths under 20 pixels are clamped to
                // 1-pixel steps.
                fakeDragIncrement = pager.getWidth() * .05f;
                if (fakeDragIncrement < 1)
                    fakeDragIncrement = 1;
                // Multiplying by 10 and dividing by 10 leaves the full width, so the drag covers
                // one whole page.
                minimumFakeDragDistance = pager.getWidth() * 10 / 10;
            }
            // calculate the duration for the next "onRun" in case we use
            // the native call "setCurrentItem"
            int delay = PAGE_DISPLAY_TIME;
            // On the last page the pager scrolls back to page 0, and delay keeps the full display
            // time.
            if (pager.getCurrentItem() == pager.getAdapter().getCount()-1) {
                pager.setCurrentItem(0, true);
                nextPageNumber = 0;
            } else {
                // fake-drag a little further on each frame until the minimum distance is covered
                if (fakeDragDistance < minimumFakeDragDistance) {
                    if (!pager.isFakeDragging()) {
                        // beginFakeDrag fails while the user is dragging; isFakeDragging then
                        // stays false, delay keeps the full display time and the step is tried
                        // again after that wait.
                        pager.beginFakeDrag();
                        nextPageNumber = pager.getCurrentItem() + 1;
                    }
                    if (pager.isFakeDragging()) {
                        fakeDragDistance += fakeDragIncrement;
                        // A negative offset moves the content left, toward the next page.
                        pager.fakeDragBy(-fakeDragIncrement);
                        // we do fake dragging within this delay phase 
                        delay = 0;
                    }
                } else { // we've reached the minimum animation
                    if (pager.isFakeDragging()) {
                        pager.endFakeDrag();
                    }
                    // The jump is skipped when the drag has already settled on the target page.
                    if (pager.getCurrentItem() != nextPageNumber) {
                        pager.setCurrentItem(nextPageNumber, true);
                    }
                    fakeDragDistance = 0;
                }
            }

            // Once stopAnimation clears the flag, the chain ends after this run.
            if (isAnimationRunning) {
                if (delay > 0) {
                    // we wait as long as this fragment is required to be displayed fully
                    // until we change the page
                    pager.postDelayed(nextPage, delay);
                } else { // we are faking the drag motion with no delay
                    // postOnAnimation runs the next step on the next display frame, which keeps
                    // the drag moving in per-frame steps.
                    ViewCompat.postOnAnimation(pager, nextPage);
                }
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (ViewPager.OnPageChangeListener l : pageListeners) {
            l.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (ViewPager.OnPageChangeListener l : pageListeners) {
            l.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        for (ViewPager.OnPageChangeListener l : pageListeners) {
            l.onPageScrollStateChanged(state);
        }
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListeners.add(listener);
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListeners.remove(listener);
    }

}
