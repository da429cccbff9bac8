/*
 * Shows an animated "what's new" screen. onCreate chooses between a full-screen black backdrop on
 * phones and a transparent tablet panel sized through PercentageMargin. configureViews then fills
 * the first item from the parallel ICONS, TXT and ALPHA tables. It slides that item and the close
 * button up into place while fading in their text and icon. On tablets the slide distance waits
 * for the panel's measured height in onGlobalLayout, while phones take it from the screen height,
 * and a click on the button or the tablet backdrop finishes with the back transition.
 */
package com.cybetor.obvitro;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.filters.ui.PercentageMargin;

public class WhatsNewActivity extends Activity implements View.OnClickListener, View.OnTouchListener, PercentageMargin.OnLayoutListener {

    private static final boolean ENABLED = false;
    private static final boolean FORCE = false;

    private static final int ICON_BACKGROUND_ALPHA = 51; // 20%
    private static final DecelerateInterpolator interpolator = new DecelerateInterpolator();

    private static final int[] ICONS = new int[] {
            R.drawable.ic_whats_new_1,
            R.drawable.ic_whats_new_2,
            R.drawable.ic_whats_new_3
    };
    private static final int[] TXT = new int[] {
            R.string.whats_new_text_4,
            R.string.whats_new_text_2,
            R.string.whats_new_text_3
    };
    /**
     * Background alpha for each item index, parallel to ICONS and TXT, so an index passed to
     * configureItem must stay below 3.
     */
    private static final int[] ALPHA = new int[] {
            255,
            204, // 80%
            128  // 50%
    };

    private static final String VERSION_TO_SHOW = "5.1";

    private static final String PREF = "whatsNewActivity";
    private static final String VERSION = "version";

    /**
     * Writes VERSION_TO_SHOW under the VERSION key of the private PREF preferences; apply() saves
     * in the background without blocking.
     */
    public static void onNewUser(Activity activity) {
        activity.getSharedPreferences(PREF, 0).edit().putString(VERSION, VERSION_TO_SHOW).apply();
    }

    public static boolean onAppOpen(Activity activity) {
        // the screen is disabled, so it is never shown on app open
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DeviceInfo di = App.getDeviceInfo();
        // The no-title feature has to be requested before setContentView, or the framework throws.
        if(di.isTablet) requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);
        DisplayMetrics d = getResources().getDisplayMetrics();

        if (di.isTablet) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            findViewById(R.id.whats_new_tablet_background).setOnClickListener(this);

            View content = findViewById(R.id.whats_new_tablet_content);
            // Consuming every touch on the panel keeps taps inside it from falling through to the
            // background listener that closes the screen.
            content.setOnTouchListener(this); // eats clicks

            // The slide distance is not known until the panel is laid out, so configuration runs
            // later in onGlobalLayout.
            new PercentageMargin(
                    content,
                    MainDialogActivity.PERCENT_WIDTH(),
                    0.8f,
                    this);
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
            // Here 4 × (height / 4) makes item 0 start a full screen height below its place.
            configureViews(d.heightPixels / 4f);
        }
    }

    @Override
    public void onGlobalLayout(View view, int width, int height) {
        // Uses the panel height rather than the screen height, so an 800-pixel panel gives 200
        // pixels per step.
        configureViews(height / 4f);
    }

    private void configureViews(float animAmount) {
        configureItem(findViewById(R.id.whats_new_ll_1), 0, animAmount);

        View v = findViewById(R.id.whats_new_button);
        v.setOnClickListener(this);
        // Index 3 starts the button one step below its place and delays it to 3 × 75 + 333 = 558
        // ms, after item 0 at 333 ms.
        configureAnimation(v, 3, animAmount);
    }

    /**
     * The index picks the icon, text and background alpha from the parallel tables.
     */
    private void configureItem(View view, int index, float animAmount) {
        ImageView img = (ImageView) view.findViewById(R.id.whats_new_img);
        img.setImageResource(ICONS[index]);
        Drawable d = new ColorDrawable(getResources().getColor(R.color.whats_new_background));
        d.setAlpha(ALPHA[index]);
        view.setBackgroundDrawable(d);

        d = getResources().getDrawable(R.drawable.xml_whats_new_background);
        d.setAlpha(ICON_BACKGROUND_ALPHA);
        img.setBackgroundDrawable(d);

        TextView txt = ((TextView) view.findViewById(R.id.whats_new_txt));
        txt.setText(TXT[index]);

        configureAnimation(view, index, animAmount);
    }

    private void configureAnimation(View view, int index, float animAmount) {
        // Each slide lasts 555 ms, and successive indices start 75 ms apart.
        long duration = 333 + 222;
        long delay = index * 75 + 333;
        // The offset shrinks as the index grows: item 0 starts at 4 × animAmount, the button at 1
        // × animAmount, and both animate to 0.
        view.setTranslationY(animAmount * (4 - index));
        view.animate().setDuration(duration).setStartDelay(delay).setInterpolator(interpolator).translationY(0);

        View txt = view.findViewById(R.id.whats_new_txt);
        View img = view.findViewById(R.id.whats_new_img);
        // Fades run only when the view holds a text child, starting two-thirds into the slide,
        // e.g. 370 + 333 = 703 ms for item 0.
        if(txt != null) {
            txt.setAlpha(0);
            txt.animate().setDuration(duration).setStartDelay(duration*2/3 + delay).setInterpolator(interpolator).alpha(1);

            img.setAlpha(0);
            img.animate().setDuration(duration).setStartDelay(duration * 2 / 3 + delay).setInterpolator(interpolator).alpha(1);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        // Overriding the transition right after finish replaces the default exit animation with
        // the back pair, whichever way the screen closes.
        super.finish();
        overridePendingTransition(R.anim.whats_new_in_back, R.anim.whats_new_out_back);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event, so nothing reaches the parent.
        return true;
    }
}
