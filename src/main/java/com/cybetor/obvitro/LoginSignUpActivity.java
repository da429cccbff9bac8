/*
 * Shows a two-page sign-up/login screen whose tabs and pager stay in step, each page being a
 * FragSignup set up for sign-up (page 0) or login (page 1). The static open methods send a
 * tracking event and then start the activity, and only the edit-screen path starts it for a
 * result. When the page changes, the focused input field of the page being left is saved and the
 * focus of the page being shown is restored. While the activity is started it registers an
 * account-creation callback, and it offers itself as an AcidSnack error sink through
 * getSystemService.
 */
package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.callback.AccountCreationCallback;
import com.cybetor.obvitro.fragment.FragSignup;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.login.LoginFactory;
import com.obvitro.ui.util.AcidSnack;

public class LoginSignUpActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, FragSignup.TxtOrMeasuredListener, AcidSnack.Interface
{

    /**
     * Intent extra that picks the starting page: true opens sign-up and false opens login, which
     * is also the default when the extra is missing.
     */
    private static final String KEY_IS_SIGN_UP = "LoginSignUpActivity.key.isSignUp";

    public static final String KEY_INTENDED_ACTION = "LoginSignUpActivity.key.intendedAction";
    private static final String KEY_IS_EDIT_SCREEN = "LoginSignUpActivity.key.isEditScreen";
    /**
     * Request code that launch uses only when photoUpload is true, so the calling activity can
     * recognise the result in its own onActivityResult.
     */
    public static final int FLAG_START_FOR_RESULT = 734;

    @BindView(R.id.tab)
    TabLayout tabLayout;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.progress_spinner)
    ProgressBar progress;

    /**
     * Builds a new fragment for each page the pager asks for and passes on the intended action the
     * activity was launched with.
     */
    private final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager())
    {

        @Override
        public Fragment getItem(int position)
        {
            FragSignup fragSignup = new FragSignup();
            fragSignup.setIsSignUp(position == 0);
            // getArguments() is called right after setIsSignUp, so the arguments bundle must
            // already exist at this point or this line throws.
            fragSignup.getArguments().putString(KEY_INTENDED_ACTION, getIntent().getStringExtra(KEY_INTENDED_ACTION));
            return fragSignup;
        }

        @Override
        public int getCount()
        {
            // sign up and login
            return 2;
        }
    };

    public static void openSignUp(Activity activity, String trackString)
    {
        //track an access authentication event with the given intended action
        trackAccessAuthentication(trackString);
        // isSignUp is true and photoUpload is false here, so the screen opens on the sign-up page
        // with a plain startActivity and no result is returned.
        launch(activity, true, false, trackString);
    }

    /**
     * Launches the signUp auth screen from the edit screen,
     * returning the result to the calling activity.
     */
    public static void openSignUpFromEditScreen(Activity activity)
    {
        //track event of "access authentication" with intended action "photo edit"
        trackAccessAuthentication("photo edit");
        launch(activity, true, true, "photo edit");
    }

    public static void openLogin(Activity activity)
    {
        //track an "access authentication" event --> intended action "access login"
        trackAccessAuthentication("access login");
        launch(activity, false, false, "access login");
    }

    private static void trackAccessAuthentication(String intendedAction)
    {
        new Track.Event("access authentication")
                .param("intended action", intendedAction)
                .send();
    }

    private static void launch(Activity activity, boolean isSignUp, boolean photoUpload, String intendedAction)
    {
        Intent intent = new Intent(activity, LoginSignUpActivity.class);
        intent.putExtra(KEY_IS_SIGN_UP, isSignUp);
        intent.putExtra(KEY_IS_EDIT_SCREEN, photoUpload);
        intent.putExtra(KEY_INTENDED_ACTION, intendedAction);
        if(photoUpload)
            activity.startActivityForResult(intent, FLAG_START_FOR_RESULT);
        else
            activity.startActivity(intent);
        // Called after starting the activity so these animations apply to this transition; finish
        // plays the matching exit animation.
        activity.overridePendingTransition(R.anim.bottom_up_in, R.anim.whats_new_out);
    }

    AccountCreationCallback accountCreated = new AccountCreationCallback();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);
        ButterKnife.bind(this);

        // The default result is cancelled, so a caller that used startActivityForResult sees
        // RESULT_CANCELED unless something sets a different result later.
        setResult(Activity.RESULT_CANCELED);

        DeviceInfo d = App.getDeviceInfo();
        if ( d.isPhone )
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        boolean isSignUp = getIntent().getBooleanExtra(KEY_IS_SIGN_UP, false);
        setupUpFinish(toolbar).setTitle("ObviTro");

        if (App.getDeviceInfo().isTablet)
        {
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            ((ViewGroup.MarginLayoutParams) tabLayout.getLayoutParams()).bottomMargin = Tools.dp2px(48);
        }

        tabLayout.addTab(tabLayout.newTab().setText(R.string.onboarding_signup_button));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.onboarding_login));

        viewPager.setAdapter(adapter);
        // Two listeners keep the controls in step: this one moves the tab indicator when the user
        // swipes, and the tab listener below moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);

        // The pager starts on page 0 (sign-up), so login jumps to page 1 without animation to
        // avoid a visible slide on open.
        if (!isSignUp)
        {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish so the closing transition uses these animations instead of the
        // default ones.
        overridePendingTransition(R.anim.whats_new_out, R.anim.bottom_up_out_back);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The callback is attached only between onStart and onStop, so account-creation events are
        // handled only while the screen is visible.
        accountCreated.onStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        accountCreated.onStop();
    }

    /**
     * SignUp got the info it needs to complete its UI-build
     */
    @Override
    public void onTxtOrMeasured(int txtAndPaddingWidth)
    {
        // The minimum tab width is 640dp converted to pixels plus the measured text-and-padding
        // width that the fragment reports in pixels.
        tabLayout.setMinimumWidth(Tools.dp2px(640) + txtAndPaddingWidth);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        int pos = viewPager.getCurrentItem();
        //save the focused input field when dragging starts, restore it when the pager settles
        if(state == ViewPager.SCROLL_STATE_DRAGGING){
            // The fragment is found by a tag built from the pager and the current position; the
            // cast assumes every page is a FragSignup.
            FragSignup frag = (FragSignup) getSupportFragmentManager().findFragmentByTag(Tools.makeFragmentName(viewPager, pos));
            frag.saveLastFocusedViewId();
        }
        if (state == ViewPager.SCROLL_STATE_IDLE)
        {
            FragSignup frag = (FragSignup) getSupportFragmentManager().findFragmentByTag(Tools.makeFragmentName(viewPager, pos));
            frag.restoreLastFocusedView();
        }
    }

    @Override
    public void showError(Throwable it)
    {
        AcidSnack.showDefaultSnack(findViewById(R.id.coordinator), it, 5);
    }

    @Override
    public Object getSystemService(String name)
    {
        // Returning this lets code that holds only a Context reach this activity's showError
        // through the "AcidSnack" service name.
        if ("AcidSnack".equals(name))
        {
            return this;
        }
        else
        {
            return super.getSystemService(name);
        }
    }

    public void setToolbarProgress(boolean onOff)
    {
        progress.setVisibility(onOff ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        try
        {
            int pos = tab.getPosition();
            //save the focused view of the tab being left
            FragSignup frag = (FragSignup) getSupportFragmentManager().findFragmentByTag(Tools.makeFragmentName(viewPager, 1 - pos));
            frag.saveLastFocusedViewId();
            viewPager.setCurrentItem(pos, true);
            //restore the focused view of the selected tab
            FragSignup fragToLoad = (FragSignup) getSupportFragmentManager().findFragmentByTag(Tools.makeFragmentName(viewPager, pos));
            fragToLoad.restoreLastFocusedView();
        }
        catch (Throwable th)
        {
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to LoginFactory after the base class
        // has handled it.
        LoginFactory.onActivityResult(requestCode, resultCode, data);
    }
}
