/*
 * Adds a share item to the toolbar; tapping it posts an OnTap.BlogPost with the URL from the
 * fragment's arguments on the bus of the view's context. The context is held only between
 * onViewCreated and onDestroyView.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.squareup.otto.Bus;

public class ShareBlogPostDecorator extends Decorator implements Decorator.MenuDecorator {

	private Context context;
	private String originalUrl;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		context = view.getContext();
	}

	@Override
	public void onDestroyView() {
		context = null;
	}

	@Override
	public void onCreateOptionsMenu(Fragment fragment, Toolbar toolbar) {
		// Read when the menu is built; it is null if the arguments lack the key.
		originalUrl = fragment.getArguments().getString("NavigationIntent.key.url");
		toolbar.inflateMenu(R.menu.menu_share_blog);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// A tap with no view context, or with no bus found, is left unhandled and returns false.
		if (item.getItemId() == R.id.menu_item_share_blog_post && context != null) {
			final Bus bus = BusService.get(context);
			if (bus != null) {
				bus.post(new OnTap.BlogPost(originalUrl, item.getActionView(), 1));
				handled = true;
			}
		}
		return handled;
	}
}
