/*
 * Shows one timestamp entry of a batch list. The card_time layout's root view is the TextView
 * itself, and bind fills it with Tools' relative-time string for the entry's date.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.BatchAdapter;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;

@Layout(R.layout.card_time)
public class TimeHolder extends GenericHolder<BatchAdapter.Timestamp> {

    TextView textView;

    public TimeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        // Casts the root view, so card_time's root must be a TextView.
        textView = (TextView)itemView;
    }

    @Override
    public void bind(BatchAdapter.Timestamp data, int position) {
        // The text is recomputed on every bind, so a recycled holder shows the current entry's
        // time.
        String date = Tools.getRelativeTimeSpanString(App.the(), data.date);
        textView.setText(date);
    }
}
