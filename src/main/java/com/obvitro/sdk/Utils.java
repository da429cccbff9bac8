package com.obvitro.sdk;

import android.text.TextUtils;

import com.obvitro.storage.Storage;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Ids for cards and batches, feed de-duplication, and image URLs. Images come from the API host:
 * "/thumb/sq/{side}/{file}" (square) and "/thumb/w/{width}/{file}".
 */
public final class Utils {

	private Utils() {
	}

	/** A batch without an id is named by its generation time. */
	public static void calculateBatchIds(Batch batch) {
		if (TextUtils.isEmpty(batch.id)) batch.id = String.valueOf(batch.generated);
	}

	/** The item's own id, else its type and the id of what it shows. */
	public static String cardItemId(CardItem item) {
		if (!TextUtils.isEmpty(item.id)) return item.id;
		String what = item.user != null ? item.user.id
				: item.album != null ? item.album.id
				: item.mission != null ? item.mission.id
				: item.blogPost != null ? item.blogPost.url
				: item.title;
		return item.type + ":" + what;
	}

	/** Ids of the feed items whose sample photos all appeared in an earlier item. */
	public static ArrayList<String> dedupePhotoGroups(Storage.List list) {
		ArrayList<String> duplicates = new ArrayList<String>();
		HashSet<String> seen = new HashSet<String>();
		for (Object o : list) {
			if (!(o instanceof FeedItem)) continue;
			FeedItem item = (FeedItem) o;
			if (item.photoGroup == null || item.photoGroup.sample == null || item.photoGroup.sample.isEmpty()) continue;
			boolean fresh = false;
			for (Photo p : item.photoGroup.sample) fresh |= seen.add(p.id);
			if (!fresh) duplicates.add(item.id);
		}
		return duplicates;
	}

	public static String getSquareThumbnail(int side, String filename) {
		return TextUtils.isEmpty(filename) ? null : ObviTro.getBaseUrl() + "/thumb/sq/" + side + "/" + filename;
	}

	/** A given thumbUrl (a full or file:// URL) wins over the file name. */
	public static String getSquareThumbnail(int side, String thumbUrl, String filename) {
		return !TextUtils.isEmpty(thumbUrl) ? thumbUrl : getSquareThumbnail(side, filename);
	}

	public static String getSquareThumbnail(int side, User user) {
		return user == null ? null : getSquareThumbnail(side, user.thumbUrl, null);
	}

	public static String getThumbnailPathByWidth(int width, String filename) {
		return TextUtils.isEmpty(filename) ? null : ObviTro.getBaseUrl() + "/thumb/w/" + width + "/" + filename;
	}
}
