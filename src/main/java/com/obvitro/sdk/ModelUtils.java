package com.obvitro.sdk;

import android.text.TextUtils;

import com.cybetor.obvitro.utils.UniqueArrayList;

/** Helpers over several models. */
public final class ModelUtils {

	private ModelUtils() {
	}

	/** The users one may mention under a photo: its owner, its commenters and the users they mentioned. */
	public static UniqueArrayList<User> getPhotoMentionedUsers(Photo photo) {
		UniqueArrayList<User> users = new UniqueArrayList<User>();
		if (photo == null) return users;
		if (photo.user != null) users.add(photo.user);
		if (photo.comments != null && photo.comments.items != null) {
			for (Comment c : photo.comments.items) {
				if (c.user != null) users.add(c.user);
				if (c.mentionedUsers != null) users.addAll(c.mentionedUsers);
			}
		}
		return users;
	}

	/** "with <b>A</b>", "with <b>A</b> and <b>B</b>", "with <b>A</b>, <b>B</b> and <b>C</b>" (HTML). */
	public static String with_people(String[] names) {
		StringBuilder sb = new StringBuilder("with ");
		for (int i = 0; i < names.length; i++) {
			if (i > 0) sb.append(i == names.length - 1 ? " and " : ", ");
			sb.append("<b>").append(TextUtils.htmlEncode(names[i])).append("</b>");
		}
		return sb.toString();
	}
}
