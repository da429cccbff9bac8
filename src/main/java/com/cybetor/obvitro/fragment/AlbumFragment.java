/*
 * Shows one album as a two-page pager, with its photos and its contributors. onCreate builds a
 * request executor that stores the fetched Album in AlbumStorage. While resumed, the fragment
 * subscribes to that storage so the cached album field follows each update. The options menu
 * appears only with an account and offers share, invite, a venue attribution link, and hide or
 * unhide depending on the album's muted flag.
 */
package com.cybetor.obvitro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.AlbumStorage;
import com.cybetor.obvitro.tasks.EE_MuteAlbumTask;
import com.cybetor.obvitro.utils.ShareIntent;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.mjolnir.ObjectStorageRequestExecutor;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.storage.Storage;

public class AlbumFragment extends AbstractViewPagerFragment
		implements Storage.Subscription, CameraFragment.AlbumHoldingFragment {

    private static final long DEFAULT = Long.MIN_VALUE;
	private static String TAG = "AlbumFragment_";
	
	/**
	 * An existing fragment with the tag from the bundle is reused, and its arguments are left
	 * unchanged; only a new fragment gets the bundle.
	 */
	public static AlbumFragment getOrCreate(FragmentManager fragmentManager, Bundle b) {
		String tag = b.getString("NavIntent.key.tag");
		AlbumFragment f = (AlbumFragment)fragmentManager.findFragmentByTag(tag);
		if (f==null) {
			f = new AlbumFragment();
			f.setArguments(b);
		}
		return f;
	}

	public static String TAG(String albumId, String albumType) {
		// For example, TAG("42", "venue") gives "AlbumFragment_42_type_venue".
		return TAG+albumId+"_type_"+albumType;
	}

    private String albumId, albumType;
    private Album album;
    private ObjectStorageRequestExecutor osre;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// This overrides the base class choice, so the menu depends only on whether an account
		// exists.
		setHasOptionsMenu(App.the().hasAccount());
        albumId = getArguments().getString("NavIntent.key.albumId");
        albumType = getArguments().getString("NavIntent.key.albumType");
        // The executor is built once per fragment; each onResume uses it for a new fetch whose
        // result goes into AlbumStorage.
        osre = ObviTro.album(albumId)
				.defaults()
				.with(App.the().account())
                    .storeObject(Album.class)
					.in(AlbumStorage.getInstance());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setPagerAdapter(new AlbumAdapter());
    }
	
	@Override
	public void onResume() {
		super.onResume();

        // The stored copy is read first, so a cached album is available before the fetch finishes.
        album = AlbumStorage.getInstance().get(albumId);

        osre.fetch(null)
			.enqueue(App.queue);

        // Subscribing after the fetch is enqueued still works, because onUpdate rereads storage on
        // every action, and onPause removes the subscription.
        AlbumStorage.getInstance().subscribe(albumId, this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
        AlbumStorage.getInstance().unsubscribe(albumId, this);
	}
	
	@Override
	protected int getFlags() {
		int flags = super.getFlags();
		// don't use full screen when grid is inside fantastic four pager
		if (!(getParentFragment() instanceof FantasticFourFragment))
			flags |= FLAG_FULL_SCREEN;
		return flags;
	}

    @Override
    public void onUpdate(Storage.Subscription.Action action) {
        album = AlbumStorage.getInstance().get(albumId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

		if(App.the().hasAccount())
			inflater.inflate(R.menu.menu_frag_album, menu);
    }

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		if(App.the().hasAccount())
		{	
			MenuItem mi = menu.findItem(R.id.album_fsq_attribution);
			// The attribution item is shown only for albums whose type is "venue".
			if(mi != null) mi.setVisible("venue".equals(albumType));
			
			try{
				// If the album has not loaded yet, reading muted throws and is caught, so both
				// items keep their current visibility.
				menu.findItem(R.id.album_hide).setVisible(!album.muted);
				menu.findItem(R.id.album_unhide).setVisible(album.muted);
			} catch(NullPointerException npe) {}
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = true;
		
		switch (item.getItemId()) {
        case R.id.album_share:
        	
        	// Sharing does nothing until the album is loaded.
        	if(album != null)
        	{
        		new Track.Event("share existing content")
        		.param("type", "album")
        		.send();
        		
        		Intent i = ShareIntent.shareAlbum(App.the(), new Intent(android.content.Intent.ACTION_SEND), album);
                Intent intent = Intent.createChooser(i, App.the().getResources().getString(R.string.action_share));
                startActivity(Tools.testIntent(intent, i));
        	}
        	break;
         	
		case R.id.album_invite:
        	if(album != null)
            	getNavigation().navigateTo(NavigationIntent.getAlbumInvitePeople(album, null));
        	// After navigating, the item also goes to the superclass, and its result becomes the
        	// return value.
        	isSelected = super.onOptionsItemSelected(item);
        	break;
        	
		case R.id.album_fsq_attribution:
			
			try {
				String url = "http://foursquare.com/venue/%s?ref=YOUR_FOURSQUARE_CLIENT_ID";
				// The venue id from the album's location fills the URL. Any failure, such as a
				// missing album or location, is swallowed and nothing opens.
				String format = String.format(url, album.location.venueService.id);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(format));
				getActivity().startActivity(browserIntent);
			} catch (Exception e) {
			}
			
			break;
			
		case R.id.album_hide:
			// Hide and unhide start the same task with true or false; the menu changes once
			// onUpdate delivers the stored album.
			new EE_MuteAlbumTask(albumId, true).start(App.the());
			break;
			
		case R.id.album_unhide:
			new EE_MuteAlbumTask(albumId, false).start(App.the());
			break;

		default:
        	isSelected = super.onOptionsItemSelected(item);
			break;
		}
		
        return isSelected;
    }
	
    private class AlbumAdapter extends FragmentPagerAdapter {

        /**
         * The photo list is created once and kept, so later getItem calls for page 0 return the
         * same instance.
         */
        ListFragment listFragment;

        public AlbumAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            FragmentManager fm = getChildFragmentManager();
            Fragment f;
            switch (position) {
                case 0:
                    if(listFragment == null)
                        listFragment = (ListFragment) NavigationIntent.getFragment(fm, NavigationIntent.getAlbumPhotos(albumId, albumType));
                    f = listFragment;
                    break;

                case 1:
                    //List view for all Contributors
                    f = NavigationIntent.getFragment(fm, NavigationIntent.getAlbumContributors(albumId));
                    break;

                default:
                    f = null;
                    break;
            }

            return f;
        }

        @Override
        public int getCount() {
            //One tab for the album's photos and one for its contributors
            return 2;
        }
    }

	@Override
	public Album getAlbum() {
		return album;
	}

}
