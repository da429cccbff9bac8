/*
 * Shows a mission's brief, reward and terms as one colored block of text with clickable links.
 * Every constructor calls init, which inflates the layout into this view, binds the text view and
 * enables link handling. setMission rebuilds the whole text from the mission's fields each time it
 * is called.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.callback.BetterClickableSpan;
import com.cybetor.obvitro.callback.BetterLinkMovementMethod;
import com.obvitro.sdk.Mission;

public class MissionDescriptionView extends LinearLayout {

    /**
     * Filled by ButterKnife in init; it stays null until that runs.
     */
    @BindView(R.id.mission_description)
    TextView description;

    private Mission mission;

    public MissionDescriptionView(Context context) {
        super(context);
        init();
    }

    public MissionDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MissionDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        final Context c = getContext();
        final LayoutInflater inflater = LayoutInflater.from(c);
        inflater.inflate(R.layout.view_mission_description, this, true);
        ButterKnife.bind(this);

        // A link-aware movement method lets the clickable spans added in setMission react to
        // touches.
        description.setMovementMethod(new BetterLinkMovementMethod());
    }

    /**
     * A null mission throws NullPointerException; returning this lets calls be chained.
     */
    public MissionDescriptionView setMission(Mission mission) {
        this.mission = mission;

        final SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Each section is a heading in the primary text color, a newline, and the body in the
        // secondary color; empty or null fields are skipped.
        if (!TextUtils.isEmpty(mission.brief)) {
            ssb.append(color_span(getResources().getString(R.string.mission_brief), R.color.colorTextPrimary)).append("\n").append(color_span(mission.brief, R.color.colorTextSecondary));
        }

        // The blank-line separator is added only when text already exists and the next section
        // will be written. For example, with only prize and terms set, the text starts directly
        // with the reward heading.
        if (ssb.length() > 0 && !TextUtils.isEmpty(mission.prize)) ssb.append("\n\n");

        if (!TextUtils.isEmpty(mission.prize)) {
            ssb.append(color_span(getResources().getString(R.string.mission_reward), R.color.colorTextPrimary)).append("\n").append(color_span(mission.prize, R.color.colorTextSecondary));
        }

        if (ssb.length() > 0 && !TextUtils.isEmpty(mission.terms)) ssb.append("\n\n");

        if (!TextUtils.isEmpty(mission.terms)) {
            ssb.append(color_span(getResources().getString(R.string.mission_terms), R.color.colorTextPrimary)).append("\n").append(color_span(mission.terms, R.color.colorTextSecondary));
        }

        // strip trailing line breaks
        while (ssb.length() > 0 && ssb.charAt(ssb.length()-1) == '\n') ssb.delete(ssb.length()-1, ssb.length());

        // Link spans for URLs and email addresses are added to the built text before it is shown.
        description.setText(BetterClickableSpan.createUrlEmailLinks(getContext(), ssb));
        return this;
    }

    /**
     * Builds a new spannable with one foreground color span covering all of the text; color is a
     * color resource id.
     */
    private static Spannable color_span(String text, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new ForegroundColorSpan(App.the().getResources().getColor(color)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
