/*
 * Background IntentService whose worker thread is named WakePhotoFiltering; intents are processed
 * one at a time.
 */
package com.cybetor.obvitro;

import android.app.IntentService;
import android.content.Intent;

public class WakePhotoFiltering extends IntentService {

	public WakePhotoFiltering() {
		super("WakePhotoFiltering");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
	}

}
