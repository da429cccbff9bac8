/*
 * Subscribes to the tap events of a bus and turns each one into navigation, a share chooser, a
 * dialog or an activity launch. Most handlers build a navigation Bundle or a route string and pass
 * it to one of the two navigate methods. A route whose router output names its own activity opens
 * through Navigate. A bundle is handed to the activity when that activity is a
 * NavigationIntent.Listener, and otherwise is sent in an Intent to the named activity or the home
 * activity. Because Otto delivers events to the handlers of their supertypes, subclass events such
 * as Photo.Like, User.Follow and MenuItem.UserAction reach the handler of their base class.
 */
package com.cybetor.obvitro.bus;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.MainActionBarActivity;
import com.cybetor.obvitro.PhotoProcessStart;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.DecoratedFragment;
import com.cybetor.obvitro.fragment.OpenEditDialogFragment;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.navi.Navigate;
import com.cybetor.obvitro.utils.ShareIntent;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.widgets.PhotoOptions;
import com.obvitro.chips.Linkify;
import com.obvitro.events.OnTapNativeBlog;
import com.obvitro.holders.CardLocation;
import com.obvitro.router.ActivityPlugin;
import com.obvitro.router.Router;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.CardItem;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.ui.decorator.SingleInputDecorator;
import com.obvitro.ui.util.NavigationTap;
import com.obvitro.ui.util.PermissionControl;
import com.obvitro.ui.view.OttoFloatingActionButton;
import com.squareup.otto.Subscribe;

/**
 * Turns the taps of an activity's bus into navigation: the navigation bundle goes to the
 * activity when it is a {@link NavigationIntent.Listener}, else to a new home activity.
 */
public class SubNav {
    /** AlbumWidgetConfigureActivity.KEY_IS_WIDGET */
    static final String KEY_IS_WIDGET = "AlbumWidgetConfigureActivity.key.widgetConfig";

    /**
     * Every handler starts activities, dialogs and results from this activity.
     */
    private final Activity activity;

    public SubNav(Activity activity) {
        this.activity = activity;
    }

    /**
     * Uri.encode percent-encodes the text, so it can be used inside a query, e.g. "Old Town"
     * becomes "Old%20Town".
     */
    public static String encode(String text) {
        return Uri.encode(text);
    }

    public static void showAndStyleAlert(Activity activity, Dialog dialog) {
        // The dialog is not shown when the activity is already finishing.
        if (!activity.isFinishing()) dialog.show();
    }

    public boolean navigate(Bundle bundle) {
        // A null bundle means nothing to open and returns false.
        if (bundle == null) return false;
        if (activity instanceof NavigationIntent.Listener) {
            return ((NavigationIntent.Listener) activity).navigateTo(bundle);
        }
        Intent intent = new Intent();
        // The bundle's activity key picks the class, with the home activity as the fallback; the
        // whole bundle travels as an extra.
        intent.setClassName(activity, bundle.getString(ActivityPlugin.KEY_ACTIVITY, Navigate.HOME_ACTIVITY));
        intent.putExtra("NavigationIntent.key.navigationIntentBundle", bundle);
        activity.startActivity(intent);
        return true;
    }

    /** a route of the navigation map; one with an activity of its own opens there */
    public boolean navigate(String route) {
        Bundle bundle = Router.from(App.the()).outputFor(route);
        // Route output that names an activity is opened through Navigate; any other output goes
        // through navigate(Bundle).
        if (bundle.containsKey(ActivityPlugin.KEY_ACTIVITY)) {
            Navigate.from(activity).to(route).go();
            return true;
        }
        return navigate(bundle);
    }

    @Subscribe
    public void onNavigationTap(NavigationTap.Event tap) {
        navigate(tap.route);
    }

    @Subscribe
    public void onPhoto(OnTap.Photo tap) {
        Photo photo = tap.getData();
        if (photo == null) return;
        // Checked before the switch, because a Bubble's fixed action 7 has no case of its own.
        if (tap instanceof OnTap.Photo.Bubble) {
            navigate(NavigationIntent.handleBubbleEntity((Linkify.Entity) ((OnTap.Photo.Bubble) tap).entity, activity));
            return;
        }
        switch (tap.getAction()) {
            case 0:
                navigate(NavigationIntent.getPhoto(photo));
                break;
            case 1:
                if (photo.user != null) navigate(NavigationIntent.getUserProfile(photo.user));
                break;
            case 4:
                // Only this case reads targetValue, which must then be a String.
                navigate(NavigationIntent.getInteractions(photo, photo.id, (String) tap.targetValue, true, true));
                break;
            case 5:
                navigate(NavigationIntent.getInteractions(photo, photo.id, null, false, false));
                break;
            case 6:
                navigate(NavigationIntent.getInteractions(photo, photo.id, null, true, false));
                break;
            case 8:
                PhotoOptions.show(tap.view, photo, null, false);
                break;
            case 9:
                OpenEditDialogFragment.show(tap.view, (BaseActivity) activity, photo.openEdit, photo.id);
                break;
        }
    }

    @Subscribe
    public void onFab(OttoFloatingActionButton.OnTapEvent tap) {
        // the screen's FAB data: a mission's screen sends to the mission
        Object data = null;
        if (activity instanceof FragmentActivity) {
            Fragment content = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
            Decorator.FABDataInstigator fab = content instanceof DecoratedFragment
                    ? (Decorator.FABDataInstigator) ((DecoratedFragment) content).decorators().getFirstDecoratorOfType(Decorator.FABDataInstigator.class) : null;
            if (fab != null) data = fab.getFABData();
        }
        if (data instanceof Mission) onMission(new OnTap.Mission((Mission) data, tap.view, null, "fab"));
        else OttoFloatingActionButton.launchCamera(tap.view, activity, null);
    }

    /** the seller form's end: 5 back to the screen that opened it (the upload), else on to the home */
    @Subscribe
    public void onEnterMarket(OnTap.EnterMarket tap) {
        // Action 5 closes the form's activity; any other action routes to "home".
        if (tap.getAction() == 5) activity.finish();
        else navigate("home");
    }

    /** a mission's photo or send button: the home's camera dialog, for the mission */
    @Subscribe
    public void onMission(OnTap.Mission tap) {
        // Only a MainActionBarActivity with a camera controller reacts; on any other activity the
        // tap does nothing.
        if (activity instanceof MainActionBarActivity && ((MainActionBarActivity) activity).cameraController != null) {
            ((MainActionBarActivity) activity).cameraController.popDialogForMission(tap.getData());
        }
    }

    /** a photo of the picker (action 6): its path goes to the photo process, for request UPLOAD_REQ_CODE */
    @Subscribe
    public void onPhotoPopup(OnTap.PhotoPopup tap) {
        // Other actions, or a tap without a file path, are ignored.
        if (tap.getAction() == 6 && tap.getData() != null) {
            activity.startActivityForResult(PhotoProcessStart.getPhoto(activity, 6, null, tap.getData()), MainActionBarActivity.UPLOAD_REQ_CODE);
        }
    }

    @Subscribe
    public void onUser(OnTap.User tap) {
        // Follow taps are delivered here too and must not open a profile.
        if (!(tap instanceof OnTap.User.Follow) && tap.getData() != null) {
            navigate(NavigationIntent.getUserProfile(tap.getData()));
        }
    }

    @Subscribe
    public void onNativeBlog(OnTapNativeBlog tap) {
        // The two checks are independent; action 2 needs User data, and action 5 searches albums
        // by the data's string form.
        if (tap.getAction() == 2 && tap.getData() instanceof User) navigate(NavigationIntent.getUserProfile((User) tap.getData()));
        if (tap.getAction() == 5 && tap.getData() != null) navigate(NavigationIntent.getSearchAlbum(String.valueOf(tap.getData())));
    }

    @Subscribe
    public void onAlbum(OnTap.Album tap) {
        // the album widget's configuration screen takes the tapped album for itself
        if (activity.getIntent() != null && activity.getIntent().getBooleanExtra(KEY_IS_WIDGET, false)) return;
        // A tap without an album is ignored.
        if (tap.getData() != null) navigate(NavigationIntent.getAlbum(tap.getData()));
    }

    @Subscribe
    public void onUserHeader(OnTap.UserHeader tap) {
        User user = tap.getData();
        // Actions 1 and 3 open the same settings route; only actions 7 and 8 read the user's id.
        switch (tap.getAction()) {
            case 1:
            case 3:
                navigate("settings/profile");
                break;
            case 5:
                navigate("market/sell/start?source=profile");
                break;
            case 6:
                if (tap.entity != null) navigate(NavigationIntent.handleBubbleEntity((Linkify.Entity) tap.entity, activity));
                break;
            case 7:
                navigate(NavigationIntent.getFollowers(user.id));
                break;
            case 8:
                navigate(NavigationIntent.getFollowing(user.id));
                break;
        }
    }

    @Subscribe
    public void onAlbumHeader(OnTap.AlbumHeader tap) {
        Album album = tap.getData();
        switch (tap.getAction()) {
            case 2:
                // For latitude 48.1, longitude 11.5 and the name "Old Town" the URI is
                // "geo:48.1,11.5?q=Old%20Town".
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:" + album.location.latitude + "," + album.location.longitude + "?q=" + encode(album.name))));
                break;
            case 3:
                navigate(NavigationIntent.getAlbumContributors(album.id));
                break;
        }
    }

    @Subscribe
    public void onSeePhotos(OnTap.SeePhotos tap) {
        // Action 1 opens the user's photos; any other action treats the id as an album's.
        navigate(tap.getAction() == 1 ? NavigationIntent.getUserPhotos(tap.getData()) : NavigationIntent.getAlbumPhotos(tap.getData(), null));
    }

    @Subscribe
    public void onCard(OnTap.Card tap) {
        CardItem item = tap.getData();
        // the enable-location card asks for the permission; once granted, CardLocation.GotPermission has the cards reload
        if (tap.getAction() == 9) PermissionControl.with((BaseActivity) activity).require(Manifest.permission.ACCESS_FINE_LOCATION)
                .success(CardLocation.GotPermission.class).check();
        // The permission check for action 9 runs before this return, so it also works for a tap
        // without an item.
        if (item == null) return;
        // a photo of the card's grid opens that photo
        if (tap.tappedPhotoId != null) {
            // With cardPhotoIds [a, b, c] and b tapped, the index is 1, so item.photos.get(1)
            // opens.
            navigate(NavigationIntent.getPhoto(item.photos.get(tap.cardPhotoIds.indexOf(tap.tappedPhotoId))));
            return;
        }
        switch (tap.getAction()) {
            case 1:
                // The post URL is encoded because it becomes the value of the route's url
                // parameter.
                if (item.blogPost != null) navigate("blog?url=" + encode(item.blogPost.url));
                break;
            case 2:
                if (item.mission != null) navigate(NavigationIntent.getMission(item.mission));
                break;
            case 3:
                if (item.album != null) navigate(NavigationIntent.getAlbum(item.album));
                break;
            case 5:
                navigate(NavigationIntent.getPopularFeed());
                break;
            case 6:
                navigate(NavigationIntent.getNearbyLiveFeed(item.lat, item.lng));
                break;
            case 7:
                if (item.user != null) navigate(NavigationIntent.getUserProfile(item.user));
                break;
        }
    }

    @Subscribe
    public void onMissions(OnTap.Missions tap) {
        // A Missions tap with null data opens the list of all missions.
        navigate(tap.getData() == null ? NavigationIntent.getMissions() : NavigationIntent.getMission(tap.getData()));
    }

    @Subscribe
    public void onSearch(OnTap.Search tap) {
        navigate(NavigationIntent.getSearch(tap.getData()));
    }

    @Subscribe
    public void onFindFriends(OnTap.FindFriends tap) {
        switch (tap.getAction()) {
            case 1:
                // Action 1 asks for find-friends mode 1, action 3 for mode 2.
                navigate(NavigationIntent.getFindFriends(1));
                break;
            case 3:
                navigate(NavigationIntent.getFindFriends(2));
                break;
            case 5:
                // the invite mail of FindFriends' invite button
                Intent invite = new Intent(Intent.ACTION_SEND).setType("plain/text")
                        .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_friends_app_mail_subject))
                        .putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.invite_friends_app_mail), App.the().account().user.id));
                activity.startActivity(Tools.testIntent(Intent.createChooser(invite, activity.getString(R.string.send_email)), invite));
                break;
        }
    }

    @Subscribe
    public void onEmptyState(OnTap.EmptyState tap) {
        // Every empty-state tap opens find-friends mode 0, whatever its action.
        navigate(NavigationIntent.getFindFriends(0));
    }

    @Subscribe
    public void onSettings(OnTap.Settings tap) {
        String[] routes = {"settings/profile", "settings/sharing", "settings/notifications", "settings/nsfw",
                "settings/email", "settings/about", null, "settings/facebook", null, "settings/photoCredits"};
        // The action indexes the route array, so action 2 opens "settings/notifications"; actions
        // 6 and 8 hold null, and out-of-range actions, do nothing.
        if (tap.getAction() >= 0 && tap.getAction() < routes.length && routes[tap.getAction()] != null) {
            navigate(routes[tap.getAction()]);
        }
    }

    @Subscribe
    public void onMenuItem(OnTap.MenuItem tap) {
        // UserAction and BlockUser events also land in this switch, so their action codes share
        // these cases.
        switch (tap.getAction()) {
            case 1:
                navigate(NavigationIntent.getLikedPhotos());
                break;
            case 2:
                navigate(NavigationIntent.getFavoriteAlbums());
                break;
            case 4:
                if (tap.getData() instanceof User) {
                    Intent share = ShareIntent.shareUser(activity, new Intent(Intent.ACTION_SEND), (User) tap.getData());
                    activity.startActivity(Intent.createChooser(share, activity.getString(R.string.action_share)));
                }
                break;
            case 5:
                // Starts the settings activity by class name rather than through the router.
                activity.startActivity(new Intent().setClassName(activity, "com.cybetor.obvitro.SettingsActivity"));
                break;
            case 6:
                navigate(NavigationIntent.getFindFriends(0));
                break;
            case 15:
                importInstagram();
                break;
            case 10:
                // the venue album's page on the web; an album without a venue opens nothing
                Album venue = tap.getData() instanceof Album ? (Album) tap.getData() : null;
                // Opens nothing unless the album, its location and its venue service are all
                // present.
                if (venue != null && venue.location != null && venue.location.venueService != null) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://foursquare.com/venue/%s?ref=YOUR_FOURSQUARE_CLIENT_ID", venue.location.venueService.id))));
                }
                break;
            case 11:
                if (tap.getData() instanceof Album) {
                    Intent share = ShareIntent.shareAlbum(activity, new Intent(Intent.ACTION_SEND), (Album) tap.getData());
                    activity.startActivity(Intent.createChooser(share, activity.getString(R.string.action_share)));
                }
                break;
            case 12:
                if (tap.getData() instanceof Album) navigate(NavigationIntent.getAlbumInvitePeople((Album) tap.getData(), null));
                break;
        }
    }

    @Subscribe
    public void onInstagramImporter(OnTap.InstagramImporter tap) {
        importInstagram();
    }

    private void importInstagram() {
        // The result comes back to the activity's onActivityResult with request code 67.
        activity.startActivityForResult(new Intent().setClassName(activity, "com.cybetor.obvitro.InstagramImportActivity"), 67);
    }

    /** the onboarding form's next step, or after a log-in the app afresh; events with success or an error are tracking only */
    @Subscribe
    public void onForm(OnTap.Form tap) {
        // Events with success or an error are skipped here.
        if (tap.success || tap.error != null) return;
        // TYPE_FINISH restarts the app; any other type becomes a route, e.g. "email" goes to
        // "form/email".
        if (SingleInputDecorator.TYPE_FINISH.equals(tap.getData())) App.restart(activity);
        else navigate("form/" + tap.getData());
    }

    @Subscribe
    public void onBlogPost(OnTap.BlogPost tap) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, tap.getData());
        // A null title leaves the chooser with the system's default heading.
        activity.startActivity(Intent.createChooser(share, null));
    }
}
