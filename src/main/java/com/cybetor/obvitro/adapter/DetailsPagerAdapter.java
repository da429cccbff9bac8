/*
 * Pages the likers and the comments of one photo in two tabs, rebuilding both whenever
 * setCurrentPhotoId changes the photo. Each page is a fragment built from a NavigationIntent
 * bundle for the photo in PhotoStorage and flagged for slide-show mode. The comments fragment is
 * kept by weak reference so callers can reach it.
 */
package com.cybetor.obvitro.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.CommentsFragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.widgets.SlidingTabLayout;
import com.obvitro.sdk.Photo;

import java.lang.ref.WeakReference;

public class DetailsPagerAdapter extends FragmentStatePagerAdapter implements SlidingTabLayout.IconPagerAdapter {
    FragmentManager fm;

    /**
     * An empty id means no photo and zero pages; setCurrentPhotoId stores null as empty.
     */
    String currentPhotoId = "";

    WeakReference<Fragment> commentsFragmentRef;

    Bundle arguments;

    public DetailsPagerAdapter(FragmentManager fm, Bundle arguments) {
        super(fm);
        this.fm = fm;
        this.arguments = arguments;
    }

    @Override
    public Fragment getItem(int position) {
        Photo photo = PhotoStorage.getInstance().get(currentPhotoId);

        Bundle bundle;
        if (position == 0) {
            bundle = NavigationIntent.getPhotoLikers(photo, currentPhotoId);
        } else {
            // A reply-to value in the constructor arguments goes only to the comments page.
            if (arguments.containsKey("NavIntent.key.replyTo")) {
                bundle = NavigationIntent.getComments(photo, currentPhotoId,
                        arguments.getString("NavIntent.key.replyTo"));
            } else {
                bundle = NavigationIntent.getComments(photo, currentPhotoId, null);
            }

        }
        bundle.putBoolean("SlideShowFragment.key.slideShowMode", true);

        Fragment fragment = NavigationIntent.getFragment(fm, bundle);
        // Only the comments page is recorded, and the weak reference lets that fragment be
        // collected once the pager drops it.
        if (position == 1) {
            commentsFragmentRef = new WeakReference<Fragment>(fragment);
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
        // pages always match the current photo id.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return TextUtils.isEmpty(currentPhotoId) ? 0 : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? App.the().getString(R.string.label_likers) : App.the()
                .getString(R.string.actionbar_comments);
    }

    @Override
    public int getLeftDrawableResId(int position) {
        return position == 0 ? R.drawable.xml_slideshow_tab_like : R.drawable.xml_slideshow_tab_comments;
    }

    public void setCurrentPhotoId(String currentPhotoId) {
        if (currentPhotoId == null) {
            currentPhotoId = "";
        }
        // Setting the same id again does nothing, which avoids rebuilding both pages.
        if (!currentPhotoId.equals(this.currentPhotoId)) {
            this.currentPhotoId = currentPhotoId;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Call this only after getItem has built the comments page, since the reference stays null
     * until then; it also returns null once the fragment has been collected.
     */
    public CommentsFragment getCommentsFragment() {
        return (CommentsFragment)commentsFragmentRef.get();
    }
}
