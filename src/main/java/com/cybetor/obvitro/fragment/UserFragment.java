/*
 * Shows a user's profile as a three-page pager (photos, followers, following) backed by a User
 * object cached in UserStorage. onCreate resolves which user to show and builds a request executor
 * that stores fetched users in that cache; onResume reads the cache, fetches when data is missing
 * and subscribes to changes, and onPause unsubscribes. Each cache update calls
 * updateBlockedStatus, which switches between the pager and a blocked-user overlay. The options
 * menu offers share and block/unblock, with its labels set from the cached user's state.
 */
package com.cybetor.obvitro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.MainDialogActivity;
import com.cybetor.obvitro.PostOnboardingActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.SettingsActivity;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.UserStorage;
import com.cybetor.obvitro.tasks.EE_BlockUserTask;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.FormatUtils;
import com.cybetor.obvitro.utils.ShareIntent;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.UserHeaderView;
import com.obvitro.mjolnir.ObjectStorageRequestExecutor;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;

public class UserFragment extends AbstractViewPagerFragment implements Storage.Subscription {

	/**
	 * Equal to Long.MIN_VALUE, the value onResume treats as a count that has not been loaded yet.
	 */
	private final static long DEFAULT = -9223372036854775808l /* Long.MIN_VALUE */;
	private static String TAG = "UserFragment.tag.";

    /**
     * Return an existing or create a new instance of UserFragment
     *
     * @param fm Fragment manager
     * @param b  Bundle (recommended through NavigationIntent - user specific NavigationIntents)
     */
    public static UserFragment getOrCreate(FragmentManager fm, Bundle b) {
        // The tag to look up comes from the bundle; when a fragment with that tag already exists
        // it is returned as is, and the new bundle is not applied to it.
        UserFragment f = (UserFragment) fm.findFragmentByTag(b.getString("NavIntent.key.tag"));
        if (f == null) {
            // not existing yet? create it
            f = new UserFragment();
            f.setArguments(b);
        }
        return f;
    }

	/**
	 * Builds a per-user tag by appending the id to the prefix, for example "UserFragment.tag."
	 * plus "42".
	 */
	public static String TAG(String userId) {
		return TAG + userId;
	}

   private ObjectStorageRequestExecutor osre;
   private String userId;
   private User user;
   private View blockedUser;

   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setHasOptionsMenu(true);

       // type 1: own profile
       if (getArguments().getInt("NavIntent.key.type") == 1) {
			try {
				// If reading the account id throws, the fragment falls back to the "me" alias.
				userId = App.the().account().id;
			} catch (Exception e) {
				userId = "me";
			}
       } else {
           userId = getArguments().getString("NavIntent.key.userId");
       }

       // Fetches through this executor write the User into UserStorage, which then notifies the
       // subscription registered in onResume.
       osre = ObviTro.user(userId)
		       .defaults()
		       .with(App.the().account())
		       .storeObject(User.class)
		       .in(UserStorage.getInstance());
   }

	@Override
	protected int layoutId() {
		return R.layout.frag_user_view_pager;
	}

	@Override
	protected int pagerId() {
		return R.id.frag_user_view_pager_pager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		blockedUser = v.findViewById(R.id.blocked_user_layout);
		((UserHeaderView)blockedUser.findViewById(R.id.userHeaderView))
				.forceBlocked()
				.setDataId(userId)
				.setTransparentActionBar();
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setPagerAdapter(new Adapter());
	}

	@Override
   public void onResume() {
      super.onResume();

       // The cached user is shown right away, and the fetch below only refreshes it.
       user = UserStorage.getInstance().get(userId);
       updateBlockedStatus();

       // A fetch is queued when no user is cached or when any of the five counts still holds
       // Long.MIN_VALUE.
       if (user == null || /* anyways fetch a little more reliable data */
		       user != null && (
				       user.totalFollowers == Long.MIN_VALUE ||
						       user.totalFriends == Long.MIN_VALUE ||
						       user.totalLikedAlbums == Long.MIN_VALUE ||
						       user.totalLikedPhotos == Long.MIN_VALUE ||
						       user.totalPhotos == Long.MIN_VALUE
		       )) { // lazy loading
           osre.fetch(null).enqueue(App.queue);
       }

       // Subscribing after the cache read means later store changes reach onUpdate while the
       // fragment is resumed.
       UserStorage.getInstance().subscribe(userId, this);
   }

   @Override
   public void onPause() {
      super.onPause();

      UserStorage.getInstance().unsubscribe(userId, this);

       // Only for the user's own profile, the current tab is recorded as the root screen: 0 grid,
       // 1 followers, 2 following.
       if (App.isSelf(userId)) {
           switch (getCurrentItem()) {
               case 0:
                   MainActivity.currentRootScreen = "own_profile_grid";
                   break;
               case 1:
                   MainActivity.currentRootScreen = "own_profile_followers";
                   break;
               case 2:
                   MainActivity.currentRootScreen = "own_profile_following";
                   break;
           }
       }
   }

   @Override
   protected int getFlags() {
       int flags = super.getFlags();
       // Flag 8 is added only when this fragment is not nested in a FantasticFourFragment.
       if (! (getParentFragment() instanceof FantasticFourFragment)) {
           // not part of a fantastic four
           flags |= 8;
       }
       return flags;
   }

   @Override
   public void onUpdate(Action action) {
       user = UserStorage.getInstance().get(userId);
       updateBlockedStatus();
   }

	private void updateBlockedStatus() {
		// Does nothing until a user is cached, leaving the initial visibility from the layout.
		if (user != null) {
			android.support.v4.app.Fragment currentFragment = Tools.getFragmentByPosition(getChildFragmentManager(), getViewPager(), getCurrentItem());
			if (!user.blocked && !user.restricted) {
				getViewPager().setVisibility(View.VISIBLE);
				blockedUser.setVisibility(View.INVISIBLE);
				// The current page's user-visible hint is turned on or off with the pager, so it
				// acts as visible only while the pager is shown.
				if (currentFragment != null && !currentFragment.getUserVisibleHint()) {
					currentFragment.setUserVisibleHint(true);
				}

			} else {
				getViewPager().setVisibility(View.INVISIBLE);

				blockedUser.setVisibility(View.VISIBLE);
				// A blocked or restricted profile clears the action bar's background and title so
				// the overlay header shows instead.
				getActivity().getActionBar().setBackgroundDrawable(null);
				getActivity().getActionBar().setTitle(null);
				if (currentFragment != null && currentFragment.getUserVisibleHint()) {
					currentFragment.setUserVisibleHint(false);
				}
			}
		}
	}

	private void block() {
		if (user != null) {
			String dialogTitle = "";
			// Title and message are chosen from the current state: an unblocked user gets the
			// block texts, a blocked one gets the unblock texts.
			if (!user.blocked)
				dialogTitle = getString(R.string.block_user);
			else
				dialogTitle = getString(R.string.unblock_user);
			String s = !user.blocked ? getString(R.string.block_user_dialog_block_msg) :
					getString(R.string.block_user_dialog_unblock_msg);
			DialogUtil.getAlertDialogBuilder(getActivity())
					.setTitle(dialogTitle)
					.setMessage(s)
					.setPositiveButton(getString(R.string.block_user_dialog_positive), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Track.event("block user");
							dialog.dismiss();
							// The task is sent the opposite of the user's blocked flag as read at
							// click time, so one dialog both blocks and unblocks.
							new EE_BlockUserTask(user.id, !user.blocked).start(App.the());

						}
					})
					.setNegativeButton(getString(R.string.block_user_dialog_negative), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
		}
	}

	private void share() {
           if (user == null) return;
           Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Compares with the account's user id to label the analytics event as own profile or
		// another profile.
		boolean isOwnProfile = userId.equals(App.the().account().user.id);
		new Track.Event("Share Existing Content").param("type", isOwnProfile ? "own profile" : "profile").send();
           shareIntent = ShareIntent.shareUser(App.the(), shareIntent, user);
           Intent chooser = Intent.createChooser(shareIntent, getResources().getString(R.string.action_share));
           startActivity(Tools.testIntent(chooser, shareIntent));
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Without an account no menu items are added; the self menu is added on top of the user
		// menu only on the user's own profile.
		if (App.the().hasAccount()) {
			inflater.inflate(R.menu.menu_user, menu);

			if(Tools.myself(userId))
				inflater.inflate(R.menu.menu_self_user, menu);
		}
	}

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        try {
	        if (getParentFragment() instanceof FantasticFourFragment) {
		        // Inside a FantasticFourFragment, the sibling search menu is hidden while this
		        // profile is visible; a NullPointerException from the lookup chain is ignored.
		        android.support.v4.app.Fragment f = getParentFragment().getFragmentManager().findFragmentByTag("SearchMenuFragment.tag");
		        if (f != null) f.setMenuVisibility(false);
	        }
        } catch (NullPointerException e){
        }
    }

    @Override
    protected void onBecomeInvisible() {
        super.onBecomeInvisible();
        // The search menu is shown again on leaving, unless MainDialogActivity is active.
        if (getParentFragment() instanceof FantasticFourFragment && !MainDialogActivity.isActive) {
            android.support.v4.app.Fragment f = getParentFragment().getFragmentManager().findFragmentByTag("SearchMenuFragment.tag");
            if (f != null) f.setMenuVisibility(true);
        }
    }

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (App.the().hasAccount()) {
			try {
			    // On the user's own profile the share item is relabelled as sharing the profile
			    // and the block item is hidden.
			    if(Tools.myself(userId)) {
				    menu.findItem(R.id.menu_item_user_share).setTitle(getResources().getString(R.string.label_share_profile));
				    menu.findItem(R.id.menu_item_user_block).setVisible(false);
			    }

				// Once the user is loaded, the block item's title follows the blocked state and
				// sharing is hidden for blocked users; any exception leaves the menu as it was.
				if(user != null){
					menu.findItem(R.id.menu_item_user_block).setTitle(user.blocked ? getString(R.string.unblock_user) : getString(R.string.block_user));
					menu.findItem(R.id.menu_item_user_share).setVisible(user.blocked ? false : true);
				}

			} catch (Exception e) { }
		}
	}


   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
           case R.id.menu_item_liked_photos:
               getNavigation().navigateTo(NavigationIntent.getLikedPhotos());
               return true;
           case R.id.menu_item_favorite_albums:
               getNavigation().navigateTo(NavigationIntent.getFavoriteAlbums());
               return true;
           case R.id.menu_item_settings:
               SettingsActivity.start(getActivity(), false);
               return true;
           case R.id.menu_item_find_friends:
               Track.event("access find friends");
               startActivity(PostOnboardingActivity.intent(getActivity(), 2, true, false));
               getActivity().overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
               break;
           case R.id.menu_item_user_block:
           {
		       block();
			   return true;
           }
		  case R.id.menu_item_user_share:
			   share();
			   return true;
       }
       return super.onOptionsItemSelected(item);
   }


	private class Adapter extends FragmentPagerAdapter {

		public Adapter() {
			super(getChildFragmentManager());
		}

		/**
		 * Return the Fragment associated with a specified position.
		 *
		 * @param position
		 */
		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			Fragment fragment = null;
			// The user's own id is replaced by the "me" alias before building the child pages.
			String userId = App.isSelf(UserFragment.this.userId) ? "me" : UserFragment.this.userId;
			switch (position) {
				case 0:
					fragment = NavigationIntent.getFragment(getChildFragmentManager(), NavigationIntent.getUserPhotos(userId));
					break;
				case 1:
					fragment = NavigationIntent.getFragment(getChildFragmentManager(), NavigationIntent.getFollowers(userId));
					break;
				case 2:
					fragment = NavigationIntent.getFragment(getChildFragmentManager(), NavigationIntent.getFollowing(userId));
					break;
				default:
					break;
			}

			return fragment;
		}

		/**
		 * Return the number of views available.
		 */
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the adapter's data set
			// changes.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title = "";
			// Titles stay empty until the user is loaded and while the user is blocked; otherwise
			// each is the formatted count followed by its label, such as the photo count then the
			// photos label.
			if (user != null && (user == null || !user.blocked)) {
				StringBuilder sb = new StringBuilder();
				switch (position) {
					case 0:
						sb.append(FormatUtils.formatLongNumber(user.totalPhotos));
						sb.append(getString(R.string.label_photos));
						title = sb;
						break;
					case 1:
						sb.append(FormatUtils.formatLongNumber(user.totalFollowers));
						sb.append(getString(R.string.label_followers));
						title = sb;
						break;
					case 2:
						sb.append(FormatUtils.formatLongNumber(user.totalFriends));
						sb.append(getString(R.string.label_friends));
						title = sb;
						break;
					default:
						break;
				}
			}
			return title;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			if ((getCount() == 1) && object instanceof ListFragment) {
				getChildFragmentManager().beginTransaction().remove(((android.support.v4.app.Fragment) object)).commitAllowingStateLoss();
			} else {
				super.destroyItem(container, position, object);
			}

		}
	}
}
