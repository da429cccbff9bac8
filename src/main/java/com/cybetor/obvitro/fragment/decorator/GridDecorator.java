/*
 * Switches a recycler fragment between a grid layout and a column layout, and sets up the grid
 * when it is active. The static apply and cease methods edit a fragment's argument Bundle: they
 * set the grid flag, swap this decorator with ColumnsDecorator and pick the view holder class. At
 * runtime getLayoutManager builds a GridLayoutManager from the screen width. setupRecycler then
 * attaches one GridSpanSizeLookup to the adapter, the layout manager and the fragment's context
 * services, and installs the spacing decoration.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.Fixed;
import com.cybetor.obvitro.adapter.GridSpanSizeLookup;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.holders.CardPhoto;
import com.obvitro.holders.GridPhotoHolder;
import com.obvitro.holders.GridPhotoPickerHolder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

public class GridDecorator extends Decorator implements Decorator.RecyclerDecorator, Decorator.RecyclerLayoutManagerInstigator {

	private final static String IS_GRID = GridDecorator.class.getCanonicalName() + ".isGrid";

	/**
	 * Set by getLayoutManager and read by setupRecycler, so setupRecycler depends on that call
	 * coming first. It is cleared in onDestroyView.
	 */
	private GridLayoutManager layoutManager;
	GridSpanSizeLookup.GridSpacingItemDecoration itemDecoration;

	@Override
	public void onDestroyView() {
		layoutManager = null;
	}

	@Override
	public RecyclerView.LayoutManager getLayoutManager(RecyclerView recycler) {
		final int width = App.getDeviceInfo().widthPixels;
		return layoutManager = new Fixed.GridLayoutManager(recycler.getContext(), width);
	}

	@Override
	public void setupRecycler(RecyclerViewFragment recyclerViewFragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
		int space_between_cells = App.the().getResources().getDimensionPixelSize(R.dimen.grid_padding);
		int width = App.getDeviceInfo().widthPixels;
		float height = App.the().getResources().getDimension(R.dimen.grid_base_height) - Tools.dp2px(1);

		// Add the spanSize lookup as a listener of the adapter
		GridSpanSizeLookup spanSizeLookup = new GridSpanSizeLookup(width, height, space_between_cells, space_between_cells);
		((GenericPotatoAdapter) potatoAdapter).addListener(spanSizeLookup);
		// The same lookup is registered as an adapter listener, wrapped by WrapAdapter for the
		// layout manager, and later registered as a service, so all three share one object.
		layoutManager.setSpanSizeLookup(wrapAdapter.createSpanSizeLookup(spanSizeLookup, width));

		// Remove existing and add new spacing items
		if (itemDecoration==null) {
			itemDecoration = new GridSpanSizeLookup.GridSpacingItemDecoration();
		}
		// The decoration outlives onDestroyView, so it is removed before being added. This stops a
		// repeated setupRecycler from stacking two copies on the same RecyclerView.
		recyclerView.removeItemDecoration(itemDecoration);
		recyclerView.addItemDecoration(itemDecoration);

		recyclerViewFragment.contextFactory.registerService(GridSpanSizeLookup.GRID_LOOKUP_SERVICE, spanSizeLookup);
	}

	public static void apply(Bundle bundle) {
		apply(bundle, false);
	}

	/**
	 * Also appends RecyclerPositionDecorator. The photo-picker flag only changes which grid holder
	 * class is stored.
	 */
	public static void apply(Bundle bundle, boolean isPhotoPicker) {
		bundle.putBoolean(IS_GRID, true);
		detach(bundle, ColumnsDecorator.class);
		append(bundle, GridDecorator.class);
		append(bundle, RecyclerPositionDecorator.class);
		if (isPhotoPicker) {
			bundle.putSerializable("NavigationIntent.key.viewHolder", GridPhotoPickerHolder.class);
		} else {
			bundle.putSerializable("NavigationIntent.key.viewHolder", GridPhotoHolder.class);
		}
	}

	/**
	 * Reverses apply, also detaching NoCameraLayoutInstigator and restoring the CardPhoto holder.
	 * The RecyclerPositionDecorator that apply appended stays in the bundle.
	 */
	public static void cease(Bundle bundle) {
		bundle.putBoolean(IS_GRID, false);
		detach(bundle, GridDecorator.class);
		detach(bundle, NoCameraLayoutInstigator.class);
		append(bundle, ColumnsDecorator.class);
		bundle.putSerializable("NavigationIntent.key.viewHolder", CardPhoto.class);
	}

	/**
	 * Returns false for bundles that apply and cease have never touched.
	 */
	public static boolean isGrid(Bundle bundle) {
		return bundle.getBoolean(IS_GRID, false);
	}
}
