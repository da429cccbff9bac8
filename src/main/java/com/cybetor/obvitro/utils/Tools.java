package com.cybetor.obvitro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.widgets.HeaderGridView;
import com.obvitro.indexer.Roll;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Utils;
import com.obvitro.storage.Storage;
import com.obvitro.ui.decorator.AuthTaskDecorator;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.ui.view.ScreenFrameLayout;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers the screens share: sizes, the keyboard, image URLs, pagers, checks of input.
 */
public class Tools {

    /** The path under the API host where the images are ("the CDN"). */
    public static final String CDN_PATH = "/thumb/";

    /** The terms of service, in English and in German. */
    public static final String TOS_PATH = "http://www.photoapp.example/terms";
    public static final String TOS_PATH_DE = "http://www.photoapp.example/de/terms";

    /** The largest texture this device's GL takes, once known (GlRenderer2). */
    public static Integer TEXTURE_MAX_SIZE;

    /** The terms of service, in German for German speakers. */
    public static String TOS_PATH() {
        return "de".equals(Locale.getDefault().getLanguage()) ? TOS_PATH_DE : TOS_PATH;
    }

    public static int dp2px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.the().getResources().getDisplayMetrics()));
    }

    public static int sp2px(int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, App.the().getResources().getDisplayMetrics()));
    }

    /** The layouts are made for font scales up to 1.3: a larger system scale is capped there. */
    public static void adjustFontScale(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration.fontScale > 1.3f) {
            configuration.fontScale = 1.3f;
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Lets the tap's ripple show before the runnable acts on it. */
    public static void materialTap(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 150);
    }

    // ---- image URLs (the API host serves /thumb/{sq|w|h}/{size}/{file}) ----

    public static String getSquareThumbnail(int side, String fileId) {
        return Utils.getSquareThumbnail(side, fileId);
    }

    public static String getThumbnailPathByWidth(int width, String fileId) {
        return Utils.getThumbnailPathByWidth(width, fileId);
    }

    public static String getThumbnailPathByWidth(int width, Photo photo) {
        return getThumbnailPathByWidth(width, photo.file_id);
    }

    public static String getThumbnailPathByHeight(int height, Photo photo) {
        return Utils.getThumbnailPathByWidth(height, photo.file_id).replace(CDN_PATH + "w/", CDN_PATH + "h/");
    }

    /** An image that covers width x height: sized by the side that the photo's ratio makes tight. */
    public static String getThumbnailPathByDimensions(int width, int height, Photo photo) {
        if ((long) photo.width * height > (long) photo.height * width) {
            return getThumbnailPathByHeight(height, photo);
        }
        return getThumbnailPathByWidth(width, photo);
    }

    /** The photo as wide as the screen, or as wide as it is when it is smaller. */
    public static String optimalHiRes(Photo photo) {
        int width = App.the().getScreenWidth();
        return getThumbnailPathByWidth(photo.width > 0 ? (int) Math.min(width, photo.width) : width, photo);
    }

    public static float getPhotoWidth(Photo photo, float height) {
        return photo.height <= 0 ? height : height * photo.width / photo.height;
    }

    public static int getRoundedPhotoWidth(Photo photo, int height) {
        return Math.round(getPhotoWidth(photo, height));
    }

    public static int getRoundedPhotoHeight(Photo photo, int width) {
        return photo.width <= 0 ? width : Math.round((float) width * photo.height / photo.width);
    }

    /** A steady alpha from 64 to 191 for a placeholder, so that neighbours differ. */
    public static int stringToAlpha(String s) {
        return 64 + ((s == null ? 0 : s.hashCode()) & 127);
    }

    public static Drawable defaultState(Drawable drawable) {
        drawable.setState(new int[0]);
        return drawable.getCurrent();
    }

    public static Bitmap decodeStream(InputStream in, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (OutOfMemoryError e) {
            Log.w(Tools.class, "decodeStream: out of memory");
            return null;
        }
    }

    // ---- account ----

    public static boolean myself(String userId) {
        return App.isSelf(userId);
    }

    /** Keeps the own photo count right after an upload (+) or a delete (-). */
    public static void incrementUserGlobalPhotoCount(int delta, boolean market) {
        Account account = App.the().account();
        if (account == null || account.user == null) return;
        account.user.totalPhotos = Math.max(0, account.user.totalPhotos + delta);
        account.save();
    }

    /** Log out: the account and what was stored for it go, and the app starts afresh. */
    public static void byeByeMitte(Activity activity) {
        Account.clear(activity);
        // the next account change is a new log-in's (AuthTaskDecorator acts on the first one only)
        AuthTaskDecorator.fireCount.set(0);
        App.the().setCurrentUser(null);
        App.restart(activity);
    }

    /** The services' type numbers as the API names them. */
    public static String serviceName(int type) {
        switch (type) {
            case 1: return "facebook";
            case 2: return "twitter";
            case 4: return "tumblr";
            case 5: return "flickr";
            case 6: return "foursquare";
            case 7: return "google";
            default: return "service " + type;
        }
    }

    // ---- input ----

    public static boolean isValidEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s.trim()).matches();
    }

    public static boolean checkEmail(String s) {
        return isValidEmail(s);
    }

    /** A nickname: letters, digits, "_" and ".", no "@". */
    public static boolean isValidUsername(String s) {
        return s != null && s.matches("[A-Za-z0-9_.]{1,40}");
    }

    /** True when the nickname has a character it may not have. */
    public static boolean checkNickname(String s) {
        return !isValidUsername(s);
    }

    /** The HTTP status a request failed with, or null when it never got an answer. */
    public static String getNetworkErrorCode(Exception e) {
        if (e instanceof VolleyError && ((VolleyError) e).networkResponse != null) {
            return String.valueOf(((VolleyError) e).networkResponse.statusCode);
        }
        return null;
    }

    public static final class error {
        public static void showError(View view, int errorRes) {
            if (view instanceof TextView) ((TextView) view).setError(view.getContext().getString(errorRes));
        }

        public static void removeError(View view) {
            if (view instanceof TextView) ((TextView) view).setError(null);
        }
    }

    // ---- device ----

    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) App.the().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return !providers.isEmpty();
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            App.the().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The maker of the device when the app came installed with it, else null. */
    public static String preinstallManufacturer() {
        boolean system = (App.the().getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        return system ? android.os.Build.MANUFACTURER : null;
    }

    /** The intent, or the fallback when no app can take it (so startActivity does not fail). */
    public static Intent testIntent(Intent intent, Intent fallback) {
        return intent.resolveActivity(App.the().getPackageManager()) != null ? intent : fallback;
    }

    public static String getRelativeTimeSpanString(Context context, long unixSeconds) {
        return DateUtils.getRelativeTimeSpanString(unixSeconds * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    // ---- views ----

    public static int getNumberOfVisiblePixels(View view) {
        Rect r = new Rect();
        return view.getGlobalVisibleRect(r) ? r.height() : 0;
    }

    /** False once the view has scrolled out of its parent. */
    public static boolean isViewInsideLayout(View view) {
        return view != null && view.getParent() != null && view.getBottom() > 0 && view.getTop() < ((View) view.getParent()).getHeight();
    }

    public static int getListViewCountExcludeHeaderAndFooter(AbsListView listView) {
        if (listView instanceof HeaderGridView) return listView.getCount() - ((HeaderGridView) listView).getHeaderViewCount();
        if (!(listView instanceof ListView)) return listView.getCount();
        return listView.getCount() - ((ListView) listView).getHeaderViewsCount() - ((ListView) listView).getFooterViewsCount();
    }

    /** The tag FragmentPagerAdapter gives the page at position. */
    public static String makeFragmentName(ViewPager pager, long position) {
        return "android:switcher:" + pager.getId() + ":" + position;
    }

    public static Fragment getFragmentByPosition(FragmentManager fm, ViewPager pager, int position) {
        return fm.findFragmentByTag(makeFragmentName(pager, position));
    }

    public static int getFragmentPosition(ViewPager pager, Fragment fragment) {
        String prefix = "android:switcher:" + pager.getId() + ":";
        String tag = fragment.getTag();
        return tag != null && tag.startsWith(prefix) ? Integer.parseInt(tag.substring(prefix.length())) : -1;
    }

    /** The presenter of the routed screen the activity shows. */
    public static BasePresenter findPresenter(Activity activity) {
        View screen = findScreen(activity.findViewById(android.R.id.content));
        return (BasePresenter) (screen != null ? screen.getContext() : activity).getSystemService(BasePresenter.PRESENTER_SERVICE);
    }

    private static View findScreen(View view) {
        if (view instanceof ScreenFrameLayout) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View screen = findScreen(((ViewGroup) view).getChildAt(i));
                if (screen != null) return screen;
            }
        }
        return null;
    }

    // ---- lists ----

    /**
     * The list that the request manager of a screen with these arguments fills: the list named in
     * the arguments ("NavigationIntent.key.listName"), else its request's URL + "managed".
     */
    public static Storage.List obtainManagedList(Storage storage, Bundle args) {
        String name = args.getString("NavigationIntent.key.listName");
        if (name == null) name = ((RequestBuilder) args.getSerializable("NavigationIntent.key.requestBuilder")).toUrl() + "managed";
        return storage.obtainList(name);
    }

    /** Takes the photo out of the list that the request fills. */
    public static void removePhotoFromRequestBuilderList(RequestBuilder rb, String photoId) {
        StorageUtils.storageOperation(PhotoStorage.getInstance(), rb, photoId, new StorageUtils.RemoveOperation());
    }

    /** Runs the transaction on the photo index (Roll) after delayMs, on a background thread. */
    public static void executeAndForget(final Realm.Transaction transaction, long delayMs) {
        Threading.BG.postDelayed(new Runnable() {
            @Override
            public void run() {
                try (Realm realm = Roll.get()) {
                    realm.executeTransaction(transaction);
                } catch (Throwable t) {
                    Log.e(Tools.class, "executeAndForget", t);
                }
            }
        }, delayMs);
    }

    // ---- files ----

    public static String readAssetTextFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(Tools.class, "readAssetTextFile " + name, e);
            return null;
        }
    }

    /** GLES fragment shaders must say a float precision: mediump when the source does not. */
    public static String patch(String fragmentShader) {
        if (fragmentShader == null || fragmentShader.contains("precision ")) return fragmentShader;
        return "precision mediump float;\n" + fragmentShader;
    }

    /** A marker file in the app's files, e.g. that a filter was unlocked. */
    public static void createFile(String name) {
        try {
            new File(App.the().getFilesDir(), name).createNewFile();
        } catch (IOException e) {
            Log.e(Tools.class, "createFile " + name, e);
        }
    }

    public static boolean fileExists(String name) {
        return new File(App.the().getFilesDir(), name).exists();
    }
}
