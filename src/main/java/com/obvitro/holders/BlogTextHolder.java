/*
 * Displays a block of blog text on a colored background and tracks whether the blogs it refers to
 * have been seen. bind sets the color and text, while wasImpressed and onImpressed, from
 * Impressionist, compare the bound item's blog slugs with the stored set of impressions and record
 * new ones.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.callback.BetterLinkMovementMethod;
import com.cybetor.obvitro.bus.BusService;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.ui.decorator.BlogDataCoordinator;
import com.obvitro.ui.decorator.ImpressionDecorator;
import com.obvitro.util.Impressionist;
import com.squareup.otto.Bus;

import java.util.HashSet;

@Layout(R.layout.view_blog_text)
public class BlogTextHolder extends GenericHolder<BlogDataCoordinator.BText> implements Impressionist {

    Bus bus;
    Resources r;

    @BindView(R.id.blog_text)
    TextView text;

    public BlogTextHolder(View v) {
        super(v);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
        bus = BusService.get(getContext());
        r = getContext().getResources();

        text.setMovementMethod(new BetterLinkMovementMethod());
    }

    @Override
    public void bind(BlogDataCoordinator.BText data, int type) {
        itemView.setBackgroundColor(data.getBgColor());
        // Forced visible on each bind so a reused view always shows the text.
        text.setVisibility(View.VISIBLE);
        text.setText(data.getText());
    }

    HashSet<String> blogImpressions() {
        return ImpressionDecorator.Companion.impressions(getContext());
    }

    @Override
    public boolean wasImpressed() {
        BlogDataCoordinator.BText data = getData();
        HashSet<String> blogSlugs = data.getBlogSlugs();

        // An item with no slugs counts as already seen, since there is nothing to record for it.
        if (blogSlugs == null || blogSlugs.isEmpty()) {
            return true;
        }

        // True only when every slug is already stored: slugs {a, b} with stored {a} gives false,
        // and with stored {a, b, c} gives true.
        return blogImpressions().containsAll(blogSlugs);
    }

    @Override
    public void onImpressed() {
        BlogDataCoordinator.BText data = getData();
        HashSet<String> blogSlugs = data.getBlogSlugs();

        if (blogSlugs == null || blogSlugs.isEmpty()) {
            return;
        }

        // Empty slugs are skipped, so only non-empty identifiers are recorded.
        for(String slug : blogSlugs) {
            if (!TextUtils.isEmpty(slug)) {
                ImpressionDecorator.Companion.markBlogImpression(itemView, slug);
            }
        }
    }

}
