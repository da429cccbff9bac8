/*
 * Feeds a horizontal strip of filter or frame thumbnails, tracks which entry is selected and keeps
 * it centered. with() tests whether every thumbnail fits across the screen. If not, carousel mode
 * repeats the list in many segments and starts in the middle segment, so scrolling seems endless.
 * trySelect asks the listener to approve a tap and give an offset, records the absolute position
 * in history, marks the matching entity and animates a scroll with ScrollRunnable. getView maps
 * each absolute position back to an entry by modulo, EasterEggListener reacts to how far the user
 * has scrolled from the middle segment, and static factories build the entity lists.
 */
package com.cybetor.obvitro.adapter;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.PhotofilteringSwipeView;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

/**
 * Covers Resources.getDrawable(int) and Display.getWidth(), both deprecated platform calls used in
 * the constructor.
 */
@SuppressWarnings("deprecation")
public class PhotofilteringAdapter extends BaseAdapter {

    /**
     * The list this adapter feeds, and the target of centering, animated scrolling and the scroll
     * listener.
     */
    private PhotofilteringSwipeView viewAdapter;
    /**
     * Called by trySelect before every selection change; a null return cancels the change.
     */
    public OnItemSelectedListener listener;



    public interface OnItemSelectedListener {
        /**
         * @param entity the entity about to be selected
         * @param diff   offset of the item toBeSelected
         * @return offset added to the index of the newly selected item. If null value is returned,
         *         the selection would be interrupted.
         */
        public Integer onItemSelected(Entity entity, int diff);
    }

    /**
     * One thumbnail entry: data is the key matched by setCarouselModeEnabled and findEntityByData,
     * and selected decides whether getView shows activeRes or inactiveRes.
     */
    public static class Entity {
        public int activeRes;
        public int inactiveRes;
        public String title;
        public String data;
        public boolean selected;

        public Entity(int activeRes, int inactiveRes, String title, String data) {
            this.activeRes = activeRes;
            this.inactiveRes = inactiveRes;
            this.title = title;
            this.data = data;
            selected = false;
        }


    }

    /**
     * Measures spacing, thumbnail width and screen width once; with() and the centering math read
     * these values later.
     */
    public PhotofilteringAdapter(PhotofilteringSwipeView viewAdapter, OnItemSelectedListener listener) {
        this.viewAdapter = viewAdapter;
        this.listener = listener;

        spacing = Tools.dp2px(6);
        // The width of this one drawable is used for every thumbnail in the fit test and the
        // centering math.
        iconWidth = App.the().getResources().getDrawable(R.drawable.filter_thumb_normal).getIntrinsicWidth();

        WindowManager windowManager = (WindowManager) App.the().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Uses the full display width, not the list's measured width, so the fit test and
        // centering offset treat the strip as spanning the screen.
        viewWidth = display.getWidth();

        // set the easter egg scroll listener
        viewAdapter.setOnScrollListener(new EasterEggListener(this));
    }

    /**
     * with() replaces this reference with the caller's list, so the selected flags are written
     * into the caller's Entity objects.
     */
    public ArrayList<Entity> entities = new ArrayList<PhotofilteringAdapter.Entity>();
    /**
     * Preselects the first entry; an empty list throws IndexOutOfBoundsException from get(0).
     */
    public PhotofilteringAdapter with(ArrayList<Entity> entities) {
        return with(entities, entities.get(0));
    }

    public PhotofilteringAdapter with(ArrayList<Entity> entities, Entity entity) {
        this.entities = entities;

        int n = entities.size();
        // Example: 21 entries, 60 px icons and 12 px spacing give 21*60 + 20*12 = 1500 px, which
        // is wider than a 1080 px screen, so carousel mode is enabled; 3 entries give 204 px and
        // stay in plain mode.
        int width = n * iconWidth + (n - 1) * spacing;
        setCarouselModeEnabled(width > viewWidth, entity);
        return this;
    }

    /**
     * Absolute adapter positions of accepted selections, with the current one last;
     * setCarouselModeEnabled clears it and seeds one entry, so it must run before trySelect or
     * getSelectedIndex.
     */
    public ArrayList<Integer> history = new ArrayList<Integer>();
    /**
     * carouselMode is kept so that restore can rebuild the selection without changing the mode.
     */
    public boolean carouselMode;
    public int iconWidth;
    public int spacing;
    public int viewWidth;

    /**
     * i is an absolute adapter position. Example: last position 5 and tapped position 7 give diff
     * 2; if the listener returns 1, position 8 is recorded and the entry at 8 % n is marked.
     */
    public void trySelect(int i) {
        final Entity e = entities.get(i % entities.size());
        int _i = history.get(history.size() - 1);
        Integer iDiff = listener.onItemSelected(e, i - _i);
        if (iDiff != null) {
            // scroll the ListView to have the filter in the center of the list
            i += iDiff;

            for (Entity _e : entities) {
                // Entity does not override equals, so indexOf compares references. Every flag is
                // recomputed, which clears the previously selected entry.
                _e.selected = entities.indexOf(_e) == (i % entities.size());
            }

            history.add(i);

            // scrollTo measures from the children currently on screen.
            scrollTo(i);
            notifyDataSetChanged();
        }
    }

    /**
     * Number of times the entity list is repeated in getCount: 1 in plain mode and very large in
     * carousel mode.
     */
    int segments = 1;

    /**
     * entity must be non-null, because its data field is read while comparing against every entry.
     */
    public void setCarouselModeEnabled(boolean carouselMode, Entity entity) {
        this.carouselMode = carouselMode;

        history.clear();

        for (Entity e : entities) {
            // Selection is matched by the data key, so an Entity from another list with the same
            // data still marks the right entry.
            e.selected = entity.data.equals(e.data);
        }

        // indexOf uses reference identity, so i is a real offset only when entity is an element of
        // entities itself.
        int i = entities.indexOf(entity);

        // Dividing by the size keeps segments * size within int range. Example: with 21 entries,
        // segments = 102261126 and getCount is 2147483646; the start position is 51130563*21 + i =
        // 1073741823 + i, which leaves room to scroll either way.
        if (carouselMode) {
            // create a lot of segments
            segments = Integer.MAX_VALUE / entities.size();
            // jump to the center segment
            history.add(segments / 2 * entities.size() + i);
        } else {
            history.add(i);
            segments = 1;
        }

        notifyDataSetChanged();

        // Runs after notifyDataSetChanged; centerAtPos posts its work, so the positioning happens
        // on a later pass of the view's message queue.
        centerAtPos(history.get(history.size() - 1));
    }

    /**
     * Keeps the current mode and reselects the entry whose data matches, resetting history to a
     * single position.
     */
    public void restore(String data) {
        setCarouselModeEnabled(carouselMode, findEntityByData(data));
    }

    /**
     * Example: viewWidth 1080, icon 60 and spacing 12 give a cell w of 72; the item's left edge is
     * placed (1080-72)/2 = 504 px in, so the cell sits centered.
     */
    public void centerAtPos(int pos) {

        viewAdapter.post(new Runnable() {
            @Override
            public void run() {
                int w = iconWidth + spacing;
                viewAdapter.setSelectionFromOffset(pos, (viewWidth - w) / 2);
            }
        });
    }

    /**
     * Returns the first flagged entry, or the first entry if none is flagged; an empty list
     * throws.
     */
    public Entity getSelectedEntity() {
        Entity e = null;
        for (Entity _e : entities) {
            if (_e.selected) {
                e = _e;
                break;
            }
        }
        if (e==null)e=entities.get(0);
        return e;
    }

    /**
     * Returns an absolute position. In carousel mode it picks, among the copies of the last
     * recorded entry, the one nearest the middle of the visible range.
     */
    public int getSelectedIndex() {
        int i = history.get(history.size() - 1);

        if (carouselMode) {
            // get the real index of the multiple scrollable segments
            // 0...n-1 for the first segment
            // n...2n-1 for the second segment
            // 2n...3n-1 for the third segment
            // 3n...4n-1 for the fourth segment.
            // etc...

            // 1. get segmented size
            int n = entities.size();

            // 2. get which segment we are
            int y = (viewAdapter.getFirstVisiblePosition() / 2 + viewAdapter.getLastVisiblePosition() / 2);
            // Halving each position before adding keeps the sum within int range near the top of a
            // count close to Integer.MAX_VALUE.
            int y_seg = y / n;

            // 3. compute the equivalent i index in the current segment
            int _i = n * y_seg + (i % n);

            // 4. compare the last rendered indexes in each neighboring segment
            // to see which one is closest to the actual position.
            int[] list = new int[] {_i - n, _i, _i + n};

            // Example: n=21, visible 1000..1010 gives y=1005 and y_seg=47; with i%n=3, _i=990, and
            // the candidates 969, 990 and 1011 lie 36, 15 and 6 away, so 1011 wins.
            int diff = Math.abs(list[0] - y);
            int index = list[0];
            for (int k = 1 ; k < list.length ; k++) {
                // Strict comparison means a tie keeps the earlier, lower candidate.
                if (diff > Math.abs(list[k] - y)) {
                    // then take the shorter distance and the new index.
                    diff = Math.abs(list[k] - y);
                    index = list[k];
                }
            }

            i = index;
        }

        return i;
    }

    /**
     * Computes the pixel offset between the center of position i and the center of the list,
     * starting from the first visible child's right edge and width. If that child can't be found,
     * nothing scrolls.
     */
    private void scrollTo(int i) {
        int first = viewAdapter.getFirstVisiblePosition();
        View v = getViewForPosition(first);

        if (v != null) {
            int wCurrFilter = v.getWidth();
            int dx = v.getRight();

            // Example: first=100, right edge 50 and child width 72; target 104 gives dx = 50 +
            // 4*72 = 338, then minus (72+1080)/2 = 576 gives -238.
            dx += (i - first) * wCurrFilter;
            dx -= (wCurrFilter + viewAdapter.getWidth()) / 2;

            // Hops shorter than about one cell after the 0.9 factor take 100 ms and longer ones
            // 300 ms; for -238 px, 0.9*238 = 214 is at least 72, so 300 ms.
            int duration = (int) (0.9f * Math.abs(dx)) < iconWidth + spacing ? 100 : 300;
            // Steps at up to 30 per second, about 33 ms apart.
            new ScrollRunnable(viewAdapter, duration, -dx, 30).start();
        }
    }

    /**
     * Matches children by entry index rather than absolute position, so in carousel mode it
     * returns the first child in child order that shows the same entry.
     */
    public View getViewForPosition(int i) {
        for (int k = 0 ; k < viewAdapter.getChildCount() ; k++) {
            View rv = viewAdapter.getChildAt(k);
            ViewHolder h = (ViewHolder) rv.getTag();
            if (entities.indexOf(h.entity) == (i % entities.size())) {
                return h.fl;
            }
        }
        return null;
    }


    public Entity findEntityByData(String data) {
        for (Entity e : entities) {
            if (e.data.equals(data)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // Near Integer.MAX_VALUE in carousel mode, and the plain list size otherwise.
        return segments*entities.size();
    }

    @Override
    public Object getItem(int position) {
        // The modulo maps any absolute position, in any segment, to its entry.
        return entities.get(position % entities.size());
    }

    @Override
    public long getItemId(int position) {
        // The absolute position is the id, so copies of one entry in different segments get
        // distinct ids.
        return position;
    }

    /**
     * Stored as the tag of the row's FrameLayout; the entity field lets getViewForPosition map a
     * child back to its entry.
     */
    static class ViewHolder {
        FrameLayout fl;
        ImageView iv;
        Entity entity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity e = (Entity)getItem(position);
        Context c = parent.getContext();

        ViewHolder h;
        // A recycled view without a holder tag is discarded and a new row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            h = new ViewHolder();
            h.fl = (FrameLayout) LayoutInflater.from(c).inflate(R.layout.photofiltering_entity, parent, false);
            h.iv = (ImageView) h.fl.findViewById(R.id.iv);
            h.fl.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        h.iv.setImageResource(e.selected ? e.activeRes : e.inactiveRes);
        h.entity = e;

        // Half the spacing on each side puts a full spacing between neighbours, making each cell
        // iconWidth + spacing wide, the w used in centerAtPos; the very first and last positions
        // drop their outer padding.
        if (position == 0) {
            h.fl.setPadding(0, 0, spacing / 2, 0);
        } else if (position == (getCount() - 1)) {
            h.fl.setPadding(spacing / 2, 0, 0, 0);
        } else {
            h.fl.setPadding(spacing / 2, 0, spacing / 2, 0);
        }

        return h.fl;
    }

    /**
     * Shows a toast and tracks an event each time the user scrolls another SEGMENT_STEP segments
     * away from the middle segment.
     */
    public static class EasterEggListener implements TwoWayView.OnScrollListener {

        /**
         * Number of segments of distance from the middle between successive messages.
         */
        public static int SEGMENT_STEP = 50;

        /**
         * One message per step, indexed by counter.
         */
        public static String[] TXT = new String[] {
                "Feeling bored?",
                "No problem, scrolling will cheer you up!",
                "We have all the time in the world.",
                "Pixels enough for life"
        };

        /**
         * Messages already shown; it is never reset, so it lasts as long as this listener.
         */
        int counter = 0;
        PhotofilteringAdapter adapter;

        public EasterEggListener(PhotofilteringAdapter adapter) {
            this.adapter = adapter;
        }

        void toast(String txt) {
            Toast toast = Toast.makeText(App.the(), txt, Toast.LENGTH_LONG);
            // Shows the toast at the bottom, centered and raised by 144 dp.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, Tools.dp2px(144));
            toast.show();
        }

        @Override
        public void onScrollStateChanged(TwoWayView v, int scrollState) {
        }

        @Override
        public void onScroll(TwoWayView v, int first, int vis, int total) {
            int n = adapter.entities.size();
            if (n == 0) return;
            // Equals segments / 2. In plain mode getCount / n is 1, so this is 0 and the listener
            // returns early; with 21 entries in carousel mode it is 51130563.
            int midSegment = adapter.getCount() / n / 2;

            // don't eval the easter egg if we are not in carousel mode
            if (midSegment <= 1) return;

            // Segment of the first visible position. Example: 50 segments past the middle gives
            // segmentDiff 50, and 50/50 = 1 = counter + 1, so the first message shows; the next
            // needs a distance of 100 to 149.
            int segment = first / n;

            int segmentDiff = Math.abs(midSegment - segment);

            // Every distance above a step would match, so only trigger once per step:
            // segmentDiff/SEGMENT_STEP == counter + 1 holds only for the next step not yet reached.
            // The easter egg runs at most once per entry of TXT.
            if (segmentDiff/SEGMENT_STEP == counter + 1  && counter < TXT.length && counter >= 0) {
                toast(TXT[counter]);
                Track.event(TXT[counter]);
                counter++;
            }
        }

    }

    /**
     * Full list in a fixed order; with(entities) preselects the first entry, and the data strings
     * are the keys restore looks up.
     */
    public static ArrayList<Entity> filters() {
        ArrayList<Entity> entities = new ArrayList<PhotofilteringAdapter.Entity>();

        entities.add(new Entity(R.drawable.filter_thumb_normal_active, R.drawable.filter_thumb_normal, "Normal", "Identity"));
        entities.add(new Entity(R.drawable.filter_thumb_boost_active, R.drawable.filter_thumb_boost, "Boost", "boost_v3"));
        entities.add(new Entity(R.drawable.filter_thumb_steph_active, R.drawable.filter_thumb_steph, "Steph", "steph"));
        entities.add(new Entity(R.drawable.filter_thumb_ailine_active, R.drawable.filter_thumb_ailine, "Ailine", "ailine"));
        entities.add(new Entity(R.drawable.filter_thumb_leonie_active, R.drawable.filter_thumb_leonie, "Leonie", "film"));
        entities.add(new Entity(R.drawable.filter_thumb_eva_active, R.drawable.filter_thumb_eva, "Eva", "eva"));
        entities.add(new Entity(R.drawable.filter_thumb_clara_active, R.drawable.filter_thumb_clara, "Clara", "clara"));
        entities.add(new Entity(R.drawable.filter_thumb_kross_active, R.drawable.filter_thumb_kross, "Kross", "kross_v3"));
        entities.add(new Entity(R.drawable.filter_thumb_cabu_active, R.drawable.filter_thumb_cabu, "Cabu", "cabu_v3"));
        entities.add(new Entity(R.drawable.filter_thumb_dani_active, R.drawable.filter_thumb_dani, "Dani", "dani_v3"));
        entities.add(new Entity(R.drawable.filter_thumb_gee09_active, R.drawable.filter_thumb_gee09, "Gee09", "gee09_v3"));
        entities.add(new Entity(R.drawable.filter_thumb__foodp_active, R.drawable.filter_thumb_foodp, "Food P", "food_v3"));
        entities.add(new Entity(R.drawable.filter_thumb_vanilla_active, R.drawable.filter_thumb_vanilla, "Vanilla", "vanilla_v3"));
        entities.add(new Entity(R.drawable.filter_thumb_gotham_active, R.drawable.filter_thumb_gotham, "Gotham", "gotham_v3"));
        entities.add(new Entity(R.drawable.filter_thumb_sting_active, R.drawable.filter_thumb_sting, "Sting", "sting_v3"));
        entities.add(new Entity(R.drawable.filter_thumb_wintage_active, R.drawable.filter_thumb_wintage, "Wintage", "wintage_v3"));
        entities.add(new Entity(R.drawable.filter_thumb_earlygrey_active, R.drawable.filter_thumb_earlygrey, "Earl Grey", "earlgray_v3"));
        entities.add(new Entity(R.drawable.filter_thumb_kce_active, R.drawable.filter_thumb_kce, "kCe", "kce"));
        entities.add(new Entity(R.drawable.filter_thumb_capa_active, R.drawable.filter_thumb_capa, "Capa", "capa"));
        entities.add(new Entity(R.drawable.filter_thumb_gundlach_active, R.drawable.filter_thumb_gundlach, "Gundlach", "grundlach_v3"));
        entities.add(new Entity(R.drawable.filter_thumb_don_active, R.drawable.filter_thumb_don, "Don", "fade_3"));

        return entities;
    }

    /**
     * When unlockingSession is false, returns the same list as filters(). Otherwise three entries
     * move to the end, and without unlocked filters they are replaced by one placeholder with an
     * empty title.
     */
    public static ArrayList<Entity> filters(boolean unlockingSession, boolean hasUnlockedFilters) {
        ArrayList<Entity> entities;
        if (!unlockingSession) {
            entities = filters();
        } else {
            entities = new ArrayList<PhotofilteringAdapter.Entity>();

            entities.add(new Entity(R.drawable.filter_thumb_normal_active, R.drawable.filter_thumb_normal, "Normal", "Identity"));
            entities.add(new Entity(R.drawable.filter_thumb_boost_active, R.drawable.filter_thumb_boost, "Boost", "boost_v3"));
            entities.add(new Entity(R.drawable.filter_thumb_steph_active, R.drawable.filter_thumb_steph, "Steph", "steph"));
            entities.add(new Entity(R.drawable.filter_thumb_ailine_active, R.drawable.filter_thumb_ailine, "Ailine", "ailine"));
            entities.add(new Entity(R.drawable.filter_thumb_leonie_active, R.drawable.filter_thumb_leonie, "Leonie", "film"));
            entities.add(new Entity(R.drawable.filter_thumb_clara_active, R.drawable.filter_thumb_clara, "Clara", "clara"));
            entities.add(new Entity(R.drawable.filter_thumb_cabu_active, R.drawable.filter_thumb_cabu, "Cabu", "cabu_v3"));
            entities.add(new Entity(R.drawable.filter_thumb_dani_active, R.drawable.filter_thumb_dani, "Dani", "dani_v3"));
            entities.add(new Entity(R.drawable.filter_thumb_gee09_active, R.drawable.filter_thumb_gee09, "Gee09", "gee09_v3"));
            entities.add(new Entity(R.drawable.filter_thumb__foodp_active, R.drawable.filter_thumb_foodp, "Food P", "food_v3"));
            entities.add(new Entity(R.drawable.filter_thumb_vanilla_active, R.drawable.filter_thumb_vanilla, "Vanilla", "vanilla_v3"));
            entities.add(new Entity(R.drawable.filter_thumb_gotham_active, R.drawable.filter_thumb_gotham, "Gotham", "gotham_v3"));
            entities.add(new Entity(R.drawable.filter_thumb_sting_active, R.drawable.filter_thumb_sting, "Sting", "sting_v3"));
            entities.add(new Entity(R.drawable.filter_thumb_wintage_active, R.drawable.filter_thumb_wintage, "Wintage", "wintage_v3"));
            entities.add(new Entity(R.drawable.filter_thumb_earlygrey_active, R.drawable.filter_thumb_earlygrey, "Earl Grey", "earlgray_v3"));
            entities.add(new Entity(R.drawable.filter_thumb_kce_active, R.drawable.filter_thumb_kce, "kCe", "kce"));
            entities.add(new Entity(R.drawable.filter_thumb_capa_active, R.drawable.filter_thumb_capa, "Capa", "capa"));
            entities.add(new Entity(R.drawable.filter_thumb_gundlach_active, R.drawable.filter_thumb_gundlach, "Gundlach", "grundlach_v3"));

            if (!hasUnlockedFilters) {
                entities.add(new Entity(R.drawable.filter_unlock_active, R.drawable.filter_unlock_inactive, "", "blocked"));
            } else {
                entities.add(new Entity(R.drawable.filter_thumb_don_active, R.drawable.filter_thumb_don, "Don", "fade_3"));
                entities.add(new Entity(R.drawable.filter_thumb_kross_active, R.drawable.filter_thumb_kross, "Kross", "kross_v3"));
                entities.add(new Entity(R.drawable.filter_thumb_eva_active, R.drawable.filter_thumb_eva, "Eva", "eva"));
            }
        }
        return entities;
    }

    /**
     * Frame thumbnails, built the same way; the first entry is the default with(entities) selects.
     */
    public static ArrayList<Entity> frames() {
        ArrayList<Entity> entities = new ArrayList<PhotofilteringAdapter.Entity>();

        entities.add(new Entity(R.drawable.frame_thumb_blank_active, R.drawable.frame_thumb_blank, "Blank", "blankFrame_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_bround_active, R.drawable.frame_thumb_bround, "Bround", "bround_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_grunge_active, R.drawable.frame_thumb_grunge, "Grunge", "grunge_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_richard_active, R.drawable.frame_thumb_richard, "Richard", "richard_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_classy_active, R.drawable.frame_thumb_classy, "Classy", "classy_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_oxyd_active, R.drawable.frame_thumb_oxyd, "Oxyd", "oxyd_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_crunch_active, R.drawable.frame_thumb_crunch, "Crunch", "crunch_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_dakko_active, R.drawable.frame_thumb_dakko, "Dakko", "dakko_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_mateo_active, R.drawable.frame_thumb_mateo, "Mateo", "mateo_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_wround_active, R.drawable.frame_thumb_wround, "Wround", "wround_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_sakko_active, R.drawable.frame_thumb_sakko, "Sakko", "sakko_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_heine_active, R.drawable.frame_thumb_heine, "Heine", "heine_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_pola_active, R.drawable.frame_thumb_pola, "Pola", "pola_frame_preview"));
        entities.add(new Entity(R.drawable.frame_thumb_plain_active, R.drawable.frame_thumb_plain, "Plain", "plain_frame_preview"));

        return entities;
    }

    /**
     * Animate scroll until dx distance has been travelled. Basically this is a scroll() of many little steps at
     * an fixed intervall.
     */
    public static class ScrollRunnable implements Runnable {

        /**
         * Each step calls scrollBy and posts on this view.
         */
        PhotofilteringSwipeView viewAdapter;

        int duration;
        int totalDistance;
        /**
         * Pixels already applied, so each step scrolls only the difference from the previous
         * target.
         */
        int travelledDistance = 0;
        /**
         * Zero marks that the first step has not run yet; it is never reset, so one instance
         * animates only once.
         */
        long startTime = 0;
        int maxFps;

        /**
         * @param maxFps scroll steps per second
         */
        public ScrollRunnable(PhotofilteringSwipeView viewAdapter, int duration, int distance, int maxFps) {
            this.viewAdapter = viewAdapter;
            this.duration = duration;
            this.totalDistance = distance;
            this.maxFps = maxFps;
        }

        /**
         * Posts the first step; later steps reschedule themselves from run().
         */
        public void start() {
            viewAdapter.post(this);
        }

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            if (startTime == 0) {
                startTime = time;
            }

            int timePassed = (int) (time - startTime);
            // Fraction of the duration elapsed. Example: 150 ms into 300 ms gives 0.5, so a total
            // of -238 targets -119.
            float timeElapsed = timePassed / (float) duration;

            int currentDistance = (int) (totalDistance * timeElapsed);
            // Once more than the whole duration has passed, the target is clamped to the total, so
            // the last step lands on the exact distance.
            if (Math.abs(currentDistance) > Math.abs(totalDistance)) {
                currentDistance = totalDistance;
            }
            int dx = currentDistance - travelledDistance;

            viewAdapter.scrollBy(dx);

            travelledDistance = currentDistance;

            // After the duration has passed, the clamped final step has already been applied
            // above, so scheduling stops here.
            if (timePassed > duration) {
                viewAdapter.removeCallbacks(this);
            } else {
                // With maxFps 30 this waits 1000/30 = 33 ms.
                viewAdapter.postDelayed(this, (1000 / maxFps));
            }
        }

    }

}
