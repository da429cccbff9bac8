/*
 * Draws an onboarding layer with a dot page indicator, two buttons and a horizontal strip of text
 * pages that follows a ViewPager once this view is registered as its page-change listener. init
 * inflates the layout, builds the indicator and adds one TextView per entry of
 * FragOnBoardingPage.ONBOARDING_POSITION to the strip. onLayout widens each text to the visible
 * scroll width in an extra layout pass, and the pager callbacks scroll the strip and move the
 * indicator level. currentPage is shared by these paths and kept across instance-state saves.
 */
package com.cybetor.obvitro.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.CirclePageIndicatorDrawable;
import com.cybetor.obvitro.fragment.FragOnBoardingPage;
import com.cybetor.obvitro.utils.DeviceInfo;

public class OnboardingOverlay extends RelativeLayout implements OnPageChangeListener {

    private static final String SS_SUPER = "onboardingOverlay.ss.super";
    private static final String SS_PAGE_NUMBER = "onboardingOverlay.ss.pageNumber";

    private static final int TEXTS[] = new int[]{
            R.string.onboarding_text1,
            R.string.onboarding_text2,
            R.string.onboarding_text3,
            R.string.onboarding_text4
    };
    /**
     * Sets the dot count of the indicator; positions used to index TEXTS must be below this count.
     */
    public static final int ONBOARDING_NUMBER_OF_PAGES = TEXTS.length;

    private DeviceInfo di;

    private Button button1, button2;
    private View horizontalScrollView;
    private LinearLayout linearLayout;

    private int currentPage = 0;
    private Drawable onboardingCirclePageIndicator;
    /**
     * True once every text already has the scroll view's width; cleared on size changes so
     * onLayout resizes them again.
     */
    private boolean layoutComplete = false;

    public OnboardingOverlay(Context context) {
        super(context);
        init(context);
    }

    public OnboardingOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OnboardingOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        di = new DeviceInfo(context.getResources());

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_onboarding_overlay, this, true);

        // In the layout editor setup stops here, so the indicator, buttons and texts stay unset.
        if (isInEditMode())
            return;

        View v = findViewById(R.id.onboarding_overlay_indicator);
        onboardingCirclePageIndicator = new CirclePageIndicatorDrawable(getContext(), 8, 8, ONBOARDING_NUMBER_OF_PAGES, R.color.circle_page_indicator_selected_dark_background, R.color.circle_page_indicator_unselected_dark_background, true);
        v.setBackgroundDrawable(onboardingCirclePageIndicator);
        onboardingCirclePageIndicator.setLevel(0);

        button1 = (Button) findViewById(R.id.onboarding_overlay_btn1);
        button2 = (Button) findViewById(R.id.onboarding_overlay_btn2);

        horizontalScrollView = findViewById(R.id.onboarding_horizontal_scroll_view);

        linearLayout = (LinearLayout) findViewById(R.id.onboarding_overlay_titlesPageIndicator);

        // scale the text size on 7" portrait devices whose real DPI differs from the system DPI
        float realDimen = -1f;
        if (di.isIs7inch() && di.isPortrait()) {
            // The cast needs the view to be built with an Activity context.
            float realDpi = DeviceInfo.getRealDPI((Activity) getContext());
            float systemDpi = DeviceInfo.getSystemDPI();
            // Example: real DPI 213, system DPI 240, a 20px dimension: the gap 27 exceeds 5, so
            // realDimen becomes 20 * 213 / 240 = 17.75px.
            if (Math.abs(realDpi - systemDpi) > 5) {
                float sysDimen = getResources().getDimension(R.dimen.onboarding_text_size);
                realDimen = sysDimen * realDpi / systemDpi;
            }
        }

        for (int position : FragOnBoardingPage.ONBOARDING_POSITION) {
            TextView txt = (TextView) inflater.inflate(R.layout.view_onboarding_overlay_text, linearLayout, false);

            txt.setMaxLines(5);
            txt.setText(TEXTS[position]);
            ((LinearLayout.LayoutParams) txt.getLayoutParams()).gravity = Gravity.CENTER;
            // Tablets other than a 7-inch in portrait align text left; phones and 7-inch portrait
            // center it.
            if (!di.isPhone() && (!di.isIs7inch() || !di.isPortrait()))
                txt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            else
                txt.setGravity(Gravity.CENTER);

            // Screens 320 wide or narrower get a fixed 18sp, which wins over the DPI-scaled size;
            // realDimen stays -1 when it was not computed, so the > 1 test skips it.
            if (App.the().getScreenWidth() <= 320)
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            else if (realDimen > 1)
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realDimen);

            linearLayout.addView(txt);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || horizontalScrollView.getWidth() <= 0)
            layoutComplete = false;

        super.onLayout(changed, l, t, r, b);

        if (isInEditMode() || horizontalScrollView.getWidth() <= 0)
            return;

        // Changing widths needs another pass, so requestLayout follows; on that pass
        // layoutComplete is true and the strip is scrolled back to currentPage, as after a
        // restore.
        if (!layoutComplete) { // size every page text to the visible width
            layoutComplete = true;
            for (int i = 0; i < linearLayout.getChildCount(); i++)
                linearLayout.getChildAt(i).getLayoutParams().width = horizontalScrollView.getWidth();
            requestLayout();
        } else {
            if (currentPage != 0)
                linearLayout.scrollTo(currentPage * horizontalScrollView.getWidth(), 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports offsets against this overlay's width, so they are scaled to the strip
        // width: with an overlay 1080 wide, a scroll view 900 wide, position 1 and offset 540, the
        // offset becomes 450 and the strip scrolls to 1350.
        float ratio = (float) horizontalScrollView.getWidth() / (float) getWidth();
        int normalizedOffset = (int)((float)positionOffsetPixels * ratio);
        linearLayout.scrollTo(horizontalScrollView.getWidth() * position + normalizedOffset, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page is stored so later layout passes and saved state can bring the strip and
        // indicator back to it.
        currentPage = position;
        onboardingCirclePageIndicator.setLevel(currentPage);
        linearLayout.scrollTo(currentPage * horizontalScrollView.getWidth(), 0);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle b = new Bundle();
        // The parent state is wrapped in a Bundle with the page number beside it;
        // onRestoreInstanceState unwraps it under the same keys.
        b.putParcelable(SS_SUPER, superState);
        b.putInt(SS_PAGE_NUMBER, currentPage);
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            // Only a Bundle carrying SS_SUPER is unpacked; any other state goes to the parent
            // unchanged. The indicator null check covers edit mode, where init never creates it.
            if (b.containsKey(SS_SUPER)) {
                currentPage = b.getInt(SS_PAGE_NUMBER);
                if (onboardingCirclePageIndicator != null)
                    onboardingCirclePageIndicator.setLevel(currentPage);
                super.onRestoreInstanceState(b.getParcelable(SS_SUPER));
            } else
                super.onRestoreInstanceState(state);
        } else
            super.onRestoreInstanceState(state);
    }

    /**
     * Both buttons get the same listener, so it must tell sign-up from log-in by the clicked view;
     * call this after construction, since init looks up the buttons.
     */
    public void setMode(OnClickListener l) {
        button1.setText(R.string.onboarding_signup);
        button1.setOnClickListener(l);

        button2.setText(R.string.onboarding_login);
        button2.setOnClickListener(l);
    }
}
