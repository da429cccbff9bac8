/*
 * Click listener that opens PhotoOptions for a stored photo and album id; setData returns this for
 * chaining.
 */
package com.cybetor.obvitro.widgets;

import android.view.View;

import com.obvitro.sdk.Photo;

public class PhotoOptionsClickListener implements View.OnClickListener {

	Photo photo;
	String albumId;

	public PhotoOptionsClickListener setData(Photo photo, String albumId) {
		this.photo = photo;
		this.albumId = albumId;
		return this;
	}

	@Override
	public void onClick(View view) {
		PhotoOptions.show(view, photo, albumId, false);
	}

}
