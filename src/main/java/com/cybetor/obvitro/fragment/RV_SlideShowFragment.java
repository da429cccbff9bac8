package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cybetor.obvitro.R;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.ui.view.PopAnimationOverlay;

/**
 * Slide-show screen with its views bound by Butter Knife. The injected viewPager uses the same id
 * as the base class's pager.
 */
public class RV_SlideShowFragment extends RV_BaseViewPagerFragment {

    @InjectView(R.id.slideshow_view_pager)          public ViewPager viewPager;
    @InjectView(R.id.slideshow_likers_commenters)   public TextView likersCommenters;
    @InjectView(R.id.slideshow_like_button)         public ImageButton likeButton;
    @InjectView(R.id.slideshow_comment_button)      public ImageButton commentButton;
    @InjectView(R.id.slideshow_open_edit_button)    public ImageButton openEditButton;
    @InjectView(R.id.slideshow_caption)             public ChipsTextView caption;
    @InjectView(R.id.slideshow_footer)              public LinearLayout footer;
    @InjectView(R.id.comments_area)                 public FrameLayout commentsArea;
    @InjectView(R.id.slideshow_pop_overlay)         public PopAnimationOverlay slideshowPopOverlay;

    @Override
    protected int viewPagerId() {
        return R.id.slideshow_view_pager;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.photo_slideshow, container, false);
        // Binding happens before root is returned, so the fields are set by the time onViewCreated
        // runs.
        ButterKnife.inject(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected references so this fragment does not hold the destroyed view
        // hierarchy.
        ButterKnife.reset(this);
    }
}
