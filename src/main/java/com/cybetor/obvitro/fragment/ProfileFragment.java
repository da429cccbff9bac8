/*
 * Shows a user's profile as a header above a pager of child lists: photos, followers and
 * following, plus liked photos and favorite albums on one's own profile. onCreate takes the user
 * id from the arguments, or from the signed-in account when the type argument is 1, and builds a
 * request executor that stores fetched User objects in UserStorage. onResume reads the cached
 * user, fetches again when it is missing or a count still equals the DEFAULT value, and subscribes
 * to storage updates; onPause unsubscribes, so onUpdate refreshes only while resumed. Header taps
 * and menu items start block, follow, share, settings and fullscreen actions, and a blocked or
 * restricted user empties the pager.
 */
package com.cybetor.obvitro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.FullscreenActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.SettingsActivity;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.UserStorage;
import com.cybetor.obvitro.tasks.EE_BlockUserTask;
import com.cybetor.obvitro.tasks.EE_FollowTask;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.FormatUtils;
import com.cybetor.obvitro.utils.ShareIntent;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.UserHeaderView;
import com.obvitro.chips.Linkify;
import com.obvitro.mjolnir.ObjectStorageRequestExecutor;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;

public class ProfileFragment extends AbstractViewPagerFragment implements
        Storage.Subscription, UserHeaderView.Listener {

    /**
     * onResume compares each User count against this value; any count equal to it makes the cached
     * user count as incomplete and triggers a fetch.
     */
    private static final long DEFAULT = Long.MIN_VALUE;

    /**
     * Prefix that TAG(userId) joins with the user id to build a per-user fragment tag.
     */
    private static String TAG = "ProfileFragment.tag.";
    private UserHeaderView header;
    private ObjectStorageRequestExecutor osre;

    /**
     * Reuses the fragment already registered under the bundle's "NavIntent.key.tag" so the same
     * profile is not added twice; only a newly created instance receives the bundle, so a found
     * fragment keeps its original arguments.
     */
    public static ProfileFragment getOrCreate(FragmentManager fm, Bundle b) {
        ProfileFragment f = (ProfileFragment) fm.findFragmentByTag(b
                .getString("NavIntent.key.tag"));

        if (f == null) {
            f = new ProfileFragment();
            f.setArguments(b);
        }

        return f;
    }

    /**
     * For example, a user id of "42" gives "ProfileFragment.tag.42".
     */
    public static String TAG(String userId) {
        return TAG + userId;
    }

    private User user;
    private String userId;
    private boolean isOwnProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Type 1 marks the signed-in user's own profile, whose id comes from the account instead
        // of the "NavIntent.key.userId" argument; isOwnProfile also decides whether the pager has
        // five pages or three.
        isOwnProfile = getArguments().getInt("NavIntent.key.type") == 1;
        if(isOwnProfile)
            userId = App.the().account().id;
        else
            userId = getArguments().getString("NavIntent.key.userId");

        // Built once per fragment and reused by every reloadData call; fetched results are stored
        // as User objects in UserStorage, where onResume and onUpdate read them.
        osre = ObviTro.user(userId)
                    .defaults()
                    .with(App.the().account())
                    .storeObject(User.class)
                    .in(UserStorage.getInstance());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setPagerAdapter(new ProfileAdapter());
    }

    @Override
    protected View getHeader() {
        // The header is bound to the same user id and reports taps back through the Listener
        // methods below; getTitle depends on this field being set here.
        header = new UserHeaderView(getActivity()).setDataId(userId);
        header.setListener(this);
        return header;
    }

    @Override
    public void onResume() {
        // The cached user is read before super.onResume so the field is already current when the
        // base class resumes.
        user = UserStorage
                .getInstance()
                .get(userId);

        super.onResume();

        // A missing user, or one with any count still equal to DEFAULT, is fetched again;
        // otherwise the cached values are applied to the pager and indicator straight away.
        if (user == null
                || (user != null && (user.totalFollowers == DEFAULT
                               || user.totalFriends == DEFAULT
                               || user.totalLikedAlbums == DEFAULT
                               || user.totalLikedPhotos == DEFAULT
                               || user.totalPhotos == DEFAULT))) {
            reloadData();
        } else if (user != null) {
            notifyDataSetChanged();
        }

        // Subscribing on every resume pairs with the unsubscribe in onPause, so storage changes
        // reach onUpdate only while the fragment is in the foreground.
        UserStorage
                .getInstance()
                .subscribe(userId, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        UserStorage
                .getInstance()
                .unsubscribe(userId, this);
    }

    @Override
    protected void reloadData() {
        // Enqueues the fetch on the shared App.queue; its result is not returned here but stored
        // in UserStorage by the executor built in onCreate.
        osre.fetch(null).enqueue(App.queue);
    }

    @Override
    public void onUpdate(Storage.Subscription.Action action) {
        // Every kind of action re-reads the user; a null result leaves the pager and indicator
        // unchanged.
        user = UserStorage
                .getInstance()
                .get(userId);

        if (user != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected String getTitle() {
        // The header only exists after getHeader has run, so until then the title is empty.
        return header == null ? "" : header.getTitle();
    }

    @SuppressWarnings("deprecation")
    private void block() {
        if (user != null) {

            // The dialog wording follows the current state: an unblocked user gets the block
            // texts, a blocked user the unblock texts.
            String dialogTitle = null;

            if (!user.blocked) {
                dialogTitle = getString(R.string.block_user);
            } else {
                dialogTitle = getString(R.string.unblock_user);
            }

            String s = !user.blocked ? getString(R.string.block_user_dialog_block_msg)
                    : getString(R.string.block_user_dialog_unblock_msg);

            new AlertDialog.Builder(getActivity())
                    .setTitle(dialogTitle)
                    .setMessage(s)
                    .setPositiveButton(getString(R.string.block_user_dialog_positive),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Track.event("block user");

                                    dialog.dismiss();
                                    // Sends the inverted state with the user id; the user field is
                                    // read when the button is pressed, so any storage update after
                                    // the dialog opened is used.
                                    new EE_BlockUserTask(
                                            user.id,
                                            !user.blocked)
                                            .start(App.the());
                                }
                            })
                    .setNegativeButton(getString(R.string.block_user_dialog_negative),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .show();
        }
    }

    @SuppressWarnings("deprecation")
    private void share() {
        if (user != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);

            // This local check against the account's user id is used only to label the tracking
            // event as own profile or profile.
            boolean isOwnProfile = userId.equals(App.the().account().user.id);

            new Track.Event("Share Existing Content").param("type", isOwnProfile ? "own profile" : "profile").send();
            startActivity(Intent.createChooser(
                    ShareIntent.shareUser(App.the(), intent, user),
                    getResources().getString(R.string.action_share)));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_user, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Any exception while adjusting items is swallowed, leaving the changes made before it in
        // place.
        try {
            // On one's own profile the share item gets the profile label and the block item is
            // hidden.
            if (Tools.myself(userId)) {
                menu.findItem(R.id.menu_item_user_share).setTitle(
                        getResources().getString(R.string.label_share_profile));
                menu.findItem(R.id.menu_item_user_block).setVisible(false);
            }

            // Until the user has loaded neither item changes; for a blocked user the block item
            // reads as unblock and sharing is hidden.
            if (user != null) {
                menu.findItem(R.id.menu_item_user_block)
                        .setTitle(
                        user.blocked ? getString(R.string.unblock_user) : getString(R.string.block_user));
                menu.findItem(R.id.menu_item_user_share).setVisible(user.blocked ? false : true);
            }

        } catch (Exception ex) {
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the block and share items are handled here; any other item goes to the superclass,
        // whose answer is returned.
        boolean processed = true;

        switch (item.getItemId()) {
            case R.id.menu_item_user_block:
                block();
                break;
            case R.id.menu_item_user_share:
                share();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    @Override
    public void onEditProfileTap(View view) {
        Track.event("access edit profile");
        SettingsActivity.start(getActivity(), true);
    }

    @Override
    public void onFollowTap(View view, User u) {
        // Both the event name and the requested state come from u.following, so a followed user is
        // unfollowed and an unfollowed one followed.
        Track.event(u.following ? "unfollow" : "follow");
        new EE_FollowTask(u.id, !u.following).start(getActivity());
    }

    @Override
    public void onProfilePicTap(View view, User user) {
        // Tapping one's own picture opens settings like the edit action; another user's picture
        // opens fullscreen only when a thumbnail URL is present.
        if (App.isSelf(user)) {
            SettingsActivity.start(getActivity(), true);
        } else {
            if (!TextUtils.isEmpty(user.thumbUrl)) {
                Intent launchIntent = FullscreenActivity.launchIntent(getActivity(), user);
                FullscreenActivity.startFromView(view, launchIntent);
            }
        }
    }

    @Override
    public void onBubbleClicked(View v, Linkify.Entity entity) {
        // Navigation happens only when Debounce.d with key "click" and 333 ms returns false.
        if (!Debounce.d("click", 333L)) {
            getNavigation().navigateTo(NavigationIntent.handleBubbleEntity(entity, getActivity()));
        }
    }

    @Override
    protected void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // The indicator shows only for users who are neither blocked nor restricted; INVISIBLE
        // keeps its layout space.
        if (user != null && indicator != null) {
            indicator.setVisibility(!user.blocked && !user.restricted ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Pages live in this fragment's child fragment manager and follow a fixed order: photos,
     * followers, following, liked photos, favorite albums.
     */
    private class ProfileAdapter extends FragmentPagerAdapter {

        /**
         * A starting value of -1 never equals a real count, so the first getCount call always
         * notifies.
         */
        private int lastCount = -1;

        public ProfileAdapter() {
            super(getChildFragmentManager());
        }

        /**
         * Positions above 4 return null; getCount keeps other profiles to positions 0 to 2.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = null;

            switch (position) {
                case 0:
                    f = NavigationIntent.getFragment(getChildFragmentManager(),
                            NavigationIntent.getUserPhotos(userId));
                    break;
                case 1:
                    f = NavigationIntent.getFragment(getChildFragmentManager(),
                            NavigationIntent.getFollowers(userId));
                    break;
                case 2:
                    f = NavigationIntent.getFragment(getChildFragmentManager(),
                            NavigationIntent.getFollowing(userId));
                    break;
                case 3:
                    f = NavigationIntent.getFragment(getChildFragmentManager(),
                            NavigationIntent.getLikedPhotos(userId));
                    break;
                case 4:
                    // Unlike the other pages this one takes no user id; only a count of 5, on
                    // one's own profile, reaches it.
                    f = NavigationIntent.getFragment(getChildFragmentManager(),
                            NavigationIntent.getFavoriteAlbums());
                    break;
            }

            return f;
        }

        @Override
        public int getCount() {
            // A blocked or restricted user gives 0 pages, otherwise 5 for one's own profile and 3
            // for others; a user not yet loaded counts as neither, so another user's unloaded
            // profile gives 3.
            int count = (user != null && (user.blocked || user.restricted)) ? 0 : isOwnProfile ? 5 : 3;
            // When the count changes, for example from 3 to 0 after blocking, the adapter notifies
            // itself once; lastCount stops later calls with the same count from notifying again.
            if (count != lastCount) {
                lastCount = count;
                notifyDataSetChanged();
            }
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on each notify, so new
            // counts and block state take effect.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence charSequence = "";

            // Titles stay empty until the user loads and for a blocked user; each title is the
            // formatted count followed by its label.
            if (user != null && (user == null || !user.blocked)) {
                StringBuilder sb = new StringBuilder();
                charSequence = sb;

                switch (position) {
                    case 0:
                        sb.append(FormatUtils.formatLongNumber(user.totalPhotos));
                        sb.append(getString(R.string.label_photos));
                        break;
                    case 1:
                        sb.append(FormatUtils.formatLongNumber(user.totalFollowers));
                        sb.append(getString(R.string.label_followers));
                        break;
                    case 2:
                        sb.append(FormatUtils.formatLongNumber(user.totalFriends));
                        sb.append(getString(R.string.label_friends));
                        break;
                    case 3:
                        sb.append(FormatUtils.formatLongNumber(user.totalLikedPhotos));
                        sb.append(getString(R.string.favorite_photos_title));
                        break;
                    case 4:
                        sb.append(FormatUtils.formatLongNumber(user.totalLikedAlbums));
                        sb.append(getString(R.string.actionbar_favorite_albums));
                        break;
                }
            }
            return charSequence;
        }
    }
}
