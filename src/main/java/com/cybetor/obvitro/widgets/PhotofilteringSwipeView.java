/*
 * A horizontal TwoWayView strip for a PhotofilteringAdapter. Tapping an item records its position
 * in the adapter's history and then asks the adapter to select it.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.cybetor.obvitro.adapter.PhotofilteringAdapter;

import org.lucasr.twowayview.TwoWayView;

public class PhotofilteringSwipeView extends TwoWayView implements AdapterView.OnItemClickListener{

	public PhotofilteringSwipeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotofilteringSwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotofilteringSwipeView(Context context) {
		super(context);
	}

	/**
	 * Item clicks reach onItemClick only after this overload runs, since it registers the view as
	 * its own click listener.
	 */
	public void setAdapter(PhotofilteringAdapter adapter) {
		super.setAdapter(adapter);
		setOrientation(Orientation.HORIZONTAL);
		setOnItemClickListener(this);
		setHorizontalScrollBarEnabled(false);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * The position is appended to history before trySelect is called.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((PhotofilteringAdapter) getAdapter()).history.add(position);
		((PhotofilteringAdapter) getAdapter()).trySelect(position);
	}


}
