/*
 * Hosts the app's main screen: creation sends users without an account to Start, finishes after
 * handling a Wear voice reply, or else builds the views, the camera controller and the toolbar
 * wrapper and shows a default screen or the one the launching intent asks for. Every navigation
 * request is a Bundle passed to navigateTo, which debounces it. On tablets, content that
 * isDialogContent accepts goes to MainDialogActionBarActivity via startActivityForResult, and
 * other content replaces the fragment in R.id.content. onActivityResult takes back what that
 * dialog returns. subToolbar is on the bus from onStart to onStop, and acidCatHandler listens on
 * App.queue from onResume to onPause.
 */
package com.cybetor.obvitro;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.RemoteInput;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.FrameLayout;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.bus.SubToolbar;
import com.cybetor.obvitro.fragment.AppRateDialog;
import com.cybetor.obvitro.fragment.NewsMenuFragment;
import com.cybetor.obvitro.fragment.StaticHeaderViewPagerFragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.notifications.ActivityNotificationBuilder;
import com.cybetor.obvitro.notifications.GcmHandler;
import com.cybetor.obvitro.os.NfcHandler;
import com.cybetor.obvitro.tasks.EE_SendCommentTask;
import com.cybetor.obvitro.toolbar.CameraController;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.OnboardingPrefs;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.Advice;
import com.cybetor.obvitro.widgets.CameraLayout;
import com.obvitro.activity.DecoratedActivity;
import com.obvitro.sdk.Album;

public class MainActionBarActivity extends DecoratedActivity implements NavigationIntent.Listener, WebRequest {

	/**
	 * Intent extra flag; when true on the launching intent, finish() plays the
	 * frag_in_back/frag_out_back animation.
	 */
	protected static final String KEY_USE_DIALOG_ANIM_ON_FINISH = "MainActivity.key.useDialogAnimOnFinish";

	/**
	 * Request code for the dialog activity started in navigateTo; onActivityResult acts on it only
	 * with RESULT_OK or RESULT_NAVIGATION.
	 */
	public static final int UPLOAD_REQ_CODE = 66;

	@Override
	public void onUpPressed() {
		super.onUpPressed();
	}

	/**
	 * Debounce key shared by navigateTo and clearDebounce; a call is dropped whenever Debounce.d
	 * reports true for this key with 555 ms.
	 */
	private static final String DEBOUNCE = "main_activity_navigate_to";

	private NewsMenuFragment newsMenuFragment;
	private Advice.AcidCatHandler acidCatHandler;
	private NfcHandler nfcHandler;

	/**
	 * Starts true so isPaused() reports paused before the first onResume.
	 */
	private boolean isPaused = true;

	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.content)
	FrameLayout content;
	@BindView(R.id.screen_layout_camera_layout)
	CameraLayout cameraLayout;

	/**
	 * Set in onCreate; getSystemService also hands it out under CameraController.CAMERA_SERVICE,
	 * so anything holding this context can look it up.
	 */
	public CameraController cameraController;

	/** Runs the toolbar for the screens (ToolbarHandlers on the bus); registered while started. */
	private SubToolbar subToolbar;

	protected int layoutId() {
		return R.layout.activity_main_actionbar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without an account nothing else is set up, so views, nfcHandler and subToolbar stay
		// null; onStart's null check covers subToolbar.
		if(!App.the().hasAccount()) {
			startActivity(new Intent(this, Start.class));
			GcmHandler.unregisterGcm(this);
			finish();
		} else {
			// A Wear voice reply is fully handled by sending the comment, so the activity closes
			// without building any UI.
			if(handleWearVoiceIntent(getIntent())) {
				finish();
			} else {
				if (acidCatHandler == null) {
					acidCatHandler = new Advice.AcidCatHandler(this);
				}

				nfcHandler = new NfcHandler(this);

				// The layout must be set before ButterKnife.bind so toolbar, content and
				// cameraLayout resolve, and CameraController needs the bound cameraLayout.
				setContentView(layoutId());
				ButterKnife.bind(this);

				// Setup Camera
				cameraController = new CameraController(cameraLayout, this);

				setSupportActionBar(toolbar, cameraController);

				// Only a fresh launch adds fragments; on recreation the fragment manager restores
				// them and just the menu fragment reference is looked up by tag.
				if (savedInstanceState == null) {

					// dialog activities don't get a news menu fragment
					if (!isDialog()) {
						// Added by tag with no container, so it never takes R.id.content.
						newsMenuFragment = new NewsMenuFragment();
						getSupportFragmentManager()
								.beginTransaction()
								.add(newsMenuFragment, "NewsMenuFragment.TAG")
								.commit();
					}

					// A plain launch with no extras runs the app-open hooks; the rate dialog is
					// offered only when WhatsNewActivity.onAppOpen returns false.
					if (getIntent().getExtras() == null) {
						// only first time!

						if (!isDialog()) {
							CameraLayout.onAppOpen(this);
						}

						if (!WhatsNewActivity.onAppOpen(this)) {
							AppRateDialog.onAppOpen(this);
						}

						navigateTo(NavigationIntent.getFantasticFour());
					} else {
						handleIntent(getIntent());
					}
				} else {
					newsMenuFragment = (NewsMenuFragment) getSupportFragmentManager()
							.findFragmentByTag("NewsMenuFragment.TAG");
				}

				// Checked on every creation that reaches here, recreations included.
				if (OnboardingPrefs.shouldShow()) {
					Intent intent = new Intent(this, OnboardingActivity.class);
					intent.putExtra("onboarding.key.showOnlyOnboarding", true);
					startActivity(intent);
				}
			}
		}
	}

	/** The routes are shown as fragments in R.id.content, under the toolbar. */
	@Override
	protected boolean showsRouteScreen() {
		return false;
	}

	/**
	 * The toolbar is run by the ToolbarHandlers that the screens post on the bus (SubToolbar); its
	 * navigation button shows while there is a screen to go back to, and acts as Up.
	 */
	public void setSupportActionBar(Toolbar toolbar, CameraController cameraController) {
		// The back stack listener keeps the navigation button in step with later changes, and the
		// final sync sets it for the current state.
		subToolbar = new SubToolbar(toolbar, cameraController, getSupportFragmentManager());
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				subToolbar.syncToolbarUpState();
			}
		});
		toolbar.setNavigationOnClickListener(new UpPressedListener(false));
		subToolbar.syncToolbarUpState();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered only while started, so the toolbar reacts to bus events only when visible.
		if (bus != null && subToolbar != null) bus.register(subToolbar);
	}

	@Override
	protected void onStop() {
		if (bus != null && subToolbar != null) bus.unregister(subToolbar);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		App.queue.registerListener(acidCatHandler);
	}

	public boolean isPaused() {
		return isPaused;
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.queue.unregisterListener(acidCatHandler);
		isPaused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after tearDown so a later onCreate on this instance builds a new handler.
		if (acidCatHandler != null) {
			acidCatHandler.tearDown();
			acidCatHandler = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// When nothing is in R.id.content yet, the default screen is committed at once and the
		// debounce is cleared, so the navigateTo for this intent just below is not dropped as a
		// repeat within 555 ms.
		if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
			if (!isDialog()) {
				navigateTo(NavigationIntent.getFantasticFour());
				getSupportFragmentManager().executePendingTransactions();
				clearDebounce();
			}
		}

		// An NFC payload takes precedence; the extras are then ignored.
		Bundle nfcBundle = nfcHandler.handleIntent(intent);
		if(nfcBundle != null) {
			navigateTo(nfcBundle);
		} else {
			Bundle b = intent.getExtras();
			if (b != null) {
				// The tracking bundle is sent before any navigation.
				Bundle trackIntent = b.getBundle("com.cybetor.obvitro.utils.Track.Key.actionBundle");
				if (trackIntent != null) {
					Track.send(trackIntent);
				}

				// A Wear voice reply ends handling here, so its navigation bundle is not also
				// opened.
				if (handleWearVoiceIntent(intent)) {
					return;
				}

				Bundle navigationIntent = b
						.getBundle("NavigationIntent.key.navigationIntentBundle");
				// a route's output put in the extras themselves (e.g. the market form from the upload)
				if (navigationIntent == null && b.containsKey("NavigationIntent.key.presenterDecorators")) {
					navigationIntent = b;
				}

				if (navigationIntent != null) {
					// type 26 opens the camera dialog
					if (navigationIntent.getInt("NavIntent.key.type") == 26) {
						Album album = null;
						if (navigationIntent.containsKey("NavIntent.key.album")) {
							// The album is optional; without it popDialogForAlbum gets null.
							album = (Album) navigationIntent.getSerializable("NavIntent.key.album");
						}
						cameraController.popDialogForAlbum(album);
					} else {
						navigateTo(navigationIntent);
					}
				}
			}
		}
	}

	private boolean handleWearVoiceIntent(Intent intent) {
		// Voice intent for Wear
		Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
		if (remoteInput != null) {
			Bundle b = intent.getExtras();
			if(b != null) {
				Bundle navigationIntent = b.getBundle("NavigationIntent.key.navigationIntentBundle");
				if(navigationIntent != null &&
				   navigationIntent.getInt("NavIntent.key.type") == 10) {

					String photoId = navigationIntent.getString("NavIntent.key.photoId");
					if (photoId != null) {
						String replyTo = navigationIntent.getString("NavIntent.key.replyTo");
						String resultKey = "ActivityNotificationBuilder.key.voiceReply";
						String message = remoteInput.getCharSequence(resultKey).toString();
						new EE_SendCommentTask(photoId, replyTo + " " + message).start(this);
						ActivityNotificationBuilder.clearNotifications(this);
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Reads the flag from the intent that launched this activity and replaces the default exit
		// transition.
		if (getIntent().getBooleanExtra(KEY_USE_DIALOG_ANIM_ON_FINISH, false))
			overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode,
									Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK: jump top-level to the default screen, clearing the back stack, run the
		// transaction now so the fragment exists, then move every StaticHeaderViewPagerFragment
		// found to page 1.
		if (requestCode == UPLOAD_REQ_CODE && resultCode == RESULT_OK) {
			navigateTo(NavigationIntent.getFantasticFour(), true);

			// switch the view pager to item 1
			FragmentManager fm = getSupportFragmentManager();
			fm.executePendingTransactions();

			List<Fragment> list = fm.getFragments();
			for (Fragment fragment : list) {
				if (fragment instanceof StaticHeaderViewPagerFragment) {
					((StaticHeaderViewPagerFragment) fragment).setViewPagerCurrentItem(1, true);
				}
			}
		}

		// RESULT_NAVIGATION means the dialog was asked for content it does not show, so that
		// bundle is opened here instead.
		if (requestCode == UPLOAD_REQ_CODE && resultCode == MainDialogActionBarActivity.RESULT_NAVIGATION) {
			Bundle navigationBundle = data.getBundleExtra("NavigationIntent.key.navigationIntentBundle");
			navigateTo(navigationBundle);
		}
	}

	@Override
	public boolean navigateTo(Bundle b) {
		return navigateTo(b, false);
	}

	@Override
	public boolean navigateTo(Bundle b, boolean isTopLevel) {
		// Null or debounced requests report false and change nothing.
		if(b == null || Debounce.d(DEBOUNCE, 555L)) {
			return false;
		}

		// The default screen is put under the dialog when R.id.content is empty, and the debounce
		// is cleared so the dialog's own navigateTo is not dropped.
		if (MainDialogActionBarActivity.isDialogContent(getResources(), b) && !isDialog()) {
			if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
				Bundle defaultIntentBundle = NavigationIntent.getFantasticFour();
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.content, NavigationIntent.getFragment(getSupportFragmentManager(), defaultIntentBundle), NavigationIntent.createTag(defaultIntentBundle))
						.commit();
			}

			clearDebounce();

			Intent intent = new Intent(this, MainDialogActionBarActivity.class);
			intent.putExtra("NavigationIntent.key.navigationIntentBundle", b);
			startActivityForResult(intent, MainActionBarActivity.UPLOAD_REQ_CODE);
			overridePendingTransition(R.anim.dialog_in, R.anim.dialog_out);
		} else {
            FragmentManager fm = getSupportFragmentManager();
            // Top-level navigation pops the whole back stack first, so the new screen becomes the
            // root.
            if(isTopLevel) {
            	fm.popBackStack(null,
                        		getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
            }

            String tag = NavigationIntent.createTag(b);

			Fragment oldFrag = fm.findFragmentById(R.id.content);
			// Asking for the screen already shown, by tag, does nothing and returns false; an
			// empty tag skips this check.
			if (oldFrag != null && !TextUtils.isEmpty(tag) && tag.equals(oldFrag.getTag())) {
				return false;
			}

			Fragment fragment = NavigationIntent.getFragment(fm, b);
			if (fragment != null) {
				FragmentTransaction ft = fm.beginTransaction();
				// Animations only when something is being replaced; the first screen appears
				// without one.
				if (oldFrag != null)
					ft.setCustomAnimations(R.anim.frag_in, R.anim.frag_out, R.anim.frag_in_back, R.anim.frag_out_back);

				ft.replace(R.id.content, fragment, tag);
				// Pushed on the back stack only when a screen is already shown and the request
				// isn't top-level, so Back never leaves R.id.content empty.
				if (!isTopLevel && getSupportFragmentManager().findFragmentById(R.id.content) != null) {
						ft.addToBackStack(null);
				}

				// commit throws IllegalStateException once state is saved; that case is reported
				// as false.
				try {
					ft.commit();
				} catch (IllegalStateException ignored) {
					return false;
				}
			} else {
				return false;
			}
		}

		return true;
	}

	private void clearDebounce() {
		Debounce.clear(DEBOUNCE);
	}

	/**
	 * Dialog mode is decided by the runtime class, so subclasses of MainDialogActionBarActivity
	 * count too.
	 */
	public boolean isDialog() {
		return this instanceof MainDialogActionBarActivity;
	}

	@Override
	public Object getSystemService(@NonNull String name) {
		// Returns cameraController for CameraController.CAMERA_SERVICE and defers every other name
		// to the platform.
		return CameraController.CAMERA_SERVICE.equals(name) ? cameraController : super.getSystemService(name);
	}
}
