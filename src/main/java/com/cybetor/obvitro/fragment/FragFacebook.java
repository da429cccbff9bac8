/*
 * Wraps the Facebook SDK session in a fragment with no UI of its own, so screens can connect a
 * Facebook account to the Obvitro backend and ask for publish permission. A hidden LoginButton
 * starts the login, and UiLifecycleHelper passes lifecycle events and activity results on to the
 * session. Session state changes arrive in onSessionStateChange. Opened sessions are checked on a
 * background thread, which either logs in or signs up when no account exists, or posts the new
 * token to the server. Every outcome becomes a Message for a main-looper handler, which hands it
 * to each registered Listener, so listeners run on the UI thread.
 */
package com.cybetor.obvitro.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.tasks.EE_FollowMultiple;
import com.cybetor.obvitro.utils.Log;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.User;
import com.facebook.AccessToken;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragFacebook extends Fragment {
	private static final String TAG = "FragFacebook";

	/**
	 * SharedPreferences key, in the obvitroPrefs file, for how many friends a new sign-up was set
	 * to follow; loginOrSignUp writes it.
	 */
	public static final String KEY_ADDED_FROM_FACEBOOK = "com.cybetor.obvitro.key.addedFromFacebook";

	private UiLifecycleHelper uiHelper;

	private LoginButton btn;

	/**
	 * Argument key under which getOrCreate stores the read permissions that onCreate gives to the
	 * login button.
	 */
	private static final String KEY_READ_PERMISSIONS = "FragFacebook.KEY_READ_PERMISSIONS";
	private Handler handler;

	/**
	 * Set by connectToFb when it is called before onCreate has built the button; onResume then
	 * performs the delayed click once and clears the flag.
	 */
	boolean attemptedToPressButton;

	/**
	 * Set by a publish-permission request and cleared by either publish outcome; while set, a
	 * token sync reports publish results instead of connect results.
	 */
	private boolean madePermissionRequest;

	public static final String READ_PERMISSION_PUBLIC_PROFILE = "public_profile";
	public static final String READ_PERMISSION_EMAIL = "email";
	public static final String READ_PERMISSION_USER_FRIENDS = "user_friends";

	public static final String WRITE_PERMISSION_PUBLISH_ACTIONS = "publish_actions";
	public static final String WRITE_PERMISSION_MANAGE_PAGES = "manage_pages";


	/**
	 * Sign-up also asks for email and settings leave it out; the upload sets split read-only, read
	 * plus publish, and publish-only requests.
	 */
	public static final ArrayList<String> SIGN_UP_READ_PERMISSIONS = new ArrayList<>(Arrays.asList(
			READ_PERMISSION_PUBLIC_PROFILE,
			READ_PERMISSION_EMAIL,
			READ_PERMISSION_USER_FRIENDS
	));

	public static final ArrayList<String> SETTINGS_READ_PERMISSIONS = new ArrayList<>(Arrays.asList(
			READ_PERMISSION_PUBLIC_PROFILE,
			READ_PERMISSION_USER_FRIENDS
	));

	public static final ArrayList<String> UPLOAD_READ_PERMISSIONS = new ArrayList<>(Arrays.asList(
			READ_PERMISSION_PUBLIC_PROFILE
	));

	public static final ArrayList<String> UPLOAD_READ_WRITE_PERMISSIONS = new ArrayList<>(Arrays.asList(
			READ_PERMISSION_PUBLIC_PROFILE
			,WRITE_PERMISSION_PUBLISH_ACTIONS
	));

	public static final ArrayList<String> UPLOAD_WRITE_PERMISSIONS = new ArrayList<>(Arrays.asList(
            WRITE_PERMISSION_PUBLISH_ACTIONS
	));

	/**
	 * Request code sent with the publish-permission request; its activity result reaches the
	 * session through uiHelper.onActivityResult.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 2688;

	public static FragFacebook getOrCreate(FragmentManager fm)
	{
		// The permissions matter only when a new fragment is created; an existing one is returned
		// unchanged.
		return getOrCreate(fm, UPLOAD_READ_PERMISSIONS);
	}

	/**
	 * Finds the fragment by TAG so one instance serves the activity. A new one is added with
	 * commitAllowingStateLoss, which does not run at once, so its onCreate may come later. Callers
	 * must accept null when the manager throws IllegalStateException.
	 */
	public static FragFacebook getOrCreate(FragmentManager fm, ArrayList<String> readPermissions)
	{
		try
		{
			FragFacebook r = (FragFacebook) fm.findFragmentByTag(TAG);
			if( r == null )
			{
				Bundle args = new Bundle();
				args.putStringArrayList(KEY_READ_PERMISSIONS, readPermissions);

				r = new FragFacebook();
				r.setArguments(args);
				fm.beginTransaction().add(r,TAG).commitAllowingStateLoss();
			}
			return r;
		}
		catch (IllegalStateException ex)
		{
			return null;
		}
	}

	/**
	 * One callback is shared by the UI helper and by the sessions opened in migrateToken and
	 * executePermissionsCheck, so every session state change goes through onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session,
						 SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * A HashSet, so a listener added twice still gets each event only once.
	 */
	HashSet<Listener> listeners = new HashSet<Listener>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new FacebookFragmentHandler(this);
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);

		// The button is built here but placed in the view only in onResume; it stays hidden and is
		// used only for its click, which starts Facebook login with the read permissions from the
		// arguments.
		btn = new LoginButton(getActivity());
		btn.setFragment(this);
		List<String> readPermissions = getArguments().getStringArrayList(KEY_READ_PERMISSIONS);
		btn.setReadPermissions(readPermissions);
		btn.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (uiHelper != null)
			uiHelper.onResume();

		// the hidden login button is attached to the activity's content view while resumed
		((FrameLayout)getActivity().findViewById(android.R.id.content)).addView(btn);

		// Replays a click that connectToFb asked for before onCreate had run.
		if(attemptedToPressButton && btn != null)
		{
			btn.performClick();
			attemptedToPressButton = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		((FrameLayout)getActivity().findViewById(android.R.id.content)).removeView(btn);

		if (uiHelper != null)
			uiHelper.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (uiHelper != null)
			uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uiHelper != null)
			uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Exceptions from saving the session state are swallowed, so they cannot abort the
		// fragment's own save.
		try
		{
			if (uiHelper != null)
				uiHelper.onSaveInstanceState(outState);
		}
		catch (Exception e) { }
	}

	/**
	 * A null listener is ignored. Results come later through the listener callbacks, not as a
	 * return value.
	 */
	public void connectToFb(Listener listener)
	{
		if (listener != null) {
			listeners.add(listener);
		}

		if (btn != null)
			btn.performClick();
		else
			attemptedToPressButton = true;
	}

	public boolean isFacebookConfigured()
	{
		// Depends only on the backend account, which must exist and have its Facebook service
		// status equal to "active", and not on the local Session.
		return App.the().hasAccount() &&
				"active".equals(App.the().account().services.facebook.status);
	}

	/**
	 * Uses the permissions cached on the open session. An empty query is true for any open
	 * session, and a missing or closed session gives false.
	 */
	public boolean hasPermissions(List<String> queriedPermissions)
	{
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			List<String> permissions = getPermissions(session);
			if (permissions != null
					&& permissions.containsAll(queriedPermissions)) {
				return true;
			}
		}

		return false;
	}

	public void requestFacebookPublishPermissions()
	{
		requestFacebookPublishPermissions(UPLOAD_WRITE_PERMISSIONS);
	}

	public void requestFacebookPublishPermissions(List<String> requestedPermissions)
	{
		// The flag stays set until a publish success or error clears it. While it is set,
		// verifyTokenWithObvitro reports publish outcomes instead of connect success. It is set even
		// when there is no open session, and then nothing else happens.
		madePermissionRequest = true;

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened())
		{
            List<String> permissions = getPermissions(session);

			// getPermissions never returns null, so only the containsAll test decides whether any
			// requested permission is missing.
			boolean reAuth = permissions == null || !permissions.containsAll(requestedPermissions);

			// Success is reported at once only when every permission is present and the backend
			// already shows Facebook as active; otherwise the SDK request is made, and its outcome
			// returns through the session callback.
			if (!reAuth && isFacebookConfigured()) {
				onRequestPublishSuccess();
			} else {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, requestedPermissions)
						.setRequestCode(REAUTH_ACTIVITY_CODE);
				try {
					// A failure to start the request is logged but not sent to listeners, and
					// madePermissionRequest stays set.
					session.requestNewPublishPermissions(newPermissionsRequest);
				} catch (Throwable t) {
					Log.crash("FragFacebook.requestFacebookPublishPermissions", t);
				}
			}
		}
	}

	private void onSessionStateChange(Session session, SessionState state,
									  Exception exception) {
		Log.i(TAG, "onSessionStateChange: " + state);

		// Opened or token-updated sessions are checked with the backend. Otherwise a failed login
		// gives a connect error, and any exception also gives a publish error, so listeners can
		// get both for one failure.
		if (session != null && session.isOpened() && ( state.equals(SessionState.OPENED_TOKEN_UPDATED) || state.equals(SessionState.OPENED) )) {
			verifyTokenWithObvitro();
		} else {
			if(state != null) {
				if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
					onConnectError(exception);
				}
			}
			if (exception != null) {
				onRequestPublishError(exception);
			}
		}
	}

	private void verifyTokenWithObvitro() {
		// Every path through the runnable below ends in a success or error helper, and each of
		// those sends inProgress(false).
		inProgress(true);
		App.backgroundPost("FragFacebook, verifyTokenWithObvitro", new Runnable() {

			@Override
			public void run() {
				if (!App.the().hasAccount()) {
					loginOrSignUp();
					return;
				}

				try {
					// If the server already holds this exact token, nothing is posted. Any
					// exception here, such as a null stored token, falls through to the full sync
					// below.
					if (App.the().account().services.facebook.access_token.equals(Session.getActiveSession().getAccessToken())) {

						Log.i(TAG, "facebook token already synced with obvitro");
                        if (!madePermissionRequest) {
                            onConnectSuccess();
                        } else {
							onRequestPublishError(null);
                        }

						return;
					}
				} catch (Exception ex) { }

				try {
					Session session = Session.getActiveSession();
					// fetch the facebook user and hand the new token to the server
					Response response = Request.newMeRequest(session, null).executeAndWait();
					GraphUser user = response.getGraphObjectAs(GraphUser.class);
					// Any failure in the Graph request or the post is reported as a connect error,
					// even while a publish request is pending.
					ObvitroApiV2.postFacebookKeys(user.getId(), session.getAccessToken());

                    if (madePermissionRequest) {
                        onRequestPublishSuccess();
                    } else {
                        onConnectSuccess();
                    }
				} catch (Exception e) {
					Log.e(TAG, "failed to sync new facebook token", e);
					onConnectError(e);
				}
			}
		});
	}

	/**
	 * Rebuilds a Facebook session from the token stored on the backend account when no session is
	 * open. Nothing happens if Facebook is not active or the token is empty.
	 */
	public void migrateToken() {
		if(isFacebookConfigured())
		{
            try
			{
				Session session = Session.getActiveSession();
				String token = App.the().account().services.facebook.access_token;
				if (!TextUtils.isEmpty(token)) {
					if (session == null || !session.isOpened()) {
						if (!TextUtils.isEmpty(token)) {
							// The token is built from the bare string with null for every other
							// field, so executePermissionsCheck runs next to fill in the granted
							// permissions.
							AccessToken accessToken = AccessToken.createFromExistingAccessToken(token, null, null, null, null);
							session = new Session(App.the());
							session.open(accessToken, callback);
							Session.setActiveSession(session);
                            executePermissionsCheck();
						}
					}
				}

			}
			catch(Exception e)
			{
				Log.e(TAG, "failed to migrate a token", e);
			}
		}
	}

    /**
     * Never returns null, so callers can call containsAll directly.
     */
    public List<String> getPermissions(Session session) {
        List<String> permissions = session.getPermissions();
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        return permissions;
    }

    /**
     * Reads the granted permissions from the Graph API on a background thread and reopens the
     * session with a token that carries them, so later hasPermissions checks see them. With no
     * open session it calls migrateToken instead.
     */
    public void executePermissionsCheck() {
        App.backgroundPost("FragFacebook, executePermissionsCheck", new Runnable() {
            @Override
            public void run() {
                try {
                    Session session = Session.getActiveSession();
                    if (session != null && session.isOpened()) {
                        Request permissionRequest = Request.newGraphPathRequest(session, "/me/permissions", null);
                        Response response = permissionRequest.executeAndWait();
                        GraphObject graphObject = response.getGraphObject();

                        JSONObject jsonObject = graphObject.getInnerJSONObject();

                        ArrayList<String> permissions = new ArrayList<>();

                        try {
                            JSONArray array = jsonObject.getJSONArray("data");
                            // Only the first element of data is read; its keys are taken as
                            // permission names.
                            JSONObject permObject = array.getJSONObject(0);

                            // granted permissions are marked with "1"
                            for (Iterator<String> iterator = permObject.keys(); iterator.hasNext(); ) {
                                String nextKey = iterator.next();
                                String value = permObject.optString(nextKey, "0");

                                if (value.equals("1")) {
                                    permissions.add(nextKey);
                                }
                            }
                        } catch (Throwable t) {
                            Log.e(TAG, "failed checking facebook permissions", t);
                        }

                        // An empty list, including one left empty by a parse failure, leaves the
                        // session as it is. Otherwise the old session is closed and cleared, and a
                        // new one opens with the same token string.
                        if (permissions.size() > 0) {
                            AccessToken accessToken = AccessToken.createFromExistingAccessToken(session.getAccessToken(), null, null, null, permissions);
                            session.closeAndClearTokenInformation();
                            session = new Session(App.the());
                            session.open(accessToken, callback);
                            Session.setActiveSession(session);
                        }
                    } else {
                        migrateToken();
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "failed checking facebook permissions", t);
                }
            }
        });
    }

	/**
	 * Sets the token field of the in-memory account to null without saving it, then closes the
	 * active session and clears its cached token. Nothing happens when there is no account.
	 */
	public static void clearFacebook() {
		if(App.the().hasAccount())
		{
			App.the().account().services.facebook.access_token = null;
			Session session = Session.getActiveSession();
			if (session != null) {
				session.closeAndClearTokenInformation();
			}
		}
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * These helpers run on the background thread, so they send Messages instead of calling
	 * listeners; each one also ends the progress state.
	 */
	private void onConnectSuccess()
	{
		Message m = new Message();
		m.what = FacebookFragmentHandler.CONNECT_SUCCESS;
		m.obj = App.the().account();
		if(handler != null)
			handler.sendMessage(m);
		inProgress(false);
	}

    /**
     * Publish outcomes also reset madePermissionRequest, so later token syncs report connect
     * outcomes again.
     */
    private void onRequestPublishSuccess()
	{
		Message m = new Message();
		m.what = FacebookFragmentHandler.REQUEST_PUBLISH_SUCCESS;
		m.obj = App.the().account();
		if(handler != null)
			handler.sendMessage(m);
		inProgress(false);
		madePermissionRequest = false;
    }

	private void onRequestPublishError(Exception e)
	{
		Message m = new Message();
		m.what = FacebookFragmentHandler.REQUEST_PUBLISH_ERROR;
		m.obj = e;
		if(handler != null)
			handler.sendMessage(m);
		inProgress(false);
		madePermissionRequest = false;
	}

	private void onConnectError(Exception e)
	{
		Message m = new Message();
		m.what = FacebookFragmentHandler.CONNECT_ERROR;
		m.obj = e;
		if(handler != null)
			handler.sendMessage(m);
		inProgress(false);
	}

	private void inProgress(boolean inProgress)
	{
		Message m = new Message();
		m.what = FacebookFragmentHandler.IN_PROGRESS;
		m.obj = inProgress;
		if(handler != null)
			handler.sendMessage(m);
	}


	/**
	 * Runs on the background thread from verifyTokenWithObvitro. For a new account, the friends
	 * from getFriends(1) are followed in one task. With three friends, 3 goes both into the
	 * preference and into totalFriends. With none, totalFriends becomes 0 and the preference is
	 * left as it was.
	 */
	private void loginOrSignUp()
	{
		try {
			Session session = Session.getActiveSession();
			// fetch the facebook user and log in or sign up with it
			Response response = Request.newMeRequest(session, null).executeAndWait();
			GraphUser user = response.getGraphObjectAs(GraphUser.class);
			// The expiry is passed in epoch milliseconds.
			Account u = ObvitroApiV2.facebookLogin(user.getId(), session.getAccessToken(), session.getExpirationDate().getTime());
			if (u.isNew)
			{
				ArrayList<User> friendsToFollow = ObvitroApiV2.getFriends(1);

				if (friendsToFollow.size() > 0)
				{
					String[] arrayFriendsToFollow = new String[friendsToFollow.size()];

					for (int i = 0; i < friendsToFollow.size(); i++) {
						arrayFriendsToFollow[i] = friendsToFollow.get(i).id;
					}

					new EE_FollowMultiple(arrayFriendsToFollow).start(App.the());

					SharedPreferences.Editor e = App.the().getSharedPreferences(
							"obvitroPrefs", App.MODE_PRIVATE).edit();

					e.putInt(FragFacebook.KEY_ADDED_FROM_FACEBOOK, friendsToFollow.size());
					e.commit();
				}

				u.user.totalFriends = friendsToFollow.size();
			}
			App.the().setCurrentUser(u);
            onConnectSuccess();
		} catch (Exception e) {
			onConnectError(e);
		}
	}

	/**
	 * Static and holding only a weak reference, so pending messages do not keep a destroyed
	 * fragment alive, and messages that arrive after it is collected are dropped. The main looper
	 * puts every listener call on the UI thread.
	 */
	private static final class FacebookFragmentHandler extends Handler {

		public static final int CONNECT_SUCCESS = 1;
		public static final int CONNECT_ERROR = 2;
        public static final int REQUEST_PUBLISH_ERROR = 3;
        public static final int REQUEST_PUBLISH_SUCCESS = 4;
		public static final int IN_PROGRESS = 5;

		private WeakReference<FragFacebook> _f;

		public FacebookFragmentHandler(FragFacebook f) {
			super(Looper.getMainLooper());
			_f = new WeakReference<FragFacebook>(f);
		}

		@Override
		public void handleMessage(Message msg) {
			FragFacebook f = _f.get();
			if (f != null) {
				switch (msg.what) {
					case CONNECT_SUCCESS:
						for (Listener l : f.listeners) {
							l.onConnectSuccess((Account) msg.obj);
						}
						break;
					case CONNECT_ERROR:
						for (Listener l : f.listeners) {
							l.onConnectError((Throwable) msg.obj);
						}
						break;
					case REQUEST_PUBLISH_ERROR:
						for (Listener l : f.listeners) {
							l.onRequestPublishError((Throwable) msg.obj);
						}
						break;
					case REQUEST_PUBLISH_SUCCESS:
						for (Listener l : f.listeners) {
							l.onRequestPublishSuccess((Account) msg.obj);
						}
						break;
					case IN_PROGRESS:
						for (Listener l : f.listeners) {
							l.inProgress((Boolean) msg.obj);
						}
						break;
				}
			}
		}

	}

	/**
	 * Called only by FacebookFragmentHandler, on the main thread. onRequestPublishError can
	 * receive null when the token was already synced.
	 */
	public static interface Listener {
		void onConnectSuccess(Account account);
		void onConnectError(Throwable t);
		void inProgress(boolean in);
		void onRequestPublishError(Throwable t);
		void onRequestPublishSuccess(Account account);
	}
}
