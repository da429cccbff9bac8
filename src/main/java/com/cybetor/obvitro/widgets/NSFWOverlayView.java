package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.obvitro.sdk.Photo;

/**
 * Covers a sensitive photo with its grey placeholder shade and a note, until the user taps to see
 * it (reveal).
 */
public class NSFWOverlayView extends TextView {

    public NSFWOverlayView(Context context) {
        this(context, null);
    }

    public NSFWOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText(R.string.nsfw_note);
    }

    public void setBackgroundColor(int color, int alpha) {
        setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * The photo's image takes the overlay's place.
     */
    public void reveal(Photo photo, View image) {
        image.setVisibility(View.VISIBLE);
        setVisibility(View.GONE);
    }
}
