/*
 * Renders one mission as a card. init inflates the layout, caches the child views, and routes
 * clicks from both the details button and the background image to this view. setMission then fills
 * the texts, the relative deadline and the header image, and records whether the deadline has
 * passed. onClick forwards a tap to the MissionListener only while a listener is set and the bound
 * mission is not expired. The mission's deadline is stored in seconds and compared against the
 * current time in milliseconds.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Mission;
import com.squareup.picasso.Picasso;

public class MissionView extends RelativeLayout implements View.OnClickListener {

    public PressStateImageView bg;
    public TextView title, subtitle, time, photos, prize;
    public Mission mission;
    View button;
    private int gridCols;
    public MissionListener listener;
    /**
     * Set by setMission and read by onClick, so taps on a past-deadline mission never reach the
     * listener.
     */
    private boolean isExpired;

    public MissionView(Context context) {
        super(context);
        init();
    }

    public MissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MissionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_mission, this, true);
        title = (TextView) findViewById(R.id.missions_title);
        subtitle = (TextView) findViewById(R.id.missions_subtitle);
        time = (TextView) findViewById(R.id.missions_time);
        photos = (TextView) findViewById(R.id.missions_photos);
        prize = (TextView) findViewById(R.id.missions_prize);
        bg = (PressStateImageView) findViewById(R.id.bg);
        gridCols = getResources().getInteger(R.integer.missions_grid_cols);
        button = findViewById(R.id.missions_details);
        button.setOnClickListener(this);
        bg.setOnClickListener(this);

        int pad = getResources().getDimensionPixelSize(R.dimen.missions_padding);
        // The bottom padding is the full missions padding on tablets but only 8dp on other
        // devices.
        setPadding(pad, pad, pad, new DeviceInfo(getResources()).isTablet() ? pad : Tools.dp2px(8));
    }

    public void setMission(Mission mission) {
        long now = System.currentTimeMillis();
        this.mission = mission;
        title.setText(mission.title);
        subtitle.setText(getResources().getString(R.string.missions_by, mission.partnerName));
        photos.setText(mission.album != null && mission.album.totalPhotos > 0 ? String.valueOf(mission.album.totalPhotos) : "");
        // The deadline is in seconds, and multiplying by 1000L keeps the product in long
        // arithmetic; for example, 1700000000 becomes 1700000000000 ms.
        isExpired = now > mission.deadline * 1000L;
        CharSequence t;
        if (isExpired) {
            t = getResources().getString(R.string.expired);
        } else {
            // With DAY_IN_MILLIS as the minimum resolution, the deadline is described in whole
            // days or coarser rather than hours or minutes.
            t = DateUtils.getRelativeTimeSpanString(mission.deadline * 1000L, now, DateUtils.DAY_IN_MILLIS, 0);
        }
        time.setText(t.toString().trim());
        prize.setText(TextUtils.isEmpty(mission.prizeCaption) ? "" : mission.prizeCaption.trim());
        // INVISIBLE rather than GONE keeps the prize's space in the layout, so expired cards keep
        // the same shape.
        prize.setVisibility(isExpired ? INVISIBLE : VISIBLE);

        if (mission.headerPhoto == null) {
            // Cancelling any pending load stops an earlier mission's image from arriving later in
            // a reused view.
            Picasso.with(App.the()).cancelRequest(bg);
            bg.setImageResource(0);
        } else {
            int width = bg.getWidth();
            // Before the first layout pass the width is 0, so it is estimated as screen width
            // divided by grid columns; for example, 1080 / 3 gives 360.
            if (width == 0) width = App.the().getScreenWidth() / gridCols;
            // Both dimensions are capped at 4096 pixels before the thumbnail path is built.
            if (width > 4096) {
                width = 4096;
            }

            // The height is derived from the header photo for the chosen width.
            int height = Tools.getRoundedPhotoHeight(mission.headerPhoto, width);
            if(height > 4096) {
                height = 4096;
            }

            Picasso.with(getContext())
                    .load(Tools.getThumbnailPathByDimensions(width, height, mission.headerPhoto))
                    .tag("picasso_tag")
                    .config(App.BITMAP_CONFIG)
                    .placeholder(null)
                    .into(bg);
        }

        // disable button if expired
        boolean enabled = mission.deadline * 1000L < System.currentTimeMillis();
        // Here enabled is true when the deadline has already passed; in that case the details
        // button is removed, press feedback is turned off and the whole view tree is disabled.
        button.setVisibility(enabled ? GONE : VISIBLE);
        bg.setFeedbackEnabled(!enabled);
        setEnabled(this, !enabled);
    }

    /**
     * Walks the tree depth-first, setting each descendant's enabled state before the view's own.
     */
    private static void setEnabled(View v, boolean occurrence) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setEnabled(vg.getChildAt(i), occurrence);
            }
        }
        v.setEnabled(occurrence);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && !isExpired) listener.onClick(v, mission);
    }

    public MissionView setListener(MissionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Callback receiving the tapped view (button or background) together with the bound mission.
     */
    public static interface MissionListener {
        void onClick(View v, Mission mission);
    }
}
