/*
 * The first page of the unlock dialog. It shows a swipeable pager of filter sample images, a
 * circle page indicator and yes/no buttons. The pager is sized from the dialog's maximum width.
 * "No" dismisses the parent dialog, which also finishes its activity. "Yes" pushes the share page
 * onto the parent's child back stack. The parent must be an UnlockFilterDialogFragment, because
 * onClick casts to it.
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.CirclePageIndicatorDrawable;

public class UnlockFilterIntroFragment extends Fragment implements View.OnClickListener {

    public static final float PHOTO_RATIO = 1.5103245F;
    public static final String TAG = "UnlockFilterIntroFragment.TAG";

    ViewPager pager;
    View root;
    TextView title;

    public static UnlockFilterIntroFragment newInstance(FragmentManager fm) {

        UnlockFilterIntroFragment newFragment = new UnlockFilterIntroFragment();

        Bundle args = new Bundle();

        newFragment.setArguments(args);

        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.unlock_filter_intro, container, false);

        root.findViewById(R.id.unlock_yes).setOnClickListener(this);
        root.findViewById(R.id.unlock_no).setOnClickListener(this);
        title = ((TextView)root.findViewById(R.id.title));

        pager = (ViewPager) root.findViewById(R.id.pager);

        // The pager's height is derived from its width. With a width of 960, the height is
        // (int)(960 / 1.5103245) = 635.
        pager.getLayoutParams().width = UnlockFilterDialogFragment.DIALOG_MAX_WIDTH;
        pager.getLayoutParams().height = (int)(UnlockFilterDialogFragment.DIALOG_MAX_WIDTH / PHOTO_RATIO);
        pager.requestLayout();

        pager.setAdapter(new UnlockAdapter());

        View indicator = root.findViewById(R.id.indicator);
        // The indicator is also the pager's page-change listener, so swiping moves the highlighted
        // dot.
        CirclePageIndicatorDrawable indicatorDrawable = new CirclePageIndicatorDrawable(
                container.getContext(), 8, 8, 3,
                R.color.circle_page_indicator_selected_dark_background, R.color.circle_page_indicator_unselected_dark_background, false);

        indicator.setBackgroundDrawable(indicatorDrawable);

        pager.setOnPageChangeListener(indicatorDrawable);

        return root;
    }

    @Override
    public void onClick(View v) {
        UnlockFilterDialogFragment parent = (UnlockFilterDialogFragment) getParentFragment();
        switch(v.getId()) {
            case R.id.unlock_no:
                ((UnlockFilterDialogFragment)getParentFragment()).dismiss();
                break;
            case R.id.unlock_yes:
                // The title's height is measured now and passed to the share page.
                parent.addFragment(UnlockFilterShareFragment.newInstance(getFragmentManager(), title.getHeight()));
                break;
        }
    }

    /**
     * Uses the child fragment manager, because the pager lives inside this fragment. It builds one
     * UnlockFilterImageFragment per entry in FILES.
     */
    private class UnlockAdapter extends FragmentPagerAdapter {

        public UnlockAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int i) {
            return UnlockFilterImageFragment.newInstance(i);
        }

        @Override
        public int getCount() {
            return UnlockFilterImageFragment.FILES.length;
        }
    }
}
