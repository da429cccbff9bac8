/*
 * Connects a spinner to an owner that tracks the selected position. attach installs the listener,
 * the adapter and the current selection. User picks that differ from that position are passed to
 * the owner and then refresh the linked toolbar handler, if any.
 */
package com.cybetor.obvitro.toolbar;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

@SuppressWarnings("rawtypes")
public abstract class SpinnerHandler<T> implements AdapterView.OnItemSelectedListener {

    protected T data;

    public SpinnerHandler() {
    }

    public void setData(T data) {
        this.data = data;
    }

    void attach(Spinner spinner) {
        spinner.setOnItemSelectedListener(this);
        spinner.setAdapter(getSpinnerAdapter(spinner.getContext()));
        // Setting the selection may report the same position back through onItemSelected, which
        // the check there ignores.
        spinner.setSelection(getCurrentSelected());
    }

    void detach() {
    }

    // returns current selected item
    protected abstract int getCurrentSelected();

    // owner should handle position change properly
    protected abstract void onSpinnerPositionChanged(int position);

    // transform current data item to the visible item in the spinner adapter
    protected abstract SpinnerAdapter getSpinnerAdapter(Context context);

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // For example, with current position 0, a pick of 2 calls onSpinnerPositionChanged(2) and
        // then a refresh; picking 0 again does nothing.
        if (getCurrentSelected() != position) {
            onSpinnerPositionChanged(position);

            if(toolbarHandler != null) {
                toolbarHandler.notifyToolbarChanged();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    ToolbarHandler toolbarHandler;
}
