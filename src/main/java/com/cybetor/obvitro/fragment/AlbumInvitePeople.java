/*
 * Lists users who can be invited to an album and sends the invites. The album is read from the
 * arguments in onCreate and handed to the adapter when adapter() first builds it. Tapping follow
 * on a user marks them invited in the adapter and posts an invite request in a background task. A
 * click on a view this fragment listens to opens a mail chooser with an invite link. Returning
 * from that chooser pops the back stack, and the search menu stays in album-invite mode only
 * between onResume and onPause.
 */
package com.cybetor.obvitro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.AlbumInvitePeopleAdapter;
import com.cybetor.obvitro.tasks.ObviTroTask;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;
import com.obvitro.zeppelin.ListAdapter;

public class AlbumInvitePeople extends UserListFragment implements View.OnClickListener {

	Album album;
	AlbumInvitePeopleAdapter adapter;

	private final int REQUEST_MAIL = 10;

	/**
	 * Returns the fragment already registered for the request, or a new one with the given arguments
	 */
	public static AlbumInvitePeople getOrCreate(FragmentManager fm, Bundle args) {
		RequestBuilder rb = (RequestBuilder) args.getSerializable("NavigationIntent.key.requestBuilder");
		AlbumInvitePeople f = (AlbumInvitePeople) fm.findFragmentByTag(TAG(rb));
		if (f == null) {
			f = new AlbumInvitePeople();
			f.setArguments(args);
		}
		return f;
	}

	@Override
	public ListAdapter adapter() {
		if (adapter == null) {
			// The adapter is built once, so it keeps whatever album is set at that moment; later
			// changes to album do not reach it.
			adapter = (AlbumInvitePeopleAdapter) new AlbumInvitePeopleAdapter().setAlbum(album).setListener(this);
		}

		return adapter;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		album = (Album) getArguments().getSerializable("NavIntent.key.album");
	}

	@Override
	public void onClick(View v) {
		// email
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The link carries the album id in the path and the current user's id as the sender; for
		// album 42 and user 7 it ends in /a/42?type=albumInvite&sender=7.
		String inviteLink = "www.photoshare.example/a/" + album.id + "?type=albumInvite&sender=" + App.the().account().user.id;
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, album.name);
		// The arguments fill the string resource's placeholders in this order: album name, invite
		// link, sender's full name.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.invite_friends_album_mail), album.name, inviteLink, App.the().account().user.fullname));

		startActivityForResult(Tools.testIntent(Intent.createChooser(emailIntent, "Send mail..."), emailIntent), REQUEST_MAIL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The back stack is popped for any result code, so cancelling the mail chooser also leaves
		// the page.
		super.onActivityResult(requestCode, resultCode, data);
		// leave the invite page
		if(requestCode == REQUEST_MAIL)
			getFragmentManager().popBackStack();
	}

	@Override
	public void onFollowClick(View v, User user) {
		// The user is marked invited before the request starts, so the list updates at once; the
		// request's outcome is not checked here.
		adapter.addInvitedUser(user.id);
		new ObviTroTask()
			.setRequestBuilder(ObviTro.path("/v2/albums/"+album.id+"/invites")
					.with(App.the().account())
					.param("user_id", user.id)
					.post())
			.start(App.the());
	}

	@Override
	protected int getFlags() {
		return 2;
	}

    @Override
    public void onResume() {
        super.onResume();

        // Invite mode is set on resume and cleared in onPause, so the search menu targets this
        // album only while this fragment is showing.
        SearchMenuFragment searchFragment = ((SearchMenuFragment) getFragmentManager().findFragmentByTag("SearchMenuFragment.tag"));
        searchFragment.setAlbumInviteMode(album);
    }

    @Override
    public void onPause() {
        super.onPause();

        ((SearchMenuFragment) getFragmentManager().findFragmentByTag("SearchMenuFragment.tag")).setAlbumInviteMode(null);
    }
}
