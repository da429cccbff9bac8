/*
 * Abstract base activity that gives each activity its own Otto Bus as a Mortar scope service,
 * registers a fixed set of navigation, task, tracking and search-suggestion subscribers on it
 * between onStart and onStop, and posts lifecycle marker events onto it. It sends Up and Back
 * first to the fragment in R.id.content when that fragment implements DeviceNavigation, hands
 * permission results to an optional PermissionControl, and reads the NavIntent extras to tell
 * whether the screen is a dialog or home.
 */
package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.cybetor.obvitro.bus.BusLogger;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.SubNav;
import com.cybetor.obvitro.bus.SubSearchSuggestion;
import com.cybetor.obvitro.bus.SubTask;
import com.cybetor.obvitro.bus.SubTrack;
import com.cybetor.obvitro.fragment.UserAgreementFragment;
import com.cybetor.obvitro.navi.DeviceNavigation;
import com.cybetor.obvitro.notifications.ActivityNotificationBuilder;
import com.cybetor.obvitro.notifications.EEInstanceIDListenerService;
import com.cybetor.obvitro.tasks.EE_OauthTask;
import com.cybetor.obvitro.utils.Threading;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.mortar.MortarActivity;
import com.obvitro.traktor.LastDriver;
import com.obvitro.ui.util.PermissionControl;
import com.squareup.otto.Bus;

import mortar.MortarScope;

public abstract class BaseActivity extends MortarActivity {

  /**
   * Marker events without payload, posted on the bus from the matching lifecycle methods.
   */
  public static class OnPause {
  }

  public static class OnResume {
  }

  public static class OnStart {
  }

  public static class OnStop {
  }

  /**
   * Posted through Threading.defer whenever any startActivity variant is called.
   */
  public static class OnStartNextActivity {
  }

  /**
   * Carries the arguments of onActivityResult unchanged; data may be null.
   */
  public static class OnActivityResult {

    public final int requestCode;
    public final int resultCode;
    public final Intent data;


    public OnActivityResult(int requestCode, int resultCode, Intent data) {
      this.requestCode = requestCode;
      this.resultCode = resultCode;
      this.data = data;
    }
  }

  /**
   * Starts true, turns false only at the end of onResume and true again at the end of onPause.
   */
  private boolean isPaused = true;

  /**
   * Set in onStart; every bus call in this class is skipped while it is null.
   */
  protected Bus bus;

  /**
   * These subscribers are created in onCreate, registered in onStart, unregistered in onStop and
   * set to null in onDestroy.
   */
  private SubNav subNav;
  private SubTask subTask;
  private SubTrack.SubEvents subTrackEvents;
  private SubTrack.SubPages subTrackPages;
  private SubSearchSuggestion subSearchSuggestion;

  private PermissionControl permissionControl;

  /**
   * The toolbar's navigation button: Up, handed first to the content fragment. With upIsUp it
   * goes up (onUpPressed), otherwise it acts as Back.
   */
  public static class UpPressedListener implements View.OnClickListener {
    private final boolean upIsUp;

    public UpPressedListener(boolean upIsUp) {
      this.upIsUp = upIsUp;
    }

    @Override
    public void onClick(View v) {
      // The host activity is found by unwrapping the view's context.
      onUpPressed(findActivity(v.getContext()), upIsUp);
    }
  }

  /** Pops the fragment back stack, or finishes the activity when it is empty. */
  public static class PopStackFinishOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      popStackOrFinish(findActivity(v.getContext()));
    }
  }

  private static void popStackOrFinish(Activity activity) {
    if (activity instanceof FragmentActivity) {
      FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
      // With one or more back-stack entries a single entry is popped and the activity stays open.
      if (fm.getBackStackEntryCount() > 0) {
        fm.popBackStack();
        return;
      }
    }
    // A null activity is ignored.
    if (activity != null) activity.finish();
  }

  /**
   * Up was pressed: the content fragment may handle it (DeviceNavigation); otherwise, with upIsUp,
   * the activity goes up (onUpPressed), else Up acts as Back.
   */
  public static void onUpPressed(Activity activity, boolean upIsUp) {
    if (activity instanceof FragmentActivity) {
      Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
      // The fragment returns true to claim the press, which ends handling here.
      if (f instanceof DeviceNavigation && ((DeviceNavigation) f).onUpNavigationPressed()) return;
    }
    // Without upIsUp, Back runs through onBackPressed, which in a BaseActivity offers the press to
    // the fragment's Back handler as well.
    if (!upIsUp) {
      activity.onBackPressed();
    } else if (activity instanceof BaseActivity) {
      ((BaseActivity) activity).onUpPressed();
    } else {
      // A plain activity that is not a BaseActivity gets the default pop-or-finish.
      popStackOrFinish(activity);
    }
  }

  /** Goes up one level: the previous screen of this activity, or the one before the activity. */
  protected void onUpPressed() {
    // Default Up behaviour; subclasses may override it.
    popStackOrFinish(this);
  }

  /** The toolbar gets the back arrow, and it closes this screen (onUpPressed). */
  public Toolbar setupUpFinish(Toolbar toolbar) {
    toolbar.setNavigationIcon(R.drawable.actionbar_back);
    // The listener calls this activity's onUpPressed directly, so unlike UpPressedListener it does
    // not offer the press to the content fragment first.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onUpPressed();
      }
    });
    return toolbar;
  }

  /** Back goes first to the content fragment (DeviceNavigation). */
  @Override
  public void onBackPressed() {
    Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
    if (f instanceof DeviceNavigation && ((DeviceNavigation) f).onBackPressed()) return;
    // Reached only when no DeviceNavigation fragment claimed the press.
    super.onBackPressed();
  }

  // unwraps context wrappers until an Activity is found
  public static Activity findActivity(Context context) {
    // Stops at the first Activity; for example a theme wrapper around an activity is unwrapped
    // once. A context that is neither a wrapper nor an activity gives null.
    while (context instanceof ContextWrapper && !(context instanceof Activity)) {
      context = ((ContextWrapper) context).getBaseContext();
    }
    if (context instanceof Activity) {
      return (Activity) context;
    }
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Tools.adjustFontScale(this);
    // Runs only on a fresh start; after recreation the saved state is non-null and this is
    // skipped.
    if (savedInstanceState == null) {
      UserAgreementFragment.showIfNecessary(getSupportFragmentManager());
    }


    // Push registration and the OAuth task run only when an account exists.
    if (App.the().hasAccount()) {
      if (!EEInstanceIDListenerService.Companion.isRegisteredWithObviTro()) {
        EEInstanceIDListenerService.Companion.registerWithObviTro();
      }
      EE_OauthTask.executeIfNeeded();
    }

    // Created here so that onStart can register them.
    subNav = new SubNav(this);
    subTask = new SubTask();
    subTrackEvents = new SubTrack.SubEvents();
    subTrackPages = new SubTrack.SubPages();
    subSearchSuggestion = new SubSearchSuggestion();

    // Paired with the call in onSaveInstanceState so that PermissionControl state survives
    // recreation.
    PermissionControl.onCreate(this, savedInstanceState);
  }


  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    PermissionControl.onSaveInstanceState(this, outState);
  }

  @Override
  protected void onStart() {
    super.onStart();

    ActivityNotificationBuilder.clearNotifications();

    // If the lookup throws, the activity finishes and the field keeps its previous value, which is
    // null on a first start.
    try {
      bus = BusService.get(this);
    } catch (Exception ex) {
      // just finish if Bus-Service is not available
      finish();
    }

    if (bus != null) {
      if (subNav != null) bus.register(subNav);
      bus.register(subTask);
      bus.register(subTrackEvents);
      bus.register(subTrackPages);
      bus.register(subSearchSuggestion);
    }

    if (bus != null) {
      // Posted after registration, so the subscribers above receive OnStart.
      bus.post(new OnStart());
    }
  }

  @Override
  protected void onStop() {
    if (bus != null) {
      // Posted before unregistering, so the subscribers still receive OnStop.
      bus.post(new OnStop());
    }

    super.onStop();

    try {
      // Otto throws for a subscriber that is not registered; only this call is guarded.
      if (subNav != null && bus != null) bus.unregister(subNav);
    } catch (RuntimeException ex) {
      // subscriber not registered
    }
    if (bus != null) bus.unregister(subTask);
    if (bus != null) bus.unregister(subTrackEvents);
    if (bus != null) bus.unregister(subTrackPages);
    if (bus != null) bus.unregister(subSearchSuggestion);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cleared so the subscribers are not held after destruction; onStart checks subNav for null.
    subNav = null;
    subTask = null;
    subTrackEvents = null;
    subTrackPages = null;
    subSearchSuggestion = null;
  }

  @Override
  protected void onResume() {
    LastDriver.onResume(this);
    if (bus != null) {
      // OnResume is posted before super.onResume and before isPaused turns false.
      bus.post(new OnResume());
    }

    super.onResume();
    isPaused = false;
  }

  public boolean isPaused() {
    return isPaused;
  }

  @Override
  protected void onPause() {
    if (bus != null) {
      // OnPause is posted before super.onPause.
      bus.post(new OnPause());
    }

    super.onPause();
    LastDriver.onPause(this);
    isPaused = true;
  }

  public boolean isDialog() {
    try {
      // Missing extras throw inside isDialog and give false.
      return isDialog(getIntent().getExtras());
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * A missing type reads as 0. For example a tablet with type 10 gives true, while a phone gives
   * false for any type.
   */
  public static boolean isDialog(@NonNull Bundle bundle) {
    final int type = bundle.getInt("NavIntent.key.type");
    return DeviceInfo.get(App.the()).isTablet && (type == 10 || type == 21);
  }


  public boolean isHome() {
    try {
      return isHome(getIntent().getExtras());
    } catch (Exception ex) {
      return false;
    }
  }

  public boolean is(String type) {
    try {
      // A missing typeString defaults to an empty string, so only an empty type matches.
      return getIntent().getExtras().getString("NavIntent.key.typeString", "").equals(type);
    } catch (Exception ex) {
      return false;
    }
  }

  public static boolean isHome(@NonNull Bundle bundle) {
    // Only type 31 counts as home; a missing type reads as 0 and gives false.
    return bundle.getInt("NavIntent.key.type") == 31;
  }

  @Override
  public void setTitle(CharSequence title) {
    // The superclass is not called; only the toolbar title changes, and nothing happens if the
    // layout has no R.id.toolbar.
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      toolbar.setTitle(title);
    }
  }

  @Override
  protected void addSystemServices(MortarScope.Builder scopeBuilder) {
    super.addSystemServices(scopeBuilder);

    // Each activity scope gets its own Bus, logged under the activity's simple class name and
    // stored under this service key.
    Bus bus = new Bus();
    new BusLogger(bus, getClass().getSimpleName());
    scopeBuilder.withService("com.cybetor.obvitro.bus.BUS_SERVICE", bus);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // remove legacy menu
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      // Consuming the menu key stops the legacy options menu from opening.
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  public void setPermissionControl(PermissionControl permissionControl) {
    this.permissionControl = permissionControl;
  }

  public PermissionControl getPermissionControl() {
    return permissionControl;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case PermissionControl.REQUEST_CODE:
        // Results for request code PermissionControl.REQUEST_CODE go only to permissionControl. They are dropped if none is
        // set. Other codes go to the superclass.
        if (permissionControl != null) {
          permissionControl.onRequestPermissionsResult(permissions, grantResults);
        }
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void startActivity(Intent intent) {
    // The event is dispatched before the activity is started; the same order holds in the three
    // overloads below.
    dispatchStartActivityEvent();
    super.startActivity(intent);
  }

  @Override
  public void startActivity(Intent intent, Bundle options) {
    dispatchStartActivityEvent();
    super.startActivity(intent, options);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    dispatchStartActivityEvent();
    super.startActivityForResult(intent, requestCode);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
    dispatchStartActivityEvent();
    super.startActivityForResult(intent, requestCode, options);
  }

  private void dispatchStartActivityEvent() {
    // The bus is looked up again here rather than read from the field, and the event goes through
    // Threading.defer with a zero delay instead of a direct post.
    final Bus bus = BusService.get(this);
    if (bus != null) Threading.defer(new OnStartNextActivity(), bus, 0L);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (bus != null) {
      // Bus subscribers receive the result before super.onActivityResult passes it on to the
      // fragments.
      bus.post(new OnActivityResult(requestCode, resultCode, data));
    }

    super.onActivityResult(requestCode, resultCode, data);
  }
}
