/*
 * Adds a news bell to the options menu, whose icon level shows an unread count kept in a private
 * preferences file. While resumed, the fragment listens to that file and redraws the icon on any
 * change. Static helpers fetch news no more than every 30 minutes unless forced. NewsPathDeclutter
 * extracts the items, and as a side effect writes the unseen count and the fetch time to the
 * preferences, which in turn updates the icon. Tapping the bell sends a tracking event and
 * navigates to news through the attached activity, when the activity supports navigation.
 */
package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.NewsDrawable;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.NewsStorage;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.News;
import com.obvitro.zeppelin.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMenuFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = "NewsMenuFragment.TAG";

    private static final String PREF = "NewsFragment.pref";
    private static final String KEY_UNREAD = "NewsFragment.key.unread";
    private static final String KEY_LAST_UPDATE = "NewsFragment.key.lastUpdated";
    private static final long THRESHOLD = 1800000; // ms == 30 min

    private MenuItem newNewsMenuItem;
    private NewsDrawable unreadIcon;

	/**
	 * Set only when the attached activity implements the listener; otherwise internalNavigation
	 * returns false.
	 */
	private NavigationIntent.Listener navigationListener;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each attach asks for a reload, which still respects the 30-minute threshold.
		reloadNews();
		if(activity instanceof NavigationIntent.Listener)
			navigationListener = (NavigationIntent.Listener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		navigationListener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_news_bell, menu);

        newNewsMenuItem = menu.findItem(R.id.menu_item_news_fragment_bell);
        // Wraps the menu's original icon; its drawable level carries the unread count.
        unreadIcon = new NewsDrawable(App.the(), newNewsMenuItem.getIcon());
        newNewsMenuItem.setIcon(unreadIcon);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		updateNewsIcon(getNewsUnreadCount());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
        int itemId = item.getItemId();
        if(itemId == R.id.menu_item_news_fragment_bell) {
			// The count is tracked before navigating, so it reflects the state the user saw.
			new Track.Event("access_news")
					.param("count_unread_items", getNewsUnreadCount())
					.send();

            internalNavigation.navigateTo(NavigationIntent.getNews());
            handled = true;
		} else {
            handled = super.onOptionsItemSelected(item);
		}
        return handled;
	}

    private void updateNewsIcon(int newNewsCount) {
        if(unreadIcon != null)
            unreadIcon.setLevel(newNewsCount);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateNewsIcon(getNewsUnreadCount());
    }

    @Override
    public void onResume() {
        super.onResume();

        getPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        getPrefs().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Declutter for the news response; the result is stored in NewsStorage
     *
     * It also stores news.json#unseen in the prefs
     */
    public static class NewsPathDeclutter extends PathDeclutter {

        private static final long serialVersionUID = 3618349576811997198L;

        @Override
        public JSONArray jsonArray(JSONObject json) {
            try {
                JSONObject news = json.getJSONObject("news");
                setNewsUnreadCountUpdateTime(news.optInt("unseen", 0));
                return news.getJSONArray("items");
            } catch (JSONException e) {
                Log.e(this, "JsonException", e);
            }
            return null;
        }

    }

    /**
     * Starts request for loading the news, if the last update is old enough.
     */
    public static void reloadNews() {
        reloadNews(false);
    }

    /**
     * Starts request for loading the news.
     *
     * @param force updates always, even if update time is new enough
     */
    public static void reloadNews(boolean force) {
        // shouldUpdate is evaluated even when forced, but force alone is enough to start the
        // request.
        if(shouldUpdate() || force) {
            RequestManager rm = new RequestManager();
            RequestBuilder rb = ObviTro.news().declutter(new NewsPathDeclutter());
            // Parsed items are stored as News objects in NewsStorage, tagged with the request URL.
            ListStorageRequestExecutor sre = rb.with(App.the().account()).metaTag(rb.toUrl()).storeList(News.class).in(NewsStorage.getInstance());
            rm.forceName("news");
            rm.manage(sre, App.queue, 0);
            rm.enqueueFront(App.queue, ListStorageRequestExecutor.forceFrontFetch());
        }
    }

    /**
     * Checks if news need updating by comparing the last update time with the threshold
     */
    private static boolean shouldUpdate() {
        // A missing timestamp reads as 0, so the first call always fetches. Example: last update
        // at 1,000,000 ms allows a fetch once the clock passes 2,800,000 ms.
        long lastUpdateTime = getPrefs().getLong(KEY_LAST_UPDATE, 0);
        return lastUpdateTime + THRESHOLD < System.currentTimeMillis();
    }

    /**
     * Sets the current time as last update time to prevent updates later on
     * See shouldUpdate() for more information
     *
     * @param unread save number of remote status for unread count
     */
    private static void setNewsUnreadCountUpdateTime(int unread) {
        getPrefs().edit()
                .putInt(KEY_UNREAD, unread)
                .putLong(KEY_LAST_UPDATE, System.currentTimeMillis())
                .apply();
    }

    /**
     * Set the unread News Count without touching the news update time.
     *
     * @param number unread count
     */
    public static void setNewsUnreadCount(int number) {
        // Leaves the timestamp alone, so the timing of the next automatic reload is unchanged.
        getPrefs().edit()
                .putInt(KEY_UNREAD, number)
                .apply();
    }

    public static int getNewsUnreadCount() {
        return getPrefs().getInt(KEY_UNREAD, 0);
    }

    public static SharedPreferences getPrefs() {
        // Uses the application context, so the static helpers work without an attached fragment.
        return App.the().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

	/**
	 * Forwards to the activity's listener when present; the one-argument form also returns false
	 * for a null bundle.
	 */
	private NavigationIntent.Listener internalNavigation = new NavigationIntent.Listener() {

		@Override
		public boolean navigateTo(Bundle bundle) {
			return bundle != null && navigationListener != null && navigationListener.navigateTo(bundle);
		}

		@Override
		public boolean navigateTo(Bundle bundle, boolean clearHistory) {
			return navigationListener != null && navigationListener.navigateTo(bundle, clearHistory);
		}
	};
}
