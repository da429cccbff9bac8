/*
 * Builds the first page of an open-edit flow as a vertical layout. init inflates the page layout
 * into this view, binds its child views, gives the recycler a vertical layout manager, and hides
 * the description on phones held in landscape. setOpenEdit fills the recycler from an OpenEdit
 * value. Taps on close and try-this-edit are passed to the listener given to setListener. Touches
 * on the try-this-edit button also store their position in x and y.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.Fixed;
import com.cybetor.obvitro.adapter.OpenEditAdapter;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.sdk.OpenEdit;

public class OpenEditPageOne extends LinearLayout implements View.OnTouchListener {

    /**
     * Last touch point on the try-this-edit button, in this layout's coordinates; both stay 0
     * until the first touch.
     */
    public int x, y;

    public interface OpenEditPage1Listener {
        void onTryThisEditTap();
        void onPageOneCloseTap();
    }

    @BindView(R.id.open_edit_page_2_recycler)           public RecyclerView recycler;
    @BindView(R.id.open_edit_page_1_description)        public TextView description;
    @BindView(R.id.open_edit_page_1_title)              public TextView title;
    @BindView(R.id.open_edit_page_1_close)              public ImageButton close;
    @BindView(R.id.open_edit_page_1_button_text)        public TextView buttonText;
    @BindView(R.id.open_edit_page_1_try_this_edit)      public FrameLayout tryThisEditButton;

    private OpenEditPage1Listener listener;

    public OpenEditPageOne(Context context) {
        super(context);
        init(context);
    }

    public OpenEditPageOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpenEditPageOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater.from(context)
                      .inflate(R.layout.view_open_edit_page_1, this);

        // Binding has to follow inflation, because the bound views exist only once the layout is
        // inflated, and recycler is used right after.
        ButterKnife.bind(this);

        Fixed.LinearLayoutManager llm = new Fixed.LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(llm);

        DeviceInfo deviceInfo = DeviceInfo.get(context);
        if(deviceInfo.isPhone && deviceInfo.isLandscape) {
            description.setVisibility(View.GONE);
        }

        // remembers the touch position so callers can start animations from it
        tryThisEditButton.setOnTouchListener(this);

    }

    /**
     * Returns this so setListener and setOpenEdit can be chained.
     */
    public OpenEditPageOne setListener(OpenEditPage1Listener listener) {
        this.listener = listener;
        return this;
    }

    public OpenEditPageOne setOpenEdit(OpenEdit data) {
        // Each call installs a new adapter, which replaces any earlier one.
        recycler.setAdapter( new OpenEditAdapter(data) );
        return this;
    }

    @OnClick({R.id.open_edit_page_1_close, R.id.open_edit_page_1_try_this_edit})
    public void onClick(View v) {
         // Taps that arrive before a listener is set are dropped.
         if(listener==null) return;
        switch (v.getId()) {
            case R.id.open_edit_page_1_close:
                listener.onPageOneCloseTap(); break;
            case R.id.open_edit_page_1_try_this_edit:
                listener.onTryThisEditTap(); break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The offsets turn button-local coordinates into layout coordinates: a touch at (10, 5) on
        // a button whose left is 40 and top is 200 gives x=50 and y=205.
        x = (int) event.getX() + v.getLeft();
        y = (int) event.getY() + v.getTop();
        // Returning false leaves the touch unconsumed, so the same tap still reaches onClick.
        return false;
    }
}
