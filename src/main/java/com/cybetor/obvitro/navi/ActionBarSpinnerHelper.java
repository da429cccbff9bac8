/*
 * Drives the action bar's list-navigation spinner from an ActionBarSpinnerInterface that supplies
 * item count, text and enabled state. setupActionBar switches the bar to list mode, hides the
 * title and installs an inner adapter with this helper as navigation listener; before that call
 * the setters only store state. A new selection is kept in currentSelected, passed on to the outer
 * listener and triggers a redraw. The closed spinner shows the selected item, either its text
 * alone or, in two-line mode, the title with the item text beneath.
 */
package com.cybetor.obvitro.navi;

import android.app.ActionBar;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.UserColorDrawable;

public class ActionBarSpinnerHelper implements ActionBar.OnNavigationListener {

	/**
	 * Positions passed in run from 0 to getItemCount() minus 1.
	 */
	public static interface ActionBarSpinnerInterface {
		public int getItemCount();
		public CharSequence getItemText(int position);
		public boolean isItemEnabled(int position);
	}

	/**
	 * Also the position handed to setSelectedNavigationItem in setupActionBar; setCurrentSelected
	 * alone does not change the action bar.
	 */
	private int currentSelected = 0;
	/**
	 * Controls only the closed spinner; drop-down rows are rendered single-line in every mode.
	 */
	private boolean singleLine = true;
	private final Context context;
	private ActionBar.OnNavigationListener actionbarListener;
	private ActionBarSpinnerInterface listener;
	private ActionBarAdapter adapter;
	private LayoutInflater layoutInflater;
	private String title;
	
	public ActionBarSpinnerHelper(Context context, ActionBarSpinnerInterface listener, ActionBar.OnNavigationListener onNavigationListener) {
		// Adapter and resource lookups use the application context, while views are inflated with
		// the caller's context.
		this.context = context.getApplicationContext();
		this.listener = listener;
		this.actionbarListener = onNavigationListener;
		
		layoutInflater = LayoutInflater.from(context);
	}
	
	public void setSingleLine(boolean singleLine) {
		// Redraws only when the mode actually changes.
		if (singleLine != this.singleLine) {
			this.singleLine = singleLine;
			notifyDataSetChanged();
		}
	}
	
	public void setTitle(String title) {
		this.title = title;
		notifyDataSetChanged();
	}
	
	public void setupActionBar(ActionBar actionBar) {
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setIcon(R.drawable.actionbar_icon);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(null);
		actionBar.setSubtitle(null);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Created once and reused by later setupActionBar calls.
		if (adapter == null) adapter = new ActionBarAdapter();
		actionBar.setListNavigationCallbacks(adapter, this);
		actionBar.setSelectedNavigationItem(currentSelected);
		actionBar.setCustomView(null);
		actionBar.setDisplayShowCustomEnabled(false);
	}

	public int getCurrentSelected() {
		return currentSelected;
	}

	public void setCurrentSelected(int currentSelected) {
		this.currentSelected = currentSelected;
	}

	public void notifyDataSetChanged() {
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Re-selecting the current position is ignored; the outer listener is told before the
		// redraw, and true is returned in every case.
		if (currentSelected != itemPosition) {
			currentSelected = itemPosition;
			if (actionbarListener != null) actionbarListener.onNavigationItemSelected(itemPosition, itemId);
			notifyDataSetChanged();
		}
		return true;
	}
	
	/**
	 * Holds no items of its own: count, text and enabled state come from the listener, so the
	 * resource id 0 given to super is never used for views.
	 */
	private class ActionBarAdapter extends ArrayAdapter<String> {

		public ActionBarAdapter() {
			super(context, 0);
		}
		
		@Override
		public boolean isEnabled(int position) {
			return listener.isItemEnabled(position);
		}
		
		@Override
		public int getCount() {
			return listener.getItemCount();
		}

		/**
		 * Ignores position and always renders the selected item as the spinner header.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Header (ActionBar...)
			return getAppropriateView(currentSelected, convertView, parent, singleLine);
		}

		/**
		 * Drop-down rows are single-line, padded, white when enabled and grey when disabled, with
		 * a fixed height and full width.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View v = getAppropriateView(position, convertView, parent, true);
			if (parent instanceof ListView) {
				// Sets the list background once; later calls see a UserColorDrawable and leave it.
				if ((parent.getBackground() instanceof UserColorDrawable) == false) {
					parent.setBackgroundDrawable(UserColorDrawable.get().setIsActionBarBackground(true));
				}
			}
			v.setEnabled(isEnabled(position));
			
			int pad = context.getResources().getDimensionPixelSize(R.dimen.margin_normal_big);
			Holder h = (Holder) v.getTag();
			h.title.setPadding(pad, 0, pad, 0);
			int i = isEnabled(position) ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.greytext);
			h.title.setTextColor(i);
			
			v.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.header_indicator_height);
			v.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			return v;
		}

		private class Holder {
			TextView title;
			TextView subtitle;
		}
		
		/**
		 * Reuses convertView only by its Holder tag, so it must be a view this method inflated.
		 */
		private View getAppropriateView(int position, View convertView, ViewGroup parent, boolean singleLine) {
			Holder h;
			View v;
			if (convertView == null) {
				v = layoutInflater.inflate(R.layout.actionbar_spinner_view, parent, false);
				h = new Holder();
				h.title = (TextView) v.findViewById(R.id.title);
				h.subtitle = (TextView) v.findViewById(R.id.subtitle);
				v.setTag(h);
			}
			else {
				v = convertView;
				h = (Holder) v.getTag();
			}
			
			if (singleLine) {
				h.title.setText(listener.getItemText(position));
				h.subtitle.setVisibility(View.GONE);
			}
			else {
				// Title may be null if setTitle was never called.
				h.title.setText(title);
				h.subtitle.setVisibility(View.VISIBLE);
				h.subtitle.setText(listener.getItemText(position));
			}
			
			return v;
		}
	}

	
}
