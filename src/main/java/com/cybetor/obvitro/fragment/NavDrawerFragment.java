/*
 * Fragment for the navigation drawer: it shows the signed-in account's photo, name and handle, a
 * set of entries (own profile, discover, friends, missions) of which one is marked selected, and
 * an optional Instagram importer banner. Tapping an entry marks it selected, records its code in
 * currentSelected and asks the navigation to open the matching screen; that code is saved with the
 * instance state and read back in onCreateView. While resumed, the fragment is registered with
 * Account and redraws the user header on each preference change. When it is visible to the user,
 * its options menu keeps only the find-friends and settings items.
 */
package com.cybetor.obvitro.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.FindFriendsActivity;
import com.cybetor.obvitro.InstagramImportActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.SettingsActivity;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.drawables.UserColorDrawable;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.Account;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Arrays;
import java.util.List;

public class NavDrawerFragment extends AbstractNavigationFragment implements Animator.AnimatorListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Bundle key holding the selected entry's code (PROFILE, DISCOVER, FRIENDS or MISSIONS).
     */
    private static final String KEY_SS_CURRENT_SELECTED = "NavDrawerFragment.key.ss.currentSelected";

    private static final Transformation circle = CircleTransform.get();

    /**
     * Entry codes stored in currentSelected and the saved bundle; 0 is not used, so a missing key
     * falls through to DISCOVER on restore.
     */
    private static final int PROFILE = 1;

    private static final int DISCOVER = 2;
    private static final int FRIENDS = 3;
    private static final int MISSIONS = 4;

    @BindView(R.id.nav_drawer_container)
    LinearLayout ll_container;

    @BindView(R.id.nav_drawer_user_area)
    View user_area;

    @BindView(R.id.nav_drawer_user_photo)
    ImageView userPhoto;

    @BindView(R.id.nav_drawer_user_name)
    TextView userName;

    @BindView(R.id.nav_drawer_user_handle)
    TextView userHandle;

    @BindView(R.id.nav_drawer_instagram_area)
    View instagramArea;

    /**
     * The friends entry and its divider are moved together when the friends flag is set in
     * onCreateView.
     */
    @BindView(R.id.nav_drawer_friends)
    View friends;
    @BindView(R.id.nav_drawer_friends_divider)
    View friends_divider;

    @BindView(R.id.nav_drawer_discover)
    View discover;
    @BindView(R.id.nav_drawer_missions)
    View missions;

    private UserColorDrawable abcBackgroundDrawable;
    private View selectedView;

    private int currentSelected; // this is the ss variable

    /**
     * The only menu items kept while the drawer is user-visible; syncOptionsMenuState removes
     * every other item then.
     */
    private static final List<Integer> MENU_EXCLUSION_LIST = Arrays.asList(R.id.menu_item_find_friends, R.id.menu_item_settings);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nav_drawer_fragment, container, false);
        ButterKnife.bind(this, v);

        // This account flag both makes friends the default selection and moves the friends entry
        // directly under the user area.
        boolean ab = App.the().account().ab_show_friends();
        // select item
        if (savedInstanceState == null) {
            setSelectedView(ab ? friends : discover, ab ? FRIENDS : DISCOVER);
        } else {
            // Unknown codes, including the 0 that getInt returns when the key is absent, select
            // discover.
            switch (savedInstanceState.getInt(KEY_SS_CURRENT_SELECTED)) {
                case PROFILE:
                    setSelectedView(user_area, PROFILE);
                    break;
                case FRIENDS:
                    setSelectedView(friends, FRIENDS);
                    break;
                case MISSIONS:
                    setSelectedView(missions, MISSIONS);
                    break;
                default:
                    setSelectedView(discover, DISCOVER);
                    break;
            }
        }

        boolean shouldShowInstagram;
        try {
            // The banner needs all five conditions; the preference defaults to true and is set to
            // false by the close button in onClick. Any exception while evaluating the chain hides
            // the banner.
            shouldShowInstagram = Tools.isAppInstalled("com.instagram.android")
                    && (new DeviceInfo(getResources())).isPhone()
                    && App.the().hasAccount()
                    && App.the().account().services.instagram.show_importer
                    && getActivity().getSharedPreferences(PREF, 0).getBoolean(SHOW_INSTAGRAM, true);
        } catch (Exception e) {
            shouldShowInstagram = false;
        }
        if (!shouldShowInstagram)
            instagramArea.setVisibility(View.GONE);

        // The view background and the action bar background both come from
        // UserColorDrawable.get().
        v.setBackgroundDrawable(UserColorDrawable.get());

        if (ab) {
            // Both views are removed first so the indices below are taken on the shortened list;
            // re-adding puts the divider right after the user area and friends right after the
            // divider. For example, children user, discover, divider, friends become user,
            // divider, friends, discover.
            ll_container.removeView(friends_divider);
            ll_container.removeView(friends);
            ll_container.addView(friends_divider, ll_container.indexOfChild(user_area) + 1);
            ll_container.addView(friends, ll_container.indexOfChild(friends_divider) + 1);
        }

        return v;
    }

    @Override
    public String getPageName() {
        return "menu";
    }

    @Override
    protected String getTitle() {
        return "ObviTro";
    }

    @Override
    protected Drawable getActionBarBackgroundDrawable() {
        // Created once and cached, so later calls return the same drawable.
        if (abcBackgroundDrawable == null) {
            abcBackgroundDrawable = UserColorDrawable.get();
        }
        return abcBackgroundDrawable;
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        // When no menu is available, nothing is synced here and syncing is left to
        // onPrepareOptionsMenu.
        Menu m = getMenu();
        if (m != null) {
            syncOptionsMenuState(m);
        }
    }

    @Override
    protected void onBecomeInvisible() {
        super.onBecomeInvisible();
        Activity act = getActivity();
        // Invalidating makes the activity recreate the options menu, which runs
        // onCreateOptionsMenu and onPrepareOptionsMenu again.
        if (act != null)
            act.invalidateOptionsMenu();
    }

    @Override
    protected boolean isActionBarFragment() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_nav_drawer, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        syncOptionsMenuState(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for the two items handled here; every other item goes to the superclass.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_item_find_friends:
                Track.event("access find friends");
                startActivity(new Intent(getActivity(), FindFriendsActivity.class));
                getActivity().overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
                break;
            case R.id.menu_item_settings:
                Track.event("access settings");
                SettingsActivity.start(getActivity(), false);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Ensure that the elements from {@link #MENU_EXCLUSION_LIST} are only available when the drawer is in user state
     *
     * @param menu the menu to sync
     */
    private void syncOptionsMenuState(Menu menu) {
        // Walks backwards because removeItem shifts later items down; going forward would skip the
        // item after each removal.
        for (int i = menu.size() - 1; i >= 0; i--) {
            MenuItem mi = menu.getItem(i);
            boolean isInList = MENU_EXCLUSION_LIST.contains(mi.getItemId());

            // When not user-visible, listed items are hidden and the others left alone; when
            // visible, listed items are shown and the rest removed.
            if (isInList) {
                mi.setVisible(isUserVisible());
            } else if (isUserVisible()) {
                // we're visible but the item is not in the list => remove it
                menu.removeItem(mi.getItemId());
            }
        }
    }

    // Account observer

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes before registering so the header is current even if no change ever arrives;
        // each registration is paired with the unregister in onPause.
        setUser(App.the().account());
        Account.registerListener(getActivity(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Account.unregisterListener(getActivity(), this);
    }

    @Override
    protected int getFlags() {
        return 64;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setUser(App.the().account());
    }

    private void setUser(Account acc) {
        if (acc != null && acc.isSignedIn()) {
            // Requests a thumbnail sized to the drawer's photo dimension; the placeholder receives
            // the same URL and the circle transform is applied to the loaded image.
            String profileImageUrl = acc.user.thumbUrl(getResources().getDimensionPixelOffset(R.dimen.nav_drawer_profile_image_size));
            Picasso.with(getActivity())
                    .load(profileImageUrl)
                    .placeholder(new CirclePlaceholder().setAlpha(profileImageUrl))
                    .transform(circle)
                    .into(userPhoto);
            userName.setText(acc.displayName());
            // An empty or null nickname leaves the handle blank rather than showing a lone @.
            if (!TextUtils.isEmpty(acc.user.nickname)) {
                userHandle.setText("@" + acc.user.nickname);
            } else {
                userHandle.setText("");
            }

        } else {
            // With no account or a signed-out one, the fields are cleared so a previous user's
            // data does not stay on screen.
            userPhoto.setImageResource(R.color.cards_background);
            userName.setText("");
            userHandle.setText("");
        }
    }

    // listeners

    @OnClick({R.id.nav_drawer_user_photo, R.id.nav_drawer_user_area,
            R.id.nav_drawer_discover, R.id.nav_drawer_missions, R.id.nav_drawer_friends,
            R.id.nav_drawer_instagram_text, R.id.nav_drawer_instagram_x})
    public void onClick(View v) {
        // Each entry is marked selected before navigating so the saved state matches the screen
        // opened; the tapped view itself becomes the selected one.
        switch (v.getId()) {
            case R.id.nav_drawer_user_photo:
            case R.id.nav_drawer_user_area:
                Track.event("access own profile");
                setSelectedView(v, PROFILE);
                getNavigation().navigateTo(NavigationIntent.getOwnProfile(), true);
                break;
            case R.id.nav_drawer_discover:
                Track.event("access discover");
                setSelectedView(v, DISCOVER);
                getNavigation().navigateTo(NavigationIntent.getDiscoverFeed(), true);
                break;
            case R.id.nav_drawer_friends:
                Track.event("access friends");
                setSelectedView(v, FRIENDS);
                getNavigation().navigateTo(NavigationIntent.getFriendsFeed(), true);
                break;
            case R.id.nav_drawer_missions:
                Track.event("access missions");
                setSelectedView(v, MISSIONS);
                getNavigation().navigateTo(NavigationIntent.getMissions(), true);
                break;
            case R.id.nav_drawer_instagram_text:
                Track.event("access instagram_importer");
                startActivity(new Intent(getActivity(), InstagramImportActivity.class));
                getActivity().overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
                break;
            case R.id.nav_drawer_instagram_x:
                // The flag is committed before the animation starts, so the banner stays hidden on
                // later onCreateView calls even if the animation never finishes.
                getActivity().getSharedPreferences(PREF, 0).edit().putBoolean(SHOW_INSTAGRAM, false).commit();
                // Fades the banner out while sliding it left by its own width over 333 ms; this
                // fragment is the listener and hides it in onAnimationEnd.
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(
                        ObjectAnimator.ofFloat(instagramArea, "alpha", 0),
                        ObjectAnimator.ofFloat(instagramArea, "translationX", -instagramArea.getWidth())
                );
                animSet.setDuration(333).setInterpolator(new AccelerateInterpolator());
                animSet.addListener(this);
                animSet.start();
                break;
        }
    }

    /**
     * v must be non-null; the previous view is deselected first so only one entry shows as
     * selected.
     */
    private void setSelectedView(View v, int selected) {
        if (selectedView != null)
            selectedView.setSelected(false);
        selectedView = v;
        currentSelected = selected;
        selectedView.setSelected(true);
    }

    // ss

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by the restore switch in onCreateView.
        outState.putInt(KEY_SS_CURRENT_SELECTED, currentSelected);
    }

    private static final String PREF = "drawerfragment_pref";
    private static final String SHOW_INSTAGRAM = "show_instagram";

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than just transparent, so the banner stops taking space; Animator also calls
        // onAnimationEnd after a cancel, so this runs then too.
        instagramArea.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
