/*
 * Shows one mission in a header: title, partner line, photo count, relative deadline, a colored
 * brief/reward/terms description, and a header photo as the background. getHeaderContent inflates
 * the views that setMission fills. The background drawable is made in onLayout, and whichever of
 * onLayout or setMission runs second gives it a MissionDeferredUrl. reload fetches the mission
 * again by id and reapplies it.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.callback.BetterClickableSpan;
import com.cybetor.obvitro.callback.BetterLinkMovementMethod;
import com.cybetor.obvitro.drawables.HeaderBackgroundDrawable;
import com.cybetor.obvitro.storage.MissionsStorage;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Mission;

public class MissionHeaderView extends HeaderView {
	private Mission mission;
	private HeaderBackgroundDrawable headerBackground;

	private TextView title;
	private TextView subtitle;
	private TextView photos;
	private TextView time;

	private TextView description;

	public MissionHeaderView(Context context) {
		super(context);
		// Only getHeaderContent assigns description, so it must already have run by this point.
		addView(description);
	}

	public MissionHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(description);
	}

	public MissionHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addView(description);
	}

	@Override protected View getHeaderContent() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.view_missions_header, this, false);
		title = (TextView) v.findViewById(R.id.mission_title);
		subtitle = (TextView) v.findViewById(R.id.mission_subtitle);
		photos = (TextView) v.findViewById(R.id.mission_photos);
		time = (TextView) v.findViewById(R.id.mission_time);

		// Inflated without attaching, so the constructors can add it as a separate child below the
		// header content.
		description = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_missions_header_description, this, false);
		// Without a link movement method, the URL and email spans built in setMission would not
		// react to taps.
		description.setMovementMethod(new BetterLinkMovementMethod());

		return v;
	}

	@Override protected View getHeaderTabs() {
		// ignore tabs
		return null;
	}

	@Override protected int getHeaderContentHeight() {
		return getResources().getDimensionPixelOffset(R.dimen.header_mission_height);
	}

	@Override public void reload() {
		if (mission!=null) {
			// If storage no longer has the mission, the data already shown stays as it is.
			Mission newMission = MissionsStorage.getInstance().get(mission.id);
			if (newMission!=null) {
				setMission(newMission);
			}
		}
	}

	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Created once; setMission skips the image while this is null, so a mission set before the
		// first layout gets its URL here.
		if (headerBackground==null) {
			headerBackground = new HeaderBackgroundDrawable(getContext());
			setBackgroundDrawable(headerBackground);
			if (mission!=null && mission.headerPhoto!=null)
				headerBackground.setImageUrl(new MissionDeferredUrl(mission));
		}
	}

	public MissionHeaderView setMission(Mission mission) {
		this.mission = mission;

		title.setText(mission.title);

		subtitle.setText(TextUtils.isEmpty(mission.partnerName) ? "" : getResources().getString(R.string.missions_by, mission.partnerName));

		// Long.MIN_VALUE marks an unknown total, which is left blank like a missing album.
		photos.setText(mission.album==null ? "" : mission.album.totalPhotos==Long.MIN_VALUE ? "" : String.valueOf(mission.album.totalPhotos));

		// deadline is in seconds
		long now = System.currentTimeMillis();
		// DateUtils takes milliseconds, so 3600 seconds becomes 3,600,000; a deadline of zero or
		// below shows no time.
		long deadline = mission.deadline * 1000L;
		CharSequence t = mission.deadline<=0 ? "" : DateUtils.getRelativeTimeSpanString(deadline, now, (deadline-now), 0);
		time.setText(t.toString().trim());

		if (mission.headerPhoto!=null && headerBackground!=null)
			headerBackground.setImageUrl(new MissionDeferredUrl(mission));


		// With only prize and terms set, the text is "reward label\nprize\n\nterms label\nterms";
		// no separator comes first because ssb is still empty when prize is checked.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (!TextUtils.isEmpty(mission.brief)) {
			ssb.append(color_span(getResources().getString(R.string.mission_brief), R.color.white)).append("\n")
			.append(color_span(mission.brief, R.color.greytext));
		}
		// A separator is added only between filled sections.
		if (ssb.length()>0 && !TextUtils.isEmpty(mission.prize))
			ssb.append("\n\n");
		if (!TextUtils.isEmpty(mission.prize)) {
			ssb.append(color_span(getResources().getString(R.string.mission_reward), R.color.white)).append("\n")
			.append(color_span(mission.prize, R.color.greytext));
		}
		if (ssb.length()>0 && !TextUtils.isEmpty(mission.terms))
			ssb.append("\n\n");
		if (!TextUtils.isEmpty(mission.terms)) {
			ssb.append(color_span(getResources().getString(R.string.mission_terms), R.color.white)).append("\n")
			.append(color_span(mission.terms, R.color.greytext));
		}
		// Removes any trailing line breaks.
		while (ssb.length() > 0 && ssb.charAt(ssb.length() - 1) == '\n')
			ssb.delete(ssb.length() - 1, ssb.length());

		// URLs and emails in the text become clickable spans, on top of the color spans.
		description.setText(BetterClickableSpan.createUrlEmailLinks(getContext(), ssb));

		return this;
	}

	/**
	 * One span covers the whole text; SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next to it from
	 * taking the color.
	 */
	private static Spannable color_span(String text, int colorId) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		ssb.setSpan(new ForegroundColorSpan(App.the().getResources().getColor(colorId)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	/**
	 * Builds the photo path from the width and height the drawable passes in, so the thumbnail
	 * matches the requested size.
	 */
	public static final class MissionDeferredUrl implements HeaderBackgroundDrawable.DeferredUrl {
		Mission mission;

		public MissionDeferredUrl(Mission misssion) {
			this.mission = misssion;
		}

		@Override
		public String url(int width, int height) {
			return Tools.getThumbnailPathByDimensions(width, height, mission.headerPhoto);
		}
	}
}
