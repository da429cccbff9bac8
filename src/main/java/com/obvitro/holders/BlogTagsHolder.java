/*
 * Shows a list of tag strings as clickable rows inside a RowLayout and posts an event on the app
 * bus when one is tapped. create binds the views and caches the bus, resources and inflater, and
 * bind rebuilds the rows from scratch for each data item, so create must run before bind.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.asolutions.widget.RowLayout;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.obvitro.events.OnTapNativeBlog;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.ui.decorator.BlogDataCoordinator;
import com.squareup.otto.Bus;

@Layout(R.layout.view_blog_tags)
public class BlogTagsHolder extends GenericHolder<BlogDataCoordinator.BTags> {

    Bus bus;
    Resources r;
    LayoutInflater inflater;

    @BindView(R.id.blog_row_layout)
    RowLayout rowLayout;

    public BlogTagsHolder(View v) {
        super(v);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
        bus = BusService.get(getContext());
        r = getContext().getResources();

        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public void bind(BlogDataCoordinator.BTags data, int type) {
        if(data == null || data.getTags() == null) {
            return;
        }

        // Clearing first keeps rows from an earlier bind from piling up when the holder is reused;
        // null data or a null tag list returns before this and leaves the old rows in place.
        rowLayout.removeAllViews();
        int len = data.getTags().size();

        for(int i=0; i < len; i++) {
            rowLayout.addView(getView(data.getTags().get(i)));
        }
    }

    /**
     * Inflates one row and sets its title to the tag text; a tap on the title posts
     * OnTapNativeBlog with the text, the tapped view and the fixed value 5, but only when the bus
     * was obtained.
     */
    public View getView(final String text){
        View result = this.inflater.inflate(R.layout.blog_row, null);

        // get title view
        TextView titleView = result.findViewById(R.id.title);

        titleView.setText(text);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bus != null) {
                    bus.post(new OnTapNativeBlog(text, v, 5));
                }
            }
        });
        return result;
    }

}
