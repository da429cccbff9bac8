/*
 * Shows a horizontal bar of four image buttons (filter, frame, crop, done) and passes their clicks
 * to one Listener. Each button's view id is its BUTTON_ constant, and the button is stored in a
 * map under that id. The activate, deactivate, toggle and listener enable/disable methods look
 * buttons up by that constant. The context must be an Activity, because button widths are read
 * from its display.
 */
package com.cybetor.obvitro.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybetor.obvitro.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CameraBar extends LinearLayout {

	/**
	 * BUTTON_NONE and BUTTON_PIMP get no button in the constructor; BUTTON_NONE matches no map
	 * key, so toggle(BUTTON_NONE) deselects every button.
	 */
	public static final int BUTTON_NONE   = -1;
	public static final int BUTTON_FILTER = 1;
	public static final int BUTTON_FRAME  = 2;
	public static final int BUTTON_CROP   = 3;
	public static final int BUTTON_OK     = 4;
	public static final int BUTTON_PIMP   = 5;

	public static interface Listener {
		void onButtonClicked(int buttonId);
	}

	Listener listener;

	@SuppressLint("UseSparseArrays")
	HashMap<Integer, ExtendedImageButton> buttons = new HashMap<Integer, ExtendedImageButton>();

	class ExtendedImageButton extends ImageView {

		int drawable;

		public ExtendedImageButton(Context context, int drawable) {
			super(context);
			this.drawable = drawable;
			setBackgroundResource(0);
			setImageResource(drawable);
		}
	}

	class CameraBarImageButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// The view id equals the BUTTON_ constant given to addButton. Clicks made before
			// setListener is called are dropped.
			if (listener != null)
				listener.onButtonClicked(v.getId());
		}
	}

	public CameraBar(Context context) {
		this(context, null);
	}

	public CameraBar(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is ignored and the two-argument constructor does all the setup.
		this(context, attrs);
	}

	public CameraBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		addButton(R.drawable.edit_filters, R.drawable.xml_edit_grey_button,  BUTTON_FILTER, "Filter button");
		addButton(R.drawable.edit_frames,  R.drawable.xml_edit_grey_button,  BUTTON_FRAME,  "Frame button");
		addButton(R.drawable.edit_crop,    R.drawable.xml_edit_grey_button,  BUTTON_CROP,   "Crop button");
		addButton(R.drawable.edit_check,   R.drawable.xml_edit_green_button, BUTTON_OK,     "Done button");
	}

	void addButton(int drawable, int bg_drawable, int id, String contentDescription) {
		ExtendedImageButton eib = new ExtendedImageButton(getContext(), drawable);
		eib.setId(id);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);

		// each button takes a quarter of the screen width
		@SuppressWarnings("deprecation")
		Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
		// With a display 1080 px wide, each button is 270 px, so the four buttons fill the width.
		lp.width = display.getWidth()/4;

		addView(eib, lp);
		buttons.put(id, eib);
		eib.setOnClickListener(new CameraBarImageButtonClickListener());
		eib.setScaleType(ImageView.ScaleType.CENTER);
		eib.setBackgroundResource(bg_drawable);
		eib.setContentDescription(contentDescription);
	}

	public void enableListeners() {
		// Only the OK and crop buttons are switched here; the filter and frame buttons keep their
		// listeners.
		buttons.get(BUTTON_OK).setOnClickListener(new CameraBarImageButtonClickListener());
		buttons.get(BUTTON_CROP).setOnClickListener(new CameraBarImageButtonClickListener());
	}

	public void disableListeners() {
		buttons.get(BUTTON_OK).setOnClickListener(null);
		buttons.get(BUTTON_CROP).setOnClickListener(null);
	}

	public void activate(int id) {

		ExtendedImageButton eib = buttons.get(id);

		// Only the crop button has an active image; for other ids the call has no effect.
		if (id == BUTTON_CROP)
			eib.setImageResource(R.drawable.edit_crop_active);
	}

	public void deactivate(int id) {

		ExtendedImageButton eib = buttons.get(id);

		if (id == BUTTON_CROP)
			eib.setImageResource(R.drawable.edit_crop);
	}

	public void toggle(int id) {

		Set<Map.Entry<Integer, ExtendedImageButton>> entries = buttons.entrySet();

		for (Map.Entry<Integer, ExtendedImageButton> e : entries) {
			// With an id that is in the map, exactly one button ends up selected.
			e.getValue().setSelected(e.getKey().intValue() == id);
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
