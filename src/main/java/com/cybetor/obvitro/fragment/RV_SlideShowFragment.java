/*
 * Inflates the photo slideshow layout and binds its views with Butter Knife. viewPagerId returns
 * the slideshow pager id, so the base class's onViewCreated, which runs after onCreateView,
 * attaches its adapter, listener and saved position to the same view that is bound to the public
 * viewPager field. onDestroyView first lets the base class drop its pager reference, then unbinds.
 */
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
import butterknife.Unbinder;
import butterknife.BindView;

import com.cybetor.obvitro.R;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.ui.view.PopAnimationOverlay;

/**
 * Slide-show screen with its views bound by Butter Knife. The bound viewPager uses the same id
 * as the base class's pager.
 */
public class RV_SlideShowFragment extends RV_BaseViewPagerFragment {

    @BindView(R.id.slideshow_view_pager)          public ViewPager viewPager;
    @BindView(R.id.slideshow_likers_commenters)   public TextView likersCommenters;
    @BindView(R.id.slideshow_like_button)         public ImageButton likeButton;
    @BindView(R.id.slideshow_comment_button)      public ImageButton commentButton;
    @BindView(R.id.slideshow_open_edit_button)    public ImageButton openEditButton;
    @BindView(R.id.slideshow_caption)             public ChipsTextView caption;
    @BindView(R.id.slideshow_footer)              public LinearLayout footer;
    @BindView(R.id.comments_area)                 public FrameLayout commentsArea;
    @BindView(R.id.slideshow_pop_overlay)         public PopAnimationOverlay slideshowPopOverlay;
    /**
     * Null until onCreateView runs; onDestroyView relies on it being set.
     */
    private Unbinder unbinder;

    @Override
    protected int viewPagerId() {
        return R.id.slideshow_view_pager;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.photo_slideshow, container, false);
        // The Unbinder is kept so that onDestroyView can release these bindings.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound references so this fragment does not hold the destroyed view
        // hierarchy.
        unbinder.unbind();
    }
}
