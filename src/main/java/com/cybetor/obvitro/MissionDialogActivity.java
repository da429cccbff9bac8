/*
 * Shows one navigation fragment in a window sized like a dialog: the root view takes a fraction of
 * the screen, and the fragment is built from a bundle passed under KEY_ARGS. A fake action bar
 * with a title, an X and an icon sits above it, and the fragment can set its title through
 * setFakeTitle. Tapping the area outside the panel, the X or the icon closes the activity. Any
 * navigation request is forwarded to MainActivity instead of being handled here.
 */
package com.cybetor.obvitro;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cybetor.obvitro.fragment.Fragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.utils.DeviceInfo;

public class MissionDialogActivity extends FragmentActivity implements View.OnClickListener, NavigationIntent.Listener {

    public static final String KEY_ARGS = "MissionDialogActivity.args";
    public static final float PERCENT_HEIGHT = 0.8f;

    TextView titleView;
    Bundle args;
    ColorDrawable drawable;

    /**
     * Width fraction by device: 0.4 on a 10-inch device, otherwise 0.8 in portrait and 0.6 in
     * landscape. For example, a 1080-pixel-wide portrait phone gets a 864-pixel panel.
     */
    public static final float PERCENT_WIDTH() {
        final DeviceInfo deviceInfo = new DeviceInfo(App.the().getResources());
        return deviceInfo.isIs10inch() ? 0.4f : (deviceInfo.isPortrait() ? 0.8f : 0.6f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);

        final View root = findViewById(R.id.root);
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        lp.width = (int) (App.the().getScreenWidth() * PERCENT_WIDTH());
        lp.height = (int) (App.the().getScreenHeight() * PERCENT_HEIGHT);

        // The launching intent must carry this bundle, since its tag is read right below and the
        // fragment is built from it.
        args = getIntent().getBundleExtra(KEY_ARGS);
        Fragment fragment = NavigationIntent.getFragment(getSupportFragmentManager(), args);

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Unlike FindFriendsActivity there is no savedInstanceState check, so the fragment is
        // rebuilt on every creation.
        t.replace(R.id.content, fragment, args.getString("NavIntent.key.tag"));
        t.commit();
        
        findViewById(R.id.outerspace).setOnClickListener(this);
        findViewById(R.id.fake_action_bar_x).setOnClickListener(this);
        findViewById(R.id.fake_action_bar_icon).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.fake_action_bar_title);
        
        drawable = new ColorDrawable(getResources().getColor(R.color.blackoverlay));
        findViewById(R.id.fake_action_bar).setBackgroundDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        // Shared by the outer area, the X and the icon, since onCreate registers all three.
        finish();
    }

    public void setFakeTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the view entirely instead of leaving a blank gap.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean navigateTo(Bundle bundle) {
        return navigateTo(bundle, false);
    }

    @Override
    public boolean navigateTo(Bundle bundle, boolean clearExistingStack) {
        // Same nested-bundle key as FindFriendsActivity uses, so MainActivity reads both alike;
        // true is returned unconditionally.
        Intent in = new Intent(this, MainActivity.class);
        in.putExtra("NavigationIntent.key.navigationIntentBundle", bundle);
        startActivity(in);

        overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
        return true;
    }
}
