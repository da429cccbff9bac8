/*
 * Supplies the spinner list for an album toolbar. A tag album offers three sort labels, any other
 * album two, and no album none. The adapter is built lazily from the current album and discarded
 * whenever the album changes. Its closed view always shows the album name instead of the chosen
 * label.
 */
package com.cybetor.obvitro.toolbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.obvitro.sdk.Album;

public abstract class AlbumSpinner extends SpinnerHandler<Album> {

    private static final String __(int resId) {
        return App.the().getString(resId);
    }

    /**
     * Labels are resolved once, when the class loads, through the App instance.
     */
    private static final String[] LIST_TAG = new String[]{ __(R.string.most_recent), __(R.string.popular), __(R.string.nearby) };
    private static final String[] LIST_PLACE = new String[]{ __(R.string.most_recent), __(R.string.popular) };

    private ArrayAdapter adapter;

    public AlbumSpinner() { }

    private String[] getAdapterValues() {
        return data == null ? new String[0] : "tag".equals(data.type) ? LIST_TAG : LIST_PLACE;
    }

    @Override
    public void setData(Album data) {
        super.setData(data);
        // Dropping the adapter makes the next getSpinnerAdapter call rebuild it from the new
        // album's type.
        adapter = null;
    }

    @Override
    protected SpinnerAdapter getSpinnerAdapter(Context context) {
        // Create new
        if (adapter == null) {
            adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, getAdapterValues()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView t = (TextView) super.getView(position, convertView, parent);
                    t.setText(data.name);
                    return t;
                }
            };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        return adapter;
    }
}
