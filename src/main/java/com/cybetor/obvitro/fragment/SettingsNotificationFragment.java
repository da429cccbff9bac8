/*
 * Shows notification on/off switches as a list with a push section and an email section, and sends
 * the user's changes when the page is hidden. buildRows groups the label ids into header rows and
 * item rows of ITEMS_PER_ROW switches. SettingsAdapter renders those rows. Each switch reads and
 * writes settingsJSON, a JSON copy of the account settings taken in onCreateView.
 * onBecomeInvisible turns that copy back into Settings and starts EE_SettingsTask with the
 * account's current settings and the edited ones.
 */
package com.cybetor.obvitro.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.tasks.EE_SettingsTask;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Settings;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsNotificationFragment extends TrackFragment {
    /**
     * Computed once when the class loads, so a tablet shows two switches side by side and any
     * other device one per row.
     */
    public static final int ITEMS_PER_ROW = App.getDeviceInfo().isTablet ? 2 : 1;

    /**
     * The index of each id here is also its index into FLAGS, so the two arrays must stay in the
     * same order. The two title ids start the push and email sections and become header rows.
     */
    private final static int[] stringResIds = {
            R.string.settings_notifications_push_title,
            R.string.settings_notifications_like,
            R.string.settings_notifications_comment,
            R.string.settings_notifications_follower,
            R.string.settings_notifications_friend,
            R.string.settings_notifications_new_photo,
            R.string.settings_notifications_mentions,
            R.string.settings_notifications_invitations,
            R.string.photo_tagged_person,
            R.string.obvitro_market,
            R.string.community_updates,
            R.string.settings_notifications_email_title,
            R.string.settings_notifications_like,
            R.string.settings_notifications_comment,
            R.string.settings_notifications_follower,
            R.string.settings_notifications_friend,
            R.string.settings_notifications_new_photo,
            R.string.settings_notifications_mentions,
            R.string.settings_notifications_newsletter,
            R.string.settings_notifications_invitations,
            R.string.newsletter,
            R.string.photo_tagged_person,
            R.string.obvitro_market,
            R.string.community_updates,
    };

    /**
     * Indexed by position in stringResIds. The slots at the two header positions are never read.
     */
    private static final String[] FLAGS = EE_SettingsTask.FLAGS;

    /**
     * Filled by buildRows in onCreate and read by the adapter by list position.
     */
    ArrayList<Row> rows = new ArrayList<Row>();

    SettingsAdapter adapter;
    /**
     * Each CheckedListener writes into this object, and getCheckBoxes reads from it, so it must be
     * set before the list draws any switch.
     */
    JSONObject settingsJSON;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows depend only on static data, so they are built before any view exists.
        buildRows();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView v = new ListView(getActivity());

        v.setAdapter(adapter = new SettingsAdapter());
        v.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // One pixel size in dp, shared by the divider height and the side padding.
        int dp = Tools.dp2px(1);
        v.setDividerHeight(dp);
        v.setPadding(dp, 0, dp, 0);
        // A transparent selector keeps a tapped row from being highlighted.
        v.setSelector(new ColorDrawable(0x0));

        // working copy of the settings, edited by the checkboxes;
        // sent together with the account settings when the user leaves this page
        settingsJSON = App.the().account().settings.toJSON();

        return v;
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        getActivity().setTitle(R.string.actionbar_notificationSettings);
    }

    @Override
    protected void onBecomeInvisible() {
        super.onBecomeInvisible();

       // Runs each time the page is hidden, reading settingsJSON, so onCreateView must have run
       // first.
       new EE_SettingsTask(App.the().account().settings, Settings.fromJSON(settingsJSON)).start(App.the());
    }

    @Override
    public String getPageName() {
        return "notifications_settings";
    }

    //builds the row objects
    public void buildRows() {
        // Clearing first keeps a repeated call from appending a second copy of every row.
        rows.clear();
        for (int pos = 0; pos < stringResIds.length; pos++) {
            int id = stringResIds[pos];
            // A title always gets a row of its own, with startPosition set to its own index.
            if(id == R.string.settings_notifications_push_title || id == R.string.settings_notifications_email_title) {
                rows.add(new Row(id, pos));
                continue;
            }
            Row currentRow = null;
            if (rows.size() > 0)
                currentRow = rows.get(rows.size() - 1);
            // Starts a new row at the first item after a header or when the last row is full. With
            // 2 per row, positions 1 and 2 share a row with startPosition 1, and position 3 opens
            // the next one.
            if (currentRow == null || currentRow.header || currentRow.items.size() == ITEMS_PER_ROW) {
                currentRow = new Row(pos);
                rows.add(currentRow);
            }

            currentRow.addItem(id);
        }
    }

    /**
     * Toggles one switch and records the new state in settingsJSON under the flag at realPosition.
     */
    public class CheckedListener implements View.OnClickListener {
        int realPosition;

        CheckedListener(int realPosition) {
            this.realPosition = realPosition;
        }

        @Override
        public void onClick(View view) {
            boolean newValue = false;

            if (view instanceof CheckedTextView) {
                if (!((CheckedTextView) view).isChecked())
                    newValue = true;
                // realPosition is the switch's index in stringResIds, so it selects the matching
                // FLAGS entry.
                String flag = FLAGS[realPosition];
                try {
                    // If put throws JSONException it is ignored, and the view below still toggles.
                    settingsJSON.put(flag, newValue);
                } catch (JSONException e) {
                }
                ((CheckedTextView) view).setChecked(newValue);
            }
        }
    }

    //row class represent a row in the ListView
    static class Row {
        /**
         * True only for rows made by the title constructor. The adapter uses it to choose the view
         * type.
         */
        boolean header = false;
        /**
         * Index in stringResIds of the row's first item. Adding an item's index within the row
         * gives that item's position.
         */
        int startPosition;
        ArrayList<Item> items = new ArrayList<>();

        /**
         * A header row stores its title as its only item.
         */
        Row(int stringHeaderResId, int startPosition) {
            header = true;
            this.startPosition = startPosition;
            items.add(new Item(stringHeaderResId));
        }

        /**
         * Item rows start empty and are filled by addItem, up to ITEMS_PER_ROW items.
         */
        Row(int startPosition) {
            header = false;
            this.startPosition = startPosition;
        }

        void addItem(int stringResId) {
            items.add(new Item(stringResId));
        }

        //represent one slot within a row (one checkedTextView or TextView within a row)
        static class Item {
            int stringRes;

            Item(int stringRes) {
                this.stringRes = stringRes;
            }
        }
    }

    //adapter for the ListView
    private class SettingsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, so the ListView only hands a recycled title view back to a title row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).header ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 0:
                    return getTitleView(position, convertView, parent);
                default:
            }
            // Every non-header row gets a freshly built layout, because getCheckBoxes does not
            // take convertView.
            return getCheckBoxes(position, parent);
        }

        @Override
        public boolean isEnabled(int position) {
            //all title rows are disabled
            return getItemViewType(position) == 1;
        }

        //return title view
        private View getTitleView(int position, View convertView, ViewGroup parent) {
            Row row = rows.get(position);
            TextView txt;
            // Reuses a recycled title view when one is given. View type 0 ensures it came from the
            // title layout.
            if (convertView == null) {
                txt = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.adapter_settings_notifications_title, parent, false);
            }
            else {
                txt = (TextView) convertView;
            }
            // The title text is the header row's single item.
            txt.setText(row.items.get(0).stringRes);
            return txt;
        }

        //return Layout with 1 or 2 checkedTextViews
        private View getCheckBoxes(int position, ViewGroup parent) {
            Row row = rows.get(position);
            LinearLayout ll = new LinearLayout(parent.getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < ITEMS_PER_ROW; i++) {

                // if this row has no item at index i, item is null
                Row.Item item = i < row.items.size() ? row.items.get(i) : null;

                // Zero width with weight 1 splits the row into equal slots.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1f;

                // For example, a row starting at 12 gives 12 and 13. This value is only read below
                // when item is non-null.
                int realPosition = row.startPosition + row.items.indexOf(item);

                // slot is either a checkedTextView or just an (empty) space (in case the row has fewer items)
                View v;
                if (item != null) {
                    CheckedTextView txt = (CheckedTextView) LayoutInflater.from(getActivity()).inflate(R.layout.adapter_settings_notifications_items, parent, false);
                    txt.setText(item.stringRes);
                    // optBoolean returns false when the flag is absent, so missing settings show
                    // as unchecked.
                    boolean optBoolean = settingsJSON.optBoolean(FLAGS[realPosition]);
                    txt.setChecked(optBoolean);
                    txt.setOnClickListener(new CheckedListener(realPosition));
                    v = txt;
                }
                else {
                    // An empty slot keeps its share of the width, so a lone last item stays the
                    // same size as items in full rows.
                    v = new Space(parent.getContext());
                }
                ll.addView(v, lp);

                //Adds vertical divider
                if (i + 1 < ITEMS_PER_ROW) {
                    // One-pixel spacer between slots, but not after the last slot.
                    ll.addView(new View(parent.getContext()), Tools.dp2px(1), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
            return ll;
        }
    }
}
