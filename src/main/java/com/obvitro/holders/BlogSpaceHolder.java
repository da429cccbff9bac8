/*
 * Recycler holder for an empty spacer. create() binds the Space view and fetches the bus, and
 * bind() sets the space's height from the BSpace item. The layout comes from the @Layout
 * annotation.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.ui.decorator.BlogDataCoordinator;
import com.squareup.otto.Bus;

@Layout(R.layout.view_blog_space)
public class BlogSpaceHolder extends GenericHolder<BlogDataCoordinator.BSpace> {

    @BindView(R.id.blog_space) Space space;

    Resources r;
    Bus bus;

    public BlogSpaceHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
        // The bus is fetched once per holder from its context, not on each bind.
        bus = BusService.get(getContext());
    }

    @Override
    public void bind(BlogDataCoordinator.BSpace data, int position) {
        ViewGroup.LayoutParams params = space.getLayoutParams();
        // Only the height in the existing layout params changes; the width keeps whatever the
        // layout set.
        params.height = data.getHeight();
    }
}
