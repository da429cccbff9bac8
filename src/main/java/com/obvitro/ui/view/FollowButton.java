package com.obvitro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetor.obvitro.R;

/**
 * The follow button of user cards: a background, a checkmark and a text (view_follow_button),
 * bound by its own FollowButton_ViewBinding.
 */
public class FollowButton extends FrameLayout {

    TextView text;
    ImageView checkmark;
    View background;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_follow_button, this, true);
        new FollowButton_ViewBinding(this);
    }
}
