/*
 * Supplies a RecyclerViewFragment's adapter from a named Storage list. The storage is resolved
 * from the arguments and the list is obtained by listName, then loaded if empty. A
 * GenericPotatoAdapter over the list, optionally seeded with bootstrap photos, is wrapped in a
 * WrapAdapter with the fragment's footer. Updates notify the adapter only while the fragment is
 * resumed. onDestroyView drops list, resolver and adapter, so the next getAdapter builds them
 * anew.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.storage.StorageResolver;
import com.cybetor.obvitro.utils.UiRunnable;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.generics.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

import java.util.List;

/**
 * Feeds the RecyclerViewFragment with a list stored in Storage
 */

public class StorageListDecorator extends Decorator implements Decorator.RecyclerAdapterInstigator, Storage.Subscription {

	private RecyclerViewFragment fragment;
	private Storage.List list;
	private GenericResolver resolver;
	private GenericPotatoAdapter adapter;
	private boolean isResumed = false;

	@Override
	public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
		this.fragment = (RecyclerViewFragment) fragment;
	}

	@Override
	public void onDestroyView() {
		// Assumes getAdapter has run since the view was created; otherwise list is null here.
		list.unsubscribe(this);
		list = null;
		resolver = null;
		adapter = null;
	}

	@Override
	public void onResume() {
		isResumed = true;
		// Needs list from getAdapter as well; isResumed gates notifications in onUpdate.
		list.subscribe(this);
	}

	@Override
	public void onPause() {
		isResumed = false;
		list.unsubscribe(this);
	}

	@Override
	public void onDestroy() {
		fragment = null;
	}

	@Override
	public RecyclerView.Adapter getAdapter(Decorators decorators) {

		// getAdapter can run more than once, so the old list's subscription is dropped before the
		// list is replaced.
		if (list != null) {
			list.unsubscribe(this);
		}

		{
			Storage storage = StorageResolver.resolveTypeFromViewHolder(fragment.getArguments());
			list = storage.obtainList(fragment.getArguments().getString("NavigationIntent.key.listName"));
			list.subscribe(this);
			// A list with no items in memory starts loading.
			if (list.size() == 0) {
				list.load();
			}
		}

		// The resolver is reused across calls until onDestroyView, and it gets its own Bundle copy
		// of the arguments.
		if (resolver == null) {
			resolver = new GenericResolver(fragment.contextFactory).dummyHolder(new DummyHolder.Builder());
			resolver.setBundle(new Bundle(fragment.getArguments()));
			registerResolver(resolver, fragment);
		}

		if (adapter == null) {
			adapter = new GenericPotatoAdapter(resolver, list);

			// fill an empty list with the photos passed as bootstrap
			if (list.size() == 0 && fragment.getArguments().containsKey("NavIntent.key.bootstrap")) {
				List<Photo> photos = (List<Photo>) fragment.getArguments().getSerializable("NavIntent.key.bootstrap");
				for (Photo p : photos) {
					p.entityfiedDescription = null;
				}
				adapter.bootstrap(photos);
			}
		}

		// A new wrapper is built on each call, around the same adapter.
		WrapAdapter wrapAdapter = new WrapAdapter(adapter);
		if (fragment.footer != null) {
			wrapAdapter.addFooter(fragment.footer);
		}
		return wrapAdapter;
	}

	private final UiRunnable notifyDataSetChanged = new UiRunnable(new Runnable() {
		@Override
		public void run() {
			// Checked again when it runs, because the fragment may have paused or the view may
			// have been destroyed since onUpdate.
			if (isResumed && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	});

	@Override
	public void onUpdate(Action action) {
		if (isResumed && adapter != null) {
			notifyDataSetChanged.run();
		}
	}

}
