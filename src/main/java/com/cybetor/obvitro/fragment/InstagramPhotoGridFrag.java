/*
 * Shows the user's Instagram images as a grid, loaded page by page, lets the user tick some or all
 * of them, and hands the chosen ids to an import task. LoadMoreTask fetches one page off the main
 * thread and keeps only image items. Back on the main thread it appends them to the shared data
 * list that the adapter renders, and the id of the last loaded item keys the next page. Selection
 * lives in each model's isSelected, in isSelectAll and in selectedCount, which item clicks, the
 * select-all menu and appended pages must keep in step. All of this survives recreation through
 * the saved-instance bundle, and the host activity must implement ImportStatusListener to hear
 * when an import starts.
 */
package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.Fixed;
import com.cybetor.obvitro.adapter.InstagramGridAdapter;
import com.cybetor.obvitro.adapter.SimpleSeparatorDecorator;
import com.cybetor.obvitro.tasks.InstagramImportTask;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.recyclerviewtools.LoadMoreOnScrollListener;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.InstagramImportModel;
import com.obvitro.ui.view.CustomRecyclerView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramPhotoGridFrag extends TrackFragment
        implements Toolbar.OnMenuItemClickListener, LoadMoreOnScrollListener.Listener, OnItemClickListener {

    public static final String TAG = "InstagramPhotoGridFrag.TAG";

    /**
     * Resolved once at class load; a system property can point requests at another host, and the
     * token is appended straight onto the query string.
     */
    private static final String IG_BASE_URL = System.getProperty("obvitro.instagram.url", "https://api.instagram.com") + "/v1/users/self/media/recent/?access_token=";
    /**
     * Joined with the last loaded item's id to ask for the page that follows it.
     */
    private static final String IG_PAGINATION = "&max_id=";
    private static final String KEY_TOKEN = "InstagramPhotoGridFrag.key.token";
    private static final String KEY_DATA_LIST = "InstagramPhotoGridFrag.key.dataList";
    private static final String KEY_IS_EXHAUSTED = "InstagramPhotoGridFrag.key.isExhausted";
    private static final String KEY_IS_SELECT_ALL = "InstagramPhotoGridFrag.key.isSelectAll";
    private static final String KEY_SELECTED_COUNT = "InstagramPhotoGridFrag.key.selectedCount";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycler)
    CustomRecyclerView recycler;
    @BindView(R.id.submit_area)
    TextView submit;
    private Unbinder unbinder;

    /**
     * The adapter is built over this same list, so every append here must be followed by a
     * matching notify call.
     */
    private ArrayList<InstagramImportModel> data;
    private InstagramGridAdapter adapter;
    private ImportStatusListener listener;

    private String igToken;
    private String igUrl;
    private MenuItem menuSelectAll;

    /**
     * True while every loaded item is selected; pages that arrive in this state are selected as
     * they are appended.
     */
    private boolean isSelectAll;
    /**
     * Number of models with isSelected set; it drives the button label and whether the button is
     * enabled, so it must match the flags in data.
     */
    private int selectedCount;

    /**
     * Set when a page comes back with no items; loadMore then stops fetching.
     */
    private boolean isExhausted;
    /**
     * The pending page fetch, if any; loadMore starts a new one only when this is null or
     * finished, so repeated scroll events do not stack requests.
     */
    private LoadMoreTask task;

    private View loadingFooter;

    /**
     * The Bundle is attached before the token is put in; the fragment keeps that same Bundle
     * object, so onCreate still sees the token.
     */
    public static InstagramPhotoGridFrag newInstance(String token) {
        InstagramPhotoGridFrag f = new InstagramPhotoGridFrag();
        Bundle b = new Bundle();
        f.setArguments(b);

        b.putString(KEY_TOKEN, token);

        return f;
    }

    public InstagramPhotoGridFrag() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time when the activity cannot receive onImportingStarted.
        if (activity instanceof ImportStatusListener) {
            listener = (ImportStatusListener) activity;
        } else {
            throw new RuntimeException("Activity for InstagramConnectWebView should implement InstagramOauthListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // igUrl is rebuilt from the token on every create, so it is never written to the saved
        // bundle.
        igToken = getArguments().getString(KEY_TOKEN);
        igUrl = IG_BASE_URL + igToken;

        if (savedInstanceState == null) {
            data = new ArrayList<>();
            isExhausted = false;
            isSelectAll = false;
            selectedCount = 0;
        } else {
            // Restores the loaded pages and the selection state, so the grid and the counts come
            // back without a refetch.
            data = savedInstanceState.getParcelableArrayList(KEY_DATA_LIST);
            isExhausted = savedInstanceState.getBoolean(KEY_IS_EXHAUSTED, false);
            isSelectAll = savedInstanceState.getBoolean(KEY_IS_SELECT_ALL, false);
            selectedCount = savedInstanceState.getInt(KEY_SELECTED_COUNT, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_DATA_LIST, data);
        outState.putBoolean(KEY_IS_EXHAUSTED, isExhausted);
        outState.putBoolean(KEY_IS_SELECT_ALL, isSelectAll);
        outState.putInt(KEY_SELECTED_COUNT, selectedCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.instagram_grid_frag, container, false);
        unbinder = ButterKnife.bind(this, root);

        int numberOfColumns = getResources().getInteger(R.integer.instagram_importer_num_cols);
        Fixed.GridLayoutManager glm = new Fixed.GridLayoutManager(root.getContext(), numberOfColumns);
        recycler.setLayoutManager(glm);
        adapter = new InstagramGridAdapter(data);

        toolbar.setNavigationOnClickListener(new BaseActivity.PopStackFinishOnClickListener());
        toolbar.setTitle(R.string.label_photos);

        toolbar.setNavigationIcon(R.drawable.actionbar_x);

        submit.setEnabled(true);

        // If menu setup throws NoClassDefFoundError, the fragment runs without the select-all
        // item, and menuSelectAll stays null, which updateButtonState checks for.
        try {
            toolbar.inflateMenu(R.menu.menu_instragram);
            menuSelectAll = toolbar.getMenu().findItem(R.id.menu_item_select_all);
            toolbar.setOnMenuItemClickListener(this);
        } catch (NoClassDefFoundError e) {}

        // The wrapper adds the footer row after the items, and its span lookup tells the grid
        // layout how many columns each row spans.
        WrapAdapter wrapAdapter = new WrapAdapter(adapter);
        glm.setSpanSizeLookup(wrapAdapter.createSpanSizeLookup(numberOfColumns));
        int marginSize = getResources().getDimensionPixelSize(R.dimen.margin_half);

        // footer
        {
            FrameLayout footer = new FrameLayout(root.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
            params.gravity = Gravity.CENTER;
            footer.setLayoutParams(params);

            // Hidden until LoadMoreTask.onPreExecute shows it; onPostExecute hides it again.
            loadingFooter = new ProgressBar(root.getContext());
            loadingFooter.setVisibility(View.GONE);
            footer.addView(loadingFooter);

            wrapAdapter.addFooter(footer);
        }

        wrapAdapter.setOnItemClickListener(recycler, this);
        recycler.setAdapter(wrapAdapter);
        recycler.addItemDecoration(new SimpleSeparatorDecorator(
                marginSize,
                marginSize,
                0, 0));
        // Scrolling triggers onLoadMore, which goes through loadMore and its guards.
        recycler.addOnScrollListener(new LoadMoreOnScrollListener(this));

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Track.onPage(this);

        updateButtonState();

        // The first page is fetched only when nothing is loaded, so a restored list is not loaded
        // again.
        if (data.size() == 0) {
            loadMore();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cuts the task off from this fragment, so a result that arrives after stop is dropped.
        // The task is then forgotten, so it no longer blocks loadMore.
        if (task != null) {
            task.listener = null;
            task = null;
        }
    }

    @Override
    public String getPageName() {
        return "ig_select_photos";
    }

    @OnClick(R.id.submit_area)
    public void onSubmitClick(View view) {
        if (selectedCount == 0) {
            return;
        }

        // ids stays null to mean all photos: when select-all is on, or when no loaded model is
        // flagged.
        ArrayList<String> ids = null;
        if (!isSelectAll) {
            if (selectedCount > 0) {
                ids = new ArrayList<>();
                for(InstagramImportModel m : data) {
                    if (m.isSelected) {
                        ids.add(m.id);
                    }
                }
                if (ids.size() == 0) {
                    ids = null;
                }
            }
        }

        Track.Event e = new Track.Event("instagram import");
        if (ids == null) {
            e.param("action", "import all");
        } else {
            e.param("action", "import selection").param("photo count", ids.size());
        }
        e.send();

        // Adds selectedCount to the user's global photo count before the import starts.
        Tools.incrementUserGlobalPhotoCount(selectedCount, false);

        // The import receives the token and either the id list or null, and is started with
        // App.the() rather than this fragment's context.
        new InstagramImportTask(igToken, ids).start(App.the());

        if (listener != null) {
            listener.onImportingStarted();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onStop has already detached any running task by now; these fields refer to view-bound
        // objects and are cleared along with the view.
        task = null;
        loadingFooter = null;
        adapter = null;
        menuSelectAll = null;

        unbinder.unbind();
    }

    @Override
    public void onLoadMore(RecyclerView recyclerView) {
        loadMore();
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder viewHolder) {
        InstagramImportModel d = data.get(position);
        d.isSelected = !d.isSelected;

        if (d.isSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        // Example: with 10 loaded and 9 selected, ticking the last one makes selectedCount 10 and
        // turns select-all on; unticking any item turns it off again.
        isSelectAll = selectedCount == data.size();
        adapter.notifyItemChanged(position);

        updateButtonState();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_select_all) {
            // Flips every loaded model at once and sets the count to match; with 25 loaded,
            // select-all gives 25 and deselect gives 0.
            isSelectAll = !isSelectAll;

            for (int i = 0, size = data.size(); i < size; i++) {
                data.get(i).isSelected = isSelectAll;
            }

            if (isSelectAll) {
                selectedCount = data.size();
            } else {
                selectedCount = 0;
            }

            // Refreshes the whole set because every row's flag may have changed.
            adapter.notifyDataSetChanged();
            updateButtonState();
            return true;
        } else {
            return false;
        }
    }

    @SuppressWarnings("all")
    // no idea on how to make PluralsRes work here
    private void updateButtonState() {
        // With select-all on, the label ignores the count; otherwise zero has its own string, and
        // other counts use the plural, so 3 is passed both as the quantity and as the format
        // argument.
        if (isSelectAll) {
            submit.setText(R.string.instagram_import_all_photos);
        } else {
            if (selectedCount == 0) {
                submit.setText(submit.getResources().getString(R.string.instagram_import_zero_photos));
            } else {
                submit.setText(submit.getResources().getQuantityString(
                        R.plurals.instagram_import_photos,
                        selectedCount,
                        selectedCount));
            }
        }

        submit.setEnabled(selectedCount > 0);

        // Null when the menu could not be inflated.
        if (menuSelectAll != null) {
            menuSelectAll.setTitle(isSelectAll ? R.string.label_deselect_all : R.string.label_select_all);
        }
    }

    // load more stuff
    private void loadMore() {
        // The next page uses the last loaded item's id as max_id; an empty list passes null, which
        // doInBackground treats as a request for the first page.
        if (!isExhausted) {
            if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                task = new LoadMoreTask(this,
                        data.size() == 0 ? null : data.get(data.size() - 1).id,
                        igUrl);
                task.execute();
            }
        }
    }

    /**
     * Holds the fragment in a field that onStop can null out, and each UI callback checks it
     * before touching the fragment; being static, it keeps no hidden outer reference.
     */
    private static class LoadMoreTask extends AsyncTask<Void, Void, Response> {
        InstagramPhotoGridFrag listener;
        private final String maxId, igUrl;
        private final int minImgSize;

        private LoadMoreTask(InstagramPhotoGridFrag listener, String maxId, String igUrl) {
            this.listener = listener;
            this.maxId = maxId;
            this.igUrl = igUrl;

            // One third of the device width in pixels; on a 1080-pixel-wide screen it is 360.
            minImgSize = App.getDeviceInfo().widthPixels / 3;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.loadingFooter.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Response doInBackground(Void... args) {
            Response response = new Response();

            String url;
            if (TextUtils.isEmpty(maxId)) {
                url = igUrl;
            } else {
                url = igUrl + IG_PAGINATION + maxId;
            }
            try {
                JSONObject jsonObject =
                        new JSONObject(get(new URL(url)));

                JSONObject meta = jsonObject.getJSONObject("meta");
                response.isSuccess = 200 == meta.getInt("code");

                JSONArray data = jsonObject.getJSONArray("data");
                // Only a page with no items at all marks the feed exhausted; a page whose items
                // are all non-images does not.
                response.isExhausted = data.length() == 0;

                List<InstagramImportModel> list = new ArrayList<>();
                response.list = list;
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    String type = item.getString("type");
                    // Non-image items are skipped, so a page can add fewer rows than it returned.
                    if ("image".equals(type)) {
                        InstagramImportModel model =  new InstagramImportModel();
                        model.id = item.getString("id");

                        JSONObject images = item.getJSONObject("images");

                        // Low resolution is kept when its width reaches minImgSize, and standard
                        // resolution is used otherwise; for example, width 320 against 360 picks
                        // standard_resolution.
                        int lowres_size = images.getJSONObject("low_resolution").getInt("width");
                        model.url =
                                images.getJSONObject(lowres_size < minImgSize ? "standard_resolution" : "low_resolution").getString("url");

                        list.add(model);
                    }
                }
                return response;
            } catch (IOException e) {
                Log.e("InstagramPhotoGridFrag", "loading more", e);
            } catch (JSONException e) {
                Log.e("InstagramPhotoGridFrag", "loading more", e);
            }
            // Null on a network or parse failure; onPostExecute then only hides the footer and
            // clears task, leaving isExhausted as it was so that a later scroll tries again.
            return null;
        }

        @Override
        protected void onPostExecute(Response response) {
            if (listener != null) {
                listener.loadingFooter.setVisibility(View.GONE);

                // Cleared before anything else so that loadMore can start the next page.
                listener.task = null;
                if (response != null) {
                    listener.isExhausted = response.isExhausted;

                    // A result that arrives while the fragment is not resumed is dropped, though
                    // isExhausted is still updated.
                    if (listener.isResumed()) {
                        if (response.list != null) {
                            int size = response.list.size();

                            // Keeps select-all true across pages by selecting the new items and
                            // adding them to the count.
                            if (listener.isSelectAll) {
                                for (int i = 0; i < size; i++) {
                                    response.list.get(i).isSelected = true;
                                }
                                listener.selectedCount += size;
                            }

                            int start = listener.data.size();
                            listener.data.addAll(response.list);
                            listener.adapter.notifyItemRangeInserted(start, size);

                            listener.updateButtonState();

                            // Scrolls to the top after the first page is inserted.
                            if (start == 0) {
                                listener.recycler.scrollToPosition(0);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Reads the whole body as UTF-8 through an OkHttp-backed HttpURLConnection; an error
         * status makes getInputStream throw IOException, which doInBackground catches.
         */
        private String get(URL url) throws IOException {
            OkHttpClient client = new OkHttpClient();
            HttpURLConnection connection = new OkUrlFactory(client).open(url);
            InputStream in = null;
            try {
                in = connection.getInputStream();
                byte[] response = readStream(in);
                return new String(response, "UTF-8");
            } finally {
                if (in != null) try {in.close();} catch (Exception ignore) {}
            }
        }

        /**
         * Copies the stream in 1024-byte chunks until read returns -1.
         */
        private byte[] readStream(InputStream in) throws IOException {
            ByteArrayOutputStream out = null;
            try {
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int count; (count = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            } finally {
                if (out != null) try {out.close();} catch (Exception ignore) {}
            }
        }
    }

    /**
     * Carries one page from the background thread to onPostExecute.
     */
    private static class Response {
        boolean isExhausted;
        boolean isSuccess;
        List<InstagramImportModel> list;
    }

    public interface ImportStatusListener {
        void onImportingStarted();
    }
}
