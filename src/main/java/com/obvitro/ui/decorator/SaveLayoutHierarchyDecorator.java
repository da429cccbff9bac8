package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

/**
 * Keeps a page's view state (scroll positions, text typed) while the pager drops and rebuilds
 * the page's view.
 */
public class SaveLayoutHierarchyDecorator extends Deco {

    private SparseArray<Parcelable> state;

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        super.onTakeView(view, savedViewState);
        if (state != null) view.restoreHierarchyState(state);
    }

    @Override
    public void onDropView(View view) {
        state = new SparseArray<>();
        view.saveHierarchyState(state);
        super.onDropView(view);
    }
}
