/*
 * Lets the user pick collections from a grid during onboarding and subscribe to them. A background
 * fetch fills the inner adapter. Tapping a tile toggles its id in the adapter's shared checkedIds
 * set, and the action-bar Next button turns green once at least one id is selected. Next sends the
 * ids to subscribeOnboarding on a background task, and on success marks onboarding done and leaves
 * for the main screen. The selection and scroll position are kept in the saved state and restored
 * when the view is rebuilt, and an empty fetch skips straight to the main screen.
 */
package com.cybetor.obvitro.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.SlidingDrawable;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.utils.UniqueArrayList;
import com.cybetor.obvitro.widgets.ConfirmButton;
import com.cybetor.obvitro.widgets.HeaderGridView;
import com.obvitro.poll.AsyncTaskCompat;
import com.obvitro.sdk.Collection;
import com.obvitro.sdk.ObvitroApiV2;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectionsFragment extends AbstractNavigationFragment {

    private static final String KEY_SELECTED_ITEMS = "CollectionsFragment.key.selectedItems";
    private static final String KEY_SCROLL_POSITION = "CollectionsFragment.key.scrollPosition";

    private boolean startedFromMain;
    private MenuItem next_mi;
    private MenuItem progress_mi;
    private HeaderGridView grid;
    private ProgressBar grid_empty_view;
    private boolean automatic;
    /**
     * First visible grid position, header row included; restored from saved state and reapplied
     * after data arrives.
     */
    private int scrollPosition;

    private Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_collections, container, false);

        // getArguments() must be non-null here; both flags default to false and later choose
        // between launching MainActivity and plain finishing, and which back animation plays.
        startedFromMain = getArguments().getBoolean("PostOnboardingActivity.KEY_STARTED_FROM_MAIN", false);
        automatic = getArguments().getBoolean("PostOnboardingActivity.KEY_AUTOMATIC", false);

        TextView header = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.collections_header, null);

        grid = (HeaderGridView) v.findViewById(R.id.grid);
        grid_empty_view = (ProgressBar) v.findViewById(R.id.grid_empty_view);

        grid.addHeaderView(header);

        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt(KEY_SCROLL_POSITION, 0);
        }

        // The adapter lives on the fragment instance, so a view rebuilt on the same instance
        // reuses the loaded items and selection instead of fetching again.
        if (adapter == null) {
            adapter = new Adapter();
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SELECTED_ITEMS)) {
                Serializable o = savedInstanceState.getSerializable(KEY_SELECTED_ITEMS);
                // Only a UniqueStringArrayList is accepted; anything else under the key is ignored
                // and selection starts empty.
                if (o instanceof UniqueStringArrayList) {
                    adapter.checkedIds.addAll((UniqueStringArrayList) o);
                }
            }
            adapter.fetchData(this);
        }
        // Disabled so the grid does not jump to the bottom when notifyDataSetChanged runs after
        // the fetch.
        grid.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        grid.setAdapter(adapter);
        // On a fresh start scrollPosition is 0; on restore this may run before items arrive, so
        // onPostExecute applies it again.
        if (savedInstanceState != null) {
            grid.setSelection(scrollPosition);
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row has no ViewHolder tag, so clicks on it fall through and do
                // nothing.
                if (view.getTag() instanceof Adapter.ViewHolder) {
                    Adapter.ViewHolder h = (Adapter.ViewHolder)view.getTag();
                    Collection item = h.item;
                    String idStr = item.id;
                    boolean contains = adapter.checkedIds.contains(idStr);

                    // Animates to the opposite of the current state: a selected tile slides to 0
                    // (plus icon), an unselected one to 1 (check).
                    h.followDrawable.setState(contains ? 0 : 1, true);

                    int countBefore = adapter.checkedIds.size();

                    if (contains) {
                        adapter.checkedIds.remove(idStr);
                    } else {
                        adapter.checkedIds.add(idStr);
                    }

                    int countAfter = adapter.checkedIds.size();

                    // next button turns active with the first selection and inactive when none is left
                    if (countAfter == 1 && countBefore == 0) {
                        nextDrawable().setState(1, true);
                    } else
                    if (countAfter == 0 && countBefore == 1) {
                        nextDrawable().setState(0, true);
                    }

                    // Grid positions count the header, so with one header the first collection is
                    // position 1 and is reported as 0.
                    new Track.Event("collection item")
                        .position(position-grid.getHeaderViewCount())
                        .param("name", item.name)
                        .send();
                }
            }
        });

        if (new DeviceInfo(getResources()).isTablet()) {
            grid.setHeaderPaddingDisabled(true);
            header.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        }

        // Set without animation so a restored selection shows the green button at once; the same
        // drawable instance is later given to the menu button.
        nextDrawable().setState(adapter.checkedIds.size() > 0 ? 1 : 0, false);

        return v;
    }

    private SlidingDrawable _nextDrawable;
    /**
     * Created lazily and shared, so state changes from tile clicks show on whichever button
     * currently uses it. The null arguments mean no icons, only a grey (0) and green (1)
     * background.
     */
    private SlidingDrawable nextDrawable() {
        if (_nextDrawable == null) {
            _nextDrawable = new SlidingDrawable(null, null,
                getResources().getDrawable(R.drawable.xml_grey_button_no_radius),
                getResources().getDrawable(R.drawable.xml_green_button_no_radius));
        }
        return _nextDrawable;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // checkedIds is stored as its own UniqueStringArrayList type, which is what the instanceof
        // check in onCreateView expects back.
        outState.putSerializable(KEY_SELECTED_ITEMS, adapter.checkedIds);
        outState.putInt(KEY_SCROLL_POSITION, grid.getFirstVisiblePosition());
    }

    @Override
    public String getPageName() {
        return "collections";
    }

    @Override
    protected boolean isActionBarFragment() {
        return true;
    }

    @Override
    protected int getTitleId() {
        return R.string.collections;
    }

    @Override
    protected void setupActionBar(ActionBar ab) {
        super.setupActionBar(ab);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
            |ActionBar.DISPLAY_SHOW_TITLE
            |ActionBar.DISPLAY_SHOW_CUSTOM);
        // Up is shown only when the screen was opened from the main screen.
        ab.setDisplayHomeAsUpEnabled(startedFromMain);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_collections, menu);
        // buttons
        next_mi = menu.findItem(R.id.menu_item_collections_button);
        // Expanded so the action views (button and progress bar) show in the bar instead of as
        // plain menu entries; the progress one stays hidden until a subscribe starts.
        next_mi.expandActionView();

        progress_mi = menu.findItem(R.id.menu_item_collections_progressBar);
        progress_mi.expandActionView();
        progress_mi.setVisible(false);

        ConfirmButton button = (ConfirmButton) next_mi.getActionView();
        button.setBackgroundDrawable(nextDrawable());
        button.setText(R.string.next);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = adapter.checkedIds.size();
                // With nothing selected the click is ignored, so the grey button is inert.
                if (size != 0) {
                    new SubscribeTask().execute(adapter.checkedIds.toArray(new String[size]));
                    new Track.Event("collection selected")
                        .param("count", size)
                        .send();
                }
            }
        });
    }

    /**
     * Posts the selected ids in one request. While it runs, the spinner replaces Next and the grid
     * stops taking clicks.
     */
    private class SubscribeTask extends AsyncTaskCompat<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progress_mi.setVisible(true);
            next_mi.setVisible(false);
            grid.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean b = false;
            // Any exception, including one from saving the account, yields false. The onboarding
            // flag is persisted only after the server call succeeds.
            try {
                b = ObvitroApiV2.subscribeOnboarding(params);
                if (b) {
                    App.the().account().settings.onboarding_collections = true;
                    App.the().account().save();
                }
            } catch (Exception e) {
                Log.e(CollectionsFragment.class, "Failed to subscribe to albums");
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the fragment is not resumed even a successful result takes the else branch, which
            // only restores the controls.
            if (result && isResumed()) {
                // When onboarding runs standalone, MainActivity is started first; when opened from
                // main, finishing returns to it with a reverse animation picked by the automatic
                // flag.
                if (!startedFromMain) {
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    startActivity(i);
                }
                getActivity().finish();
                if (startedFromMain) {
                    if (automatic)
                        getActivity().overridePendingTransition(R.anim.bottom_up_in_back, R.anim.bottom_up_out_back);
                    else
                        getActivity().overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
                }
            } else {
                // Failure or a paused fragment restores Next and the grid so the user can retry.
                progress_mi.setVisible(false);
                next_mi.setVisible(true);
                grid.setEnabled(true);
            }
        }

    }

    /**
     * Concrete non-generic subclass, so restored state can be type-checked with instanceof and
     * handed straight to addAll.
     */
    public static class UniqueStringArrayList extends UniqueArrayList<String> {};

    /**
     * Holds the fetched collections and the selected ids; the fragment reads checkedIds directly
     * for clicks, saving and subscribing.
     */
    public class Adapter extends BaseAdapter {

        public ArrayList<Collection> items = new ArrayList<Collection>();
        public LayoutInflater li;
        /**
         * Selected collection ids; the name suggests no duplicates, and add/remove in the click
         * handler toggle membership.
         */
        public UniqueStringArrayList checkedIds = new UniqueStringArrayList();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions; nothing relies on stable ids.
            return position;
        }

        @Override
        public View getView(int position, View c, ViewGroup parent) {

            Context ctx = parent.getContext();

            if (li== null) {
                li = LayoutInflater.from(ctx);
            }

            ViewHolder h;
            // New rows get a ViewHolder and their own follow drawable built once; recycled rows
            // reuse both through the view tag.
            if (c == null) {
                h = new ViewHolder();
                c = li.inflate(R.layout.collections_item, null);
                h.name = (TextView) c.findViewById(R.id.name);
                h.bg = (ImageView) c.findViewById(R.id.bg);

                Resources r = ctx.getResources();

                // State 0 shows the plus icon on white, state 1 the check icon on green; the click
                // handler animates between them.
                h.followDrawable = new SlidingDrawable(
                        r.getDrawable(R.drawable.button_follow_plus),
                        r.getDrawable(R.drawable.button_follow_check),
                        Tools.defaultState(r.getDrawable(R.drawable.xml_white_button)),
                        Tools.defaultState(r.getDrawable(R.drawable.xml_green_button)));
                c.findViewById(R.id.follow_button).setBackgroundDrawable(h.followDrawable);

                c.setTag(h);
            } else {
                h = (ViewHolder) c.getTag();
            }

            Collection item = items.get(position);
            Picasso.with(ctx)
                    .load(item.thumbUrl)
                    .tag("picasso_tag")
                    .config(App.BITMAP_CONFIG)
                    .placeholder(null)
                    .into(h.bg);
            h.name.setText(item.name);

            // Set without animation on every bind, because a recycled row may previously have
            // shown another item with a different selection.
            h.followDrawable.setState(checkedIds.contains(item.id) ? 1 : 0, false);

            // Stored so the click handler can read the bound collection from the tag.
            h.item = item;
            return c;
        }

        public class ViewHolder {
            ImageView bg;
            TextView name;
            Collection item;

            SlidingDrawable followDrawable;
        }

        /**
         * Loads the collection list off the main thread and shows the spinner meanwhile; the
         * fragment is passed in to check it is still resumed before navigating.
         */
        public void fetchData(final Fragment f) {

            new AsyncTaskCompat<Void,Void,ArrayList<Collection>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    grid_empty_view.setVisibility(View.VISIBLE);
                }

                @Override
                protected ArrayList<Collection> doInBackground(Void... params) {
                    ArrayList<Collection> onboarding;
                    try {
                        // A failed request becomes an empty list, which onPostExecute treats as
                        // having nothing to offer.
                        onboarding = ObvitroApiV2.getOnboarding();
                    } catch (Exception e) {
                        onboarding = new ArrayList<Collection>();
                    }
                    return onboarding;
                }

                @Override
                protected void onPostExecute(ArrayList<Collection> collectionItems) {
                    super.onPostExecute(collectionItems);

                    grid_empty_view.setVisibility(View.GONE);

                    // Unlike a successful subscribe, this branch always starts MainActivity,
                    // whether or not the screen was opened from main.
                    if (collectionItems == null || collectionItems.size() == 0) {

                        // nothing to choose from, skip straight to the main screen
                        if(f!=null&& f.isResumed()) {
                            Intent i = new Intent(f.getActivity(), MainActivity.class);
                            f.startActivity(i);
                            f.getActivity().finish();
                            if (startedFromMain) {
                                if (automatic)
                                    f.getActivity().overridePendingTransition(R.anim.bottom_up_in_back, R.anim.bottom_up_out_back);
                                else
                                    f.getActivity().overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
                            }
                        }

                    } else {
                        // The list is swapped for the fetched one, then the saved scroll position
                        // is reapplied now that rows exist.
                        items = collectionItems;
                        notifyDataSetChanged();
                        grid.setSelection(scrollPosition);
                    }
                }

            }.execute();

        }
    }

}
