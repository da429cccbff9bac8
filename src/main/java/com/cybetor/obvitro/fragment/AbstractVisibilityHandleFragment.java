package com.cybetor.obvitro.fragment;

/**
 * Tells subclasses when the fragment becomes visible to the user and when it stops being so.
 * Visible means resumed with a true user visible hint, so a page of a ViewPager that is resumed
 * but not shown stays invisible. Each change is reported once.
 */
public abstract class AbstractVisibilityHandleFragment extends Fragment {

    private boolean visible;

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    private void updateVisibility() {
        // isResumed() is already false once onPause runs.
        boolean nowVisible = isResumed() && getUserVisibleHint();
        if (nowVisible != visible) {
            visible = nowVisible;
            if (nowVisible) {
                onBecomeVisible();
            } else {
                onBecomeInvisible();
            }
        }
    }

    /** True while resumed with a true user visible hint. */
    protected boolean isUserVisible() {
        return visible;
    }

    protected void onBecomeVisible() {
    }

    protected void onBecomeInvisible() {
    }
}
