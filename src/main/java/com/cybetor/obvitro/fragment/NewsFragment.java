/*
 * Shows the news feed as a list fed by the request builder from `ObviTro.news()`, backed by
 * `NewsStorage`, and turns taps inside news items into tracked navigation. `NewsAdapter` reports
 * taps back through the listener callbacks, and each callback sends a `Track.Event` before
 * navigating or opening a browser. Refreshing and stopping both mark the loaded news as seen,
 * persist that state and reset the unread counter held by `NewsMenuFragment`. The refresh menu
 * icon is wrapped in a `RefreshDrawable`. Its level is set to -1 when a refresh is tapped and back
 * to 0 when the request goes inactive.
 */
package com.cybetor.obvitro.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.NewsAdapter;
import com.cybetor.obvitro.drawables.RefreshDrawable;
import com.cybetor.obvitro.drawables.UserColorDrawable;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.NewsStorage;
import com.cybetor.obvitro.tasks.EE_MarkNewsUnreadTask;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.NoFriendsEmptyView;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.News;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.ListAdapter;

public class NewsFragment extends ListFragment implements NewsAdapter.NewsListener {

    public static final String TAG = "NewsFragment.TAG";
    private NewsAdapter adapter;
    private MenuItem refreshMenuItem;
    private Drawable refreshIcon;

    /**
     * Built once in `onCreate`; `requestTag()` and `getRequestBuilder()` dereference it, so they
     * must not run before `onCreate`.
     */
    private RequestBuilder rb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        rb = ObviTro.news();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list view from the base class is not necessarily a `ListView`, so the divider and
        // selector styling applies only when it is.
        if (listView() instanceof ListView) {
            ListView lv = (ListView) listView();
            lv.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
            lv.setDividerHeight(1);
            lv.setSelector(getResources().getDrawable(R.drawable.xml_pressed_state));
        }

        adapter().setNotEmptyUnlessExhausted(true);
        addEmptyView(NoFriendsEmptyView.build(getActivity()));

        view.setBackgroundDrawable(UserColorDrawable.get());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_news, menu);
        refreshMenuItem = menu.findItem(R.id.menu_item_news_fragment_refresh);
        // The same wrapper instance is kept in `refreshIcon` so that `onOptionsItemSelected` and
        // `onRequestStatusChanged` can change its level later.
        refreshIcon = new RefreshDrawable(refreshMenuItem.getIcon());
        refreshMenuItem.setIcon(refreshIcon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        switch (item.getItemId()) {
            case R.id.menu_item_news_fragment_refresh:
                // `onRefreshStarted` also marks all loaded news as seen and notifies the adapter,
                // before the icon level is raised.
                onRefreshStarted(listView());
                refreshIcon.setLevel(-1);
                item.setIcon(refreshIcon);
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }

    @Override
    protected int getTitleId() {
        return R.string.news;
    }

    @Override
    public String requestTag() {
        // The request tag is the builder's URL, so every request made from this builder shares one
        // tag.
        return rb.toUrl();
    }

    /**
     * Lazily created, and the fragment is registered as listener so item taps reach the callbacks
     * below. `markAsRead` reads the field directly, so it does nothing until this has run once.
     */
    @Override
    public ListAdapter adapter() {
        if (adapter == null) {
            adapter = new NewsAdapter();
            adapter.setNewsListener(this);
        }
        return adapter;
    }

    @Override
    public Storage getStorageInstance() {
        return NewsStorage.getInstance();
    }

    @Override
    public RequestBuilder getRequestBuilder() {
        return rb;
    }

    @Override
    public String getPageName() {
        return "news";
    }

    @Override
    protected int getFlags() {
        return 39;
    }

    @Override
    protected String setRequestParameters(RequestBuilder rb, int page) {
        // The page number is ignored; every page gets the same declutter and the same return
        // value.
        rb.declutter(new NewsMenuFragment.NewsPathDeclutter());
        return "news";
    }

    @Override
    public void onStart() {
        super.onStart();

        // Unread news reported by the menu triggers `reloadNews(true)` each time the fragment
        // becomes visible.
        if (NewsMenuFragment.getNewsUnreadCount() > 0) {
            NewsMenuFragment.reloadNews(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks loaded items as seen on the way out, without notifying the adapter.
        markAsRead(false);
    }

    @Override
    protected boolean isActionBarFragment() {
        return true;
    }

    @Override
    public void onRefreshStarted(View view) {
        super.onRefreshStarted(view);
        markAsRead(true);
    }

    @Override
    public void onRequestStatusChanged(boolean active, boolean empty) {
        super.onRequestStatusChanged(active, empty);

        // `refreshIcon` stays null until the options menu is created, so the reset is skipped
        // before that.
        if (!active && refreshIcon != null) {
            refreshIcon.setLevel(0);
        }
    }

    /**
     * Sets `seen` on every loaded item, sends only the first item's id to the task and zeroes the
     * unread count, then saves. Example: with 3 items loaded, all 3 get `seen = true`, one task
     * starts for item 0, and storage is saved once. With an empty or missing adapter, nothing
     * happens.
     */
    private void markAsRead(boolean notify) {
        if (adapter != null && adapter.getCount() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                News n = adapter.getItem(i);
                n.seen = true;
                if (i == 0) {
                    // only the first news is sent to mark the news as seen
                    new EE_MarkNewsUnreadTask(n.id).start(getActivity());
                    NewsMenuFragment.setNewsUnreadCount(0);
                }
            }
            // Saved once after the loop so the seen flags persist; `notify` only controls whether
            // the visible list is redrawn.
            NewsStorage.getNews().save();
            if (notify) {
                adapter().notifyDataSetChanged();
            }
        }
    }

    //------------------------------------------------------------------------------------
    //-- callback from Adapter

    @Override
    public void onUserClick(View userView, News item, User user) {
        new Track.Event("news item")
                .param("news type", item.newsType)
                .param("tap destination", "user profile")
                .send();
        getNavigation().navigateTo(NavigationIntent.getUserProfile(user));
    }

    @Override
    public void onUserClick(View userView, News item, String id) {
        new Track.Event("news item")
                .param("news type", item.newsType)
                .param("tap destination", "user profile")
                .send();
        getNavigation().navigateTo(NavigationIntent.getUserProfile(id));
    }

    @Override
    public void onAlbumClick(View albumView, News item, Album album) {
        new Track.Event("news item")
                .param("news type", item.newsType)
                .param("tap destination", "album")
                .send();
        getNavigation().navigateTo(NavigationIntent.getAlbum(album));
    }

    @Override
    public void onReplyClick(View replyView, News item, Photo photo, User user) {
        new Track.Event("news item")
                .param("news type", item.newsType)
                .param("tap destination", "reply comment")
                .send();
        // The mention prefix ends with a space; for nickname "sam" it is "@sam ", so typed text
        // follows the mention.
        String replyTo = "@" + user.nickname + " ";

        Bundle b;

        // Tablets open the photo as a slideshow with the reply prefilled, while other devices open
        // the interactions screen for the photo id with the same prefix.
        if (new DeviceInfo(getResources()).isTablet()) {
            b = NavigationIntent.getPhoto(photo);
            SlideShowFragment.makeSlideShow(b);
            SlideShowFragment.makeReplyTo(b, replyTo);
        } else {
            b = NavigationIntent.getInteractions(null, photo.id, replyTo, true, true);
        }

        getNavigation().navigateTo(b);
    }

    @Override
    public void onPhotoClick(View photoView, News item, Photo photo) {
        new Track.Event("news item")
                .param("news type", item.newsType)
                .param("tap destination", "photo")
                .send();
        Bundle b = NavigationIntent.getPhotoFromNews(photo);
        // On tablets the bundle is replaced by the slideshow bundle built from it.
        if (new DeviceInfo(getResources()).isTablet()) {
            b = SlideShowFragment.makeSlideShow(b);
        }
        getNavigation().navigateTo(b);
    }

    @Override
    public void onBlogPostClick(View albumView, News item, String url) {
        new Track.Event("news item")
                .param("news type", item.newsType)
                .param("tap destination", "blog")
                .send();
        Log.d(this, "onBlogPostClick. " + item.title + ": " + url);
        // Opens the URL in an external app as a new task; if no app can handle it, the exception
        // is swallowed and the tap has no visible effect.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(i);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onMissionClick(View missionView, News item, Mission mission) {
        new Track.Event("news item")
                .param("news type", item.newsType)
                .param("tap destination", "mission")
                .send();
        Bundle b = NavigationIntent.getMission(mission);
        getNavigation().navigateTo(b);
    }
}
