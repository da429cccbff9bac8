/*
 * Builds the second open-edit page: a horizontal strip of gallery photos plus close and gallery
 * buttons. init inflates and binds the views, gives the recycler a horizontal layout manager,
 * adjusts its bottom margin on tablets, and registers a global layout listener. The adapter is
 * created lazily in onGlobalLayout, once the recycler has a nonzero height, because that height is
 * passed to the adapter as the photo height. insertItems can be called before or after the adapter
 * exists; a flag holds the request until it does. Taps on close, gallery and photos are forwarded
 * to the listener.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.Fixed;
import com.cybetor.obvitro.adapter.GalleryPhotosAdapter;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.filters.ui.DividerItemDecoration;

public class OpenEditPageTwo extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, GalleryPhotosAdapter.OnPhotoClickListener {

    public interface OpenEditPage2Listener extends GalleryPhotosAdapter.OnPhotoClickListener {
        void onGalleryClicked();
        void onPageTwoCloseClicked();
    }

    @BindView(R.id.open_edit_page_2_recycler)      public RecyclerView recycler;
    @BindView(R.id.open_edit_page_2_close)         public ImageButton close;
    @BindView(R.id.open_edit_page_2_title)         public TextView title;
    @BindView(R.id.open_edit_page_2_description)   public TextView description;
    @BindView(R.id.open_edit_page_2_gallery)       public Button gallery;

    private OpenEditPage2Listener listener;

    /**
     * Records an insertItems call made before the adapter existed, so it can be replayed later.
     */
    private boolean itemsAnimated = false;

    /**
     * Stays null until the first layout pass in which the recycler has a nonzero height.
     */
    private OpenEditPageTwoAdapter adapter;

    public OpenEditPageTwo(Context context) {
        super(context);
        init(context);
    }

    public OpenEditPageTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpenEditPageTwo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation( VERTICAL );
        // In the layout editor nothing is inflated or bound, so the view fields stay null.
        if(isInEditMode()) return;

        LayoutInflater.from(context)
                .inflate(R.layout.view_open_edit_page_2, this);

        ButterKnife.bind(this);

        Fixed.LinearLayoutManager llm = new Fixed.LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recycler.setLayoutManager(llm);
        // The 0x0 color is fully transparent.
        recycler.addItemDecoration(new DividerItemDecoration(0, Tools.dp2px(4), new ColorDrawable(0x0)));

        DeviceInfo deviceInfo = DeviceInfo.get(context);
        if(deviceInfo.isTablet) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recycler.getLayoutParams();
            // On a tablet in portrait, the margin is 20% of deviceInfo.heightPixels, for example
            // 400 for 2000; on a tablet in landscape it is 0. Phones keep the margin set in the
            // layout.
            lp.bottomMargin = deviceInfo.isPortrait ?  (int)(deviceInfo.heightPixels*0.2f) : 0;
        }

        if(!isInEditMode()) {
            // The listener stays registered, but once the adapter exists later passes do nothing.
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public OpenEditPageTwo setListener(OpenEditPage2Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    @OnClick({R.id.open_edit_page_2_close, R.id.open_edit_page_2_gallery})
    public void onClick(View v) {
        if(listener==null) return;
        switch (v.getId()) {
            case R.id.open_edit_page_2_close:
                listener.onPageTwoCloseClicked(); break;
            case R.id.open_edit_page_2_gallery:
                listener.onGalleryClicked(); break;
        }
    }

    @Override
    public void onPhotoClick(View photo, int index, String uri) {
        if(listener==null) return;
        // OpenEditPage2Listener extends the photo callback, so a tap is forwarded unchanged.
        listener.onPhotoClick(photo, index, uri);
    }

    @Override
    public void onGlobalLayout() {
        // The height check keeps layout passes from building an adapter with a zero photo height.
        if(adapter==null && recycler.getHeight()>0) {
            adapter = new OpenEditPageTwoAdapter(this, recycler.getHeight());
            // Replays a pending insertItems request before the adapter is attached.
            if(itemsAnimated) {
                adapter.insertItems();
            }
            recycler.setAdapter( adapter );
        }
    }

    /**
     * can be called before the adapter is available, so it either triggers the animation
     * now or waits and triggers it once the adapter is built
     */
    public void insertItems() {
        if(adapter==null) itemsAnimated = true;
        else adapter.insertItems();
    }

    /**
     * Keeps its photos invisible until insertItems is called, then reports them as newly inserted
     * so RecyclerView animates them in; removeItems reverses this.
     */
    public static class OpenEditPageTwoAdapter extends GalleryPhotosAdapter {

        private boolean itemsAnimated = false;

        public OpenEditPageTwoAdapter(OnPhotoClickListener listener, int photoHeight) {
            super(listener, photoHeight);
        }

        private void insertItems() {
            // Further calls do nothing until removeItems resets the flag.
            if(itemsAnimated) return;
            // Reports every item as removed and then inserts them one by one at position 0; with 3
            // photos, that is a removal of the range (0, 3) followed by three inserts at 0.
            notifyItemRangeRemoved(0, getItemCount());
            // The flag is set before the inserts so that each rebound item is made visible.
            itemsAnimated = true;
            for (int i=0 ; i<getItemCount() ; i++) {
                notifyItemInserted( 0 );
            }
        }

        public void removeItems() {
            if(!itemsAnimated) return;
            notifyItemRangeRemoved(0, getItemCount());
            itemsAnimated = false;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            super.onBindViewHolder(holder, position);
            // INVISIBLE hides a photo but keeps its space in the strip.
            holder.itemView.setVisibility(itemsAnimated ? VISIBLE : INVISIBLE);
        }
    }

}
