package com.cybetor.obvitro.tasks;

import android.content.Context;

import com.cybetor.obvitro.AccountUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.util.Powder;

/**
 * Submits one of the user's photos to a mission that collects market photos: the photo joins the
 * mission and goes to the market.
 */
public class SubmitToMarketTask extends ObviTroTask {

	@Powder
	public String missionId;
	@Powder
	public String photoId;

	public SubmitToMarketTask() {
	}

	/**
	 * Starts the submission of the photo to the mission (the source only says where the user came
	 * from).
	 */
	public static void withMission(Context context, Mission mission, Photo photo, String source) {
		SubmitToMarketTask task = new SubmitToMarketTask();
		task.missionId = mission.id;
		task.photoId = photo.id;
		task.start(context);
	}

	@Override
	protected RequestBuilder request() {
		return ObviTro.path("/v2/missions/" + missionId + "/photos")
				.with(AccountUtils.compactAccount())
				.param("photo_id", photoId)
				.post();
	}
}
