/*
 * Hosts a photo slideshow. It inflates the photo_slideshow layout, binds its pager, caption,
 * footer buttons and comments area through ButterKnife, and reports the pager id to the base pager
 * fragment. Two static helpers rewrite a navigation Bundle in place. The caller's own reference
 * then carries the slideshow arguments and, optionally, a reply target.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.chips.ChipsTextView;

public class SlideShowFragment extends BaseViewPagerFragment {

    @BindView(R.id.slideshow_likers_commenters)
    public TextView likersCommenters;
    @BindView(R.id.slideshow_like_button)
    public ImageButton likeButton;
    @BindView(R.id.slideshow_comment_button)
    public ImageButton commentButton;
    @BindView(R.id.slideshow_open_edit_button)
    public ImageButton openEditButton;
    @BindView(R.id.slideshow_caption)
    public ChipsTextView caption;
    @BindView(R.id.slideshow_footer)
    public LinearLayout footer;
    @BindView(R.id.comments_area)
    public FrameLayout commentsArea;

    @BindView(R.id.slideshow_view_pager)
    public ViewPager viewPager;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_slideshow, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is assigned only in onCreateView, so this relies on that call having run
        // first.
        unbinder.unbind();
    }

    /** turns a navigation bundle into the slideshow of its photos, in place */
    public static Bundle makeSlideShow(Bundle b) {
        // NavigationIntent reads a copy, which leaves b free to be cleared and refilled; callers
        // holding b see the new contents without taking the return value.
        Bundle slideShow = NavigationIntent.getSlideShow(new Bundle(b));
        b.clear();
        b.putAll(slideShow);
        return b;
    }

    /** the comment field of a slideshow made by makeSlideShow starts with the reply */
    public static void makeReplyTo(Bundle b, String replyTo) {
        b.putString("NavIntent.key.replyTo", replyTo);
        // The reply is written both at top level and in the nested navigation bundle, which must
        // already exist; if getBundle returns null, this line throws a NullPointerException.
        b.getBundle("NavigationIntent.key.navigationIntentBundle").putString("NavIntent.key.replyTo", replyTo);
    }

    @Override
    protected int viewPagerId() {
        return R.id.slideshow_view_pager;
    }
}
