/*
 * Base for slide-show content sources. It holds the host ViewPagerFragment from onCreate to
 * onDestroy. Subclasses implement updateData to retarget ss's adapter and may react to page
 * changes.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.cybetor.obvitro.fragment.ViewPagerFragment;

/**
 *  List logic for SlideShow
 */

public abstract class SlideShowContentDecorator extends Decorator {

	protected ViewPagerFragment fragment;
	protected SlideShowDecorator ss;

	@Override
	public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
		// The host must be a ViewPagerFragment, or this cast throws.
		this.fragment = (ViewPagerFragment) fragment;
	}

	@Override
	public void onDestroy() {
		fragment = null;
	}

	public abstract void updateData();

	public void onPageSelected(int position) {
		// optional
	}
}
