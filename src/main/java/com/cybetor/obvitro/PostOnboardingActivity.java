/*
 * Shows one post-onboarding screen: a find-friends fragment or a collections fragment, picked by
 * the mode extra that intent() builds. onCreate reads the startedFromMain and automatic flags from
 * the launch intent and copies them into the fragment's arguments. When the activity finishes by
 * back or home, those flags also pick the exit animation. determineMode works out from the account
 * and shared preferences which mode, if any, applies. Fragments request navigation through
 * navigateTo, which pushes type 19 onto this activity's back stack and forwards other types to
 * MainActivity unless the screen was opened automatically.
 */
package com.cybetor.obvitro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.Window;

import com.cybetor.obvitro.drawables.UserColorDrawable;
import com.cybetor.obvitro.fragment.CollectionsFragment;
import com.cybetor.obvitro.fragment.Fragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.Account;

public class PostOnboardingActivity extends BaseActivity implements NavigationIntent.Listener
{
    public final static String KEY_STARTED_FROM_MAIN = "PostOnboardingActivity.KEY_STARTED_FROM_MAIN";
    public final static String KEY_AUTOMATIC = "PostOnboardingActivity.KEY_AUTOMATIC";

    private final static String KEY_MODE = "PostOnboardingActivity.KEY_MODE";
    public final static int MODE_NONE = 0;
    public final static int MODE_DISCOVER = 1;
    public final static int MODE_FRIENDS = 2;

    /**
     * mode should be one of the MODE_ constants; onCreate reads a missing mode as MODE_DISCOVER.
     */
    public static android.content.Intent intent(Context context, int mode, boolean startedFromMain, boolean automatic)
    {
        Intent intent = new Intent(context, PostOnboardingActivity.class);
        intent.putExtra(KEY_MODE, mode);

        intent.putExtra(KEY_STARTED_FROM_MAIN, startedFromMain);
        intent.putExtra(KEY_AUTOMATIC, automatic);
        return intent;
    }

    boolean startedFromMain;
    boolean automatic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come ahead
        // of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        // Any mode other than MODE_FRIENDS, MODE_NONE included, leads to the collections fragment.
        int mode = getIntent().getIntExtra(KEY_MODE, MODE_DISCOVER);
        startedFromMain = getIntent().getBooleanExtra(KEY_STARTED_FROM_MAIN, false);
        automatic = getIntent().getBooleanExtra(KEY_AUTOMATIC, false);

        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and a second replace would discard its state.
        if( savedInstanceState == null )
            getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        mode == MODE_FRIENDS ? newFindFriendsFragment() : collectionsFragment())
                .commit();

        getWindow().getDecorView().setBackgroundDrawable(UserColorDrawable.get());
    }

    /**
     * The flags go into the navigation bundle so the find-friends fragment knows how the screen
     * was opened.
     */
    private Fragment newFindFriendsFragment()
    {
        Bundle bundle = NavigationIntent.getFindFriends(0);
        bundle.putBoolean(KEY_STARTED_FROM_MAIN, startedFromMain);
        bundle.putBoolean(KEY_AUTOMATIC, automatic);
        return NavigationIntent.getFragment(getSupportFragmentManager(), bundle);
    }

    private Fragment collectionsFragment()
    {
        Fragment fragment = new CollectionsFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_STARTED_FROM_MAIN, startedFromMain);
        args.putBoolean(KEY_AUTOMATIC, automatic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Fires on every back press, including one that only pops a fragment off the back stack.
        Track.event("back_to_prev");

        // isFinishing is true only when the back press closed the activity rather than popping the
        // back stack. Only then is the exit animation overridden: a bottom slide for automatic
        // launches, the fragment slide otherwise.
        if( isFinishing() && startedFromMain )
        {
            if( automatic )
                overridePendingTransition(R.anim.bottom_up_in_back, R.anim.bottom_up_out_back);
            else
                overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
        }
    }

    /**
     * Decides from the current account which onboarding screen, if any,
     * should be shown automatically.
     * @return {@link #MODE_NONE}, {@link #MODE_DISCOVER} or {@link #MODE_FRIENDS}
     */
    public static int determineMode()
    {
        // Without an account no screen is shown.
        if( !App.the().hasAccount() )
            return MODE_NONE;

        Account account = App.the().account();

        // With ab_show_friends set, only a new account can reach MODE_FRIENDS; otherwise the
        // discover screen is offered only while onboarding_collections is false.
        if( account.ab_show_friends() )
        {
            if( account.isNew )
            {
                // Mode 0 is a private preferences file; a missing "firstRun" counts as a first
                // run.
                SharedPreferences preferences = App.the().getSharedPreferences("obvitroPrefs", 0);
                boolean isFirstRun = preferences.getBoolean("firstRun", true);
                // number of friends added from Facebook, as stored in prefs
                boolean addedFacebookFriends = preferences.contains("com.cybetor.obvitro.key.addedFromFacebook")
                    && preferences.getInt("com.cybetor.obvitro.key.addedFromFacebook", Integer.MIN_VALUE) > 0;

                // On a first run, MODE_FRIENDS results when service 1 is not connected, or when it
                // is connected but the stored count is missing or not positive. For example, a
                // connected service with a stored count of 3 falls through to MODE_NONE.
                if( isFirstRun )
                    if( !Account.isServiceConnected(1) )
                        return MODE_FRIENDS;
                    else
                    if( Account.isServiceConnected(1) && !addedFacebookFriends )
                        return MODE_FRIENDS;
            }

            return MODE_NONE;
        }
        else if( !account.settings.onboarding_collections )
            return MODE_DISCOVER;
        else
            return MODE_NONE;
    }

    @Override
    public boolean navigateTo(Bundle intent)
    {
        return navigateTo(intent, true);
    }

    @Override
    public boolean navigateTo(Bundle intent, boolean fromFragmentList)
    {
        boolean didHandle = true;

        // Type 19 replaces the current fragment and adds a back stack entry, so back returns to
        // the previous fragment. commitAllowingStateLoss avoids an exception when this runs after
        // the state was saved.
        if( intent.getInt("NavIntent.key.type") == 19 )
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.frag_in, R.anim.frag_out, R.anim.frag_in_back, R.anim.frag_out_back);
            transaction.replace(android.R.id.content, NavigationIntent.getFragment(getSupportFragmentManager(), intent));
            transaction.addToBackStack(null).commitAllowingStateLoss();
        }
        else
        if( !automatic )
        {
            // MainActivity gets the original bundle and is told to use the dialog animation when
            // it finishes; this activity stays underneath. In automatic mode nothing starts and
            // the request is reported as unhandled.
            Intent next = new Intent(this, com.cybetor.obvitro.MainActivity.class);
            next.putExtra("NavigationIntent.key.navigationIntentBundle", intent);
            next.putExtra("MainActivity.key.useDialogAnimOnFinish", true);
            startActivity(next);

            overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
        }
        else
            didHandle = false;

        return didHandle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home is handled here only when started from main, with the same exit animations as back;
        // otherwise the base class handles the item.
        if( item.getItemId() == android.R.id.home && startedFromMain )
        {
            finish();

            if( startedFromMain )
            {
                if( automatic )
                    overridePendingTransition(R.anim.bottom_up_in_back, R.anim.bottom_up_out_back);
                else
                    overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
