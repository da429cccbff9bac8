/*
 * Drives the slide show from a paged RequestManager built from the RequestBuilder in the
 * arguments. The manager is tagged with the request URL and starts from a remembered position. Its
 * list is subscribed between onStart and onStop, and each update refreshes ss. onPageSelected
 * fetches the next page near the end of the data, unless a request with the same tag is in flight
 * or the list is exhausted.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.utils.Log;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;

public class SlideShowRequestManagerDecorator extends SlideShowContentDecorator implements Storage.Subscription {

	RequestManager requestManager;
	String requestTag;

	@Override
	public void updateData() {
		if (requestManager != null) {
			ss.adapter.setTargetFromManager(requestManager);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// get the requestBuilder
		final Bundle navBundle = fragment.getArguments().getBundle("NavigationIntent.key.navigationIntentBundle");
		RequestBuilder requestBuilder = ((RequestBuilder) navBundle.getSerializable("NavigationIntent.key.requestBuilder")).copy();
		// Other decorators adjust the builder before toUrl is taken below, so the meta tag and
		// request tag include their changes.
		fragment.decorators().onConfigureRequest(requestBuilder);

		// the RequestManager
		ListStorageRequestExecutor sre = requestBuilder.with(App.the().account()).metaTag(requestBuilder.toUrl()).storeList(PhotoStorage.getInstance().classname()).in(PhotoStorage.getInstance());
		// onPageSelected matches the tags of queued requests against this value.
		requestTag = requestBuilder.toUrl();
		requestManager = new RequestManager().setDefaultTag(requestTag);

		// apply the given listName
		if (navBundle.containsKey("NavigationIntent.key.listName")) {
			requestManager.forceName(navBundle.getString("NavigationIntent.key.listName"));
		}

		// restore position from previously remembered position data
		RecyclerPositionDecorator.PositionData positionData = null;
		RecyclerPositionDecorator positionDecorator = (RecyclerPositionDecorator) fragment.decorators().getFirstDecoratorOfType(RecyclerPositionDecorator.class);
		if (positionDecorator != null) {
			positionData = positionDecorator.getPositionDataForKey(requestBuilder.path);
		}

		// for infinite scrolling
		requestManager.manage(sre, App.queue, positionData == null ? 0 : positionData.position);
	}

	@Override
	public void onStart() {
		// requestManager is created in onViewCreated, so this relies on that having run first.
		requestManager.list.subscribe(this);
	}

	@Override
	public void onStop() {
		requestManager.list.unsubscribe(this);
	}

	@Override
	public void onUpdate(Action action) {
		ss.updateData();
	}

	@Override
	public void onDestroy() {
		requestTag = null;
		// The base class then clears the fragment.
		super.onDestroy();
	}

	@Override
	public void onPageSelected(int position) {
		// load the next page when getting close to the end
		if (requestManager != null && ss != null && position > ss.adapter.getCount() - 5) {

			// check if the request is already there
			boolean notInQueue = true;
			// A request still in the queue with this tag means the next page is already on its
			// way.
			for (Request r : App.queue.ongoing()) {
				final Object tag = r.getTag();
				if (tag != null && tag.equals(requestTag)) {
					notInQueue = false;
					break;
				}
			}

			// enqueue the next page
			if (notInQueue && !requestManager.isExhausted()) {
				Log.d(this, "onLoadMore");
				requestManager.enqueueBack(App.queue, null, requestTag);
			} else {
				Log.d(this, "list is exhausted");
			}

		}
	}
}
