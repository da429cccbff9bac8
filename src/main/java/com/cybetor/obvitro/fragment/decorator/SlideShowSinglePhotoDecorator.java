/*
 * Shows one photo in the slide show. The photo id comes from nested arguments, and a fetch is
 * enqueued that stores the result in PhotoStorage. The decorator subscribes to that id, so each
 * storage update makes ss refresh. updateData reads the photo from storage afresh on every call.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

/**
 * Loads a single photo into SlideShow
 */
public class SlideShowSinglePhotoDecorator extends SlideShowContentDecorator implements Storage.Subscription {

	String photoId;

	Photo photo() {
		return PhotoStorage.getInstance().get(photoId);
	}

	@Override
	public void updateData() {
		// propagate changes
		ss.adapter.setTargetFromPhoto(photo());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// get the photoId
		photoId = fragment.getArguments().getBundle("NavigationIntent.key.navigationIntentBundle").getString("NavIntent.key.photoId");

		// start async loading of the photo
		ObviTro.photo(photoId).defaults().
				with(App.the().account()).
				metaTag("SlideShowFragment_"+photoId).
				storeObject(Photo.class).
				in(PhotoStorage.getInstance()).
				fetch(null).
				enqueue(App.queue);

		// Subscribed from onViewCreated to onDestroyView.
		PhotoStorage.getInstance().subscribe(photoId, this);
	}

	@Override
	public void onDestroyView() {
		PhotoStorage.getInstance().unsubscribe(photoId, this);
	}

	@Override
	public void onUpdate(Action action) {
		ss.updateData();
	}
}
