/*
 * Lays out photos as justified rows, where each adapter position is one row of photos that
 * together fill WIDTH pixels. notifyDataSetChanged regroups the items into rows through
 * processData and records each row's height. getView then sizes a row view to that height, adds
 * image views when a row needs more, and loads thumbnails with Picasso; photos that are neither
 * safe nor the current user's get an nsfw mask instead. Taps reach the PhotoClickListener through
 * the ImageTag stored on each image view. Positions count rows, not photos, so getCount, getItem,
 * getItemId and getPositionForItem all work on rows.
 */
package com.cybetor.obvitro.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.CenteredDrawable;
import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.widgets.PressStateImageView;
import com.obvitro.sdk.Photo;
import com.obvitro.zeppelin.ListAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridAdapter extends ListAdapter<com.obvitro.sdk.Photo> {

    public static interface PhotoClickListener {
        public void onPhotoGridClick(View v, Photo photo);

        public void onPhotoGridDoubleTap(View v, Photo photo);
    }

    /**
     * data holds the rows built by processData, and rowHeight maps each row index to its pixel
     * height; both are rebuilt only when notifyDataSetChanged runs.
     */
    private ArrayList<ArrayList<Photo>> data = new ArrayList<ArrayList<Photo>>();
    private SparseIntArray rowHeight = new SparseIntArray();
    private LayoutInflater inflater;

    private final int WIDTH;
    private final float BASE_HEIGHT;
    private final int PADDING;
    private PhotoClickListener listener;

    public GridAdapter(int width, Context context) {
        super();
        WIDTH = width;
        // Every photo's width is first measured at this base height, which is the grid base height
        // less 1 dp.
        BASE_HEIGHT = context.getResources().getDimension(R.dimen.grid_base_height)
                - Tools.dp2px(1);
        PADDING = context.getResources().getDimensionPixelOffset(R.dimen.grid_padding);
    }

    // splits the items into rows that fill WIDTH and remembers each row's scaled height
    private void processData() {
        rowHeight.clear();
        data.clear();

        float currentWidth = 0;
        int rowIndex = 0;
        float height = BASE_HEIGHT;
        ArrayList<Photo> row = new ArrayList<Photo>();
        if (items != null && items.size() > 0) {
            for (Photo photo : items) {
                float photoWidth = Tools.getPhotoWidth(photo, BASE_HEIGHT);
                // A photo joins the row while the summed width stays below WIDTH; an empty row
                // always takes the photo, so a photo wider than WIDTH gets a row of its own.
                if (currentWidth + photoWidth < WIDTH || row.size() == 0) {
                    row.add(photo);
                    currentWidth += photoWidth;
                } else {
                    // Closing a row scales it to fill WIDTH exactly. With WIDTH 1080, BASE_HEIGHT
                    // 300 and photo widths 400, 400, 400, the third photo would make 1200, so the
                    // row closes at 800 with scale 1.35 and height 405, and the third photo starts
                    // the next row.
                    float scale = WIDTH / currentWidth;
                    height *= scale;
                    rowHeight.put(rowIndex, (int) height);
                    data.add(row);
                    rowIndex++;
                    currentWidth = photoWidth;
                    height = BASE_HEIGHT;
                    row = new ArrayList<Photo>();
                    row.add(photo); // en dit is de eerste uit de nieuwe row
                }
            }

            // The last row is scaled the same way, so a short final row grows tall. A single 200
            // px wide photo with WIDTH 1080 gets scale 5.4, which turns a height of 300 into 1620.
            if (row != null && row.size() > 0) {
                float scale = WIDTH / currentWidth;
                height *= scale;
                rowHeight.put(rowIndex, (int) height);
                data.add(row);
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the storage id of the row's first photo; an empty grid or a null
        // first photo gives 0.
        if (data.size() == 0)
            return 0;
        Photo p = data.get(position).get(0);
        if (p == null)
            return 0;
        return items.getStorage().id(p).hashCode();
    }

    @Override
    public Photo getItem(int position) {
        // Only the row's first photo stands for the whole row.
        return data.get(position).get(0);
    }

    public static class ImageTag {
        Photo photo;

        public String cachedUrl;
    }

    /**
     * Returns the index of the row holding a photo with this id. When nothing matches it returns
     * 0, the same as a match in the first row.
     */
    public int getPositionForItem(String itemId) {
        for (int i = 0; i < data.size(); i++) {
            ArrayList<Photo> row = data.get(i);
            for (int j = 0; j < row.size(); j++) {
                Photo p = row.get(j);
                if (p != null) {
                    if (itemId.equals(p.id)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows must be rebuilt before the base class notifies observers, or getCount and getView
        // would read the old layout.
        processData();
        super.notifyDataSetChanged();
    }

    public GridAdapter setListener(PhotoClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Caches a row's image views with one placeholder drawable each, and stores itself as the row
     * view's tag so a recycled view can reuse it.
     */
    private class Holder {
        PressStateImageView[] imgs;
        Drawable[] placeholder;

        Holder(LinearLayout ll) {
            ll.setTag(this);
            this.imgs = new PressStateImageView[ll.getChildCount()];
            this.placeholder = new Drawable[ll.getChildCount()];
            for (int i = 0; i < ll.getChildCount(); i++) {
                this.imgs[i] = (PressStateImageView) ll.getChildAt(i);
                setListenerOn(imgs[i]);
                this.placeholder[i] = new ColorDrawable(App.the().getResources()
                        .getColor(R.color.txt_greyed));
            }
        }
    }

    @Override
    public View getView(final int position, View conv, final ViewGroup parent) {

        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        final Holder h;
        // rowHeight.get returns 0 for a position with no stored height.
        final int itemHeight = rowHeight.get(position);
        if (conv == null) {
            conv = inflater.inflate(R.layout.adapter_grid, parent, false);
            // A new row view gets MATCH_PARENT width and the row height; a recycled view instead
            // has the height of its existing layout params updated.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
            conv.setLayoutParams(lp);

            h = new Holder((LinearLayout) conv);
        } else {

            h = (Holder) conv.getTag();
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) conv.getLayoutParams();
            lp.height = itemHeight;
        }

        ArrayList<Photo> list = data.get(position);
        // if there is a need for more images
        // add them to the view on the fly
        if (list.size() > h.imgs.length) {
            // Existing views and placeholders are copied first so both arrays keep matching the
            // LinearLayout's children. Views are only ever added here; surplus ones are hidden
            // later.
            PressStateImageView[] newImgs = new PressStateImageView[list.size()];
            Drawable[] newDrw = new Drawable[list.size()];

            int i = 0;
            for (; i < h.imgs.length; i++) {
                newImgs[i] = h.imgs[i];
                newDrw[i] = h.placeholder[i];
            }

            for (; i < newImgs.length; i++) {
                newImgs[i] = (PressStateImageView) inflater.inflate(
                        R.layout.adapter_grid_new_image, null);
                setListenerOn(newImgs[i]);

                ((LinearLayout) conv).addView(newImgs[i], LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                newDrw[i] = new ColorDrawable(App.the().getResources().getColor(R.color.txt_greyed));
            }

            h.imgs = newImgs;
            h.placeholder = newDrw;
        }

        int cWidth = 0;
        int i = 0;
        for (; i < list.size(); i++) {
            Photo p = list.get(i);

            ImageView img = h.imgs[i];
            img.setVisibility(View.VISIBLE);

            // Every image except the first gets PADDING on its left, and all get PADDING on top,
            // forming the gutters between thumbnails.
            img.setPadding((i == 0 ? 0 : PADDING), PADDING, 0, 0);
            ViewGroup.LayoutParams lp = img.getLayoutParams();
            lp.height = itemHeight;
            // Images before the last take their rounded width at the row height, and the last one
            // takes whatever is left of WIDTH, so rounding never leaves a gap. With WIDTH 1080 and
            // first widths 360 and 359, the last image gets 361.
            if (i == list.size() - 1) {
                lp.width = WIDTH - cWidth;
            } else {
                lp.width = Tools.getRoundedPhotoWidth(p, itemHeight);
                cWidth += lp.width;
            }

            String url = Tools.getThumbnailPathByHeight(itemHeight, p);

            // The tag carries the photo now shown, so the tap handlers from setListenerOn report
            // this photo and not the one the view first displayed.
            ImageTag tag = (ImageTag) img.getTag();
            if (tag == null) {
                tag = new ImageTag();
                img.setTag(tag);
            }
            tag.photo = p;
            tag.cachedUrl = url;

            // The placeholder's alpha is derived from the URL, so the same thumbnail URL always
            // gets the same grey shade.
            h.placeholder[i].setAlpha(Tools.stringToAlpha(url));

            // Safe photos and the current user's own photos load through Picasso. Any other photo
            // first cancels a pending load into this recycled view, so it cannot overwrite the
            // mask.
            if (NSFW.isSafe(p) || App.isSelf(p.user)) {
                Picasso.with(parent.getContext()).load(url).tag("picasso_tag")
                        .config(App.BITMAP_CONFIG).placeholder(h.placeholder[i]).into(img);
            } else {
                Picasso.with(parent.getContext()).cancelRequest(img);

                CenteredDrawable nsfw_placeholder = new CenteredDrawable(parent.getContext()
                        .getResources().getDrawable(R.drawable.nsfw_mask));
                nsfw_placeholder.setBackgroundColor(App.the().getResources()
                        .getColor(R.color.txt_greyed), Tools.stringToAlpha(url));
                img.setImageDrawable(nsfw_placeholder);
            }
        }

        // Image views left over from a wider row are hidden and their pending loads cancelled.
        for (; i < h.imgs.length; i++) {
            Picasso.with(parent.getContext()).cancelRequest(h.imgs[i]);
            h.imgs[i].setVisibility(View.GONE);
        }

        return conv;
    }

    /**
     * A single tap reports a click. A double tap reports only on the ACTION_UP of the second tap,
     * and only for photos that are shown unmasked. Every handler returns false.
     */
    private void setListenerOn(final PressStateImageView iv) {
        iv.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onPhotoGridClick(iv, ((ImageTag) iv.getTag()).photo);
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false; // don't consume since we have our own double tap
                              // logic
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if (listener != null && e.getActionMasked() == MotionEvent.ACTION_UP) {
                    Photo photo = ((ImageTag) iv.getTag()).photo;
                    if (NSFW.isSafe(photo) || App.isSelf(photo.user)) {
                        listener.onPhotoGridDoubleTap(iv, photo);
                    }
                }
                return false;
            }
        });
    }
}
