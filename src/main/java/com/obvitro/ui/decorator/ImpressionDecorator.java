/*
 * Marks list holders as seen while the user scrolls, and stores the slugs of the blog posts that
 * were seen. The scroll listener is added when the view is taken and removed when it is dropped;
 * Companion reads and writes the stored slugs in private shared preferences.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvitro.util.Impressionist;

import java.util.HashSet;

/**
 * Tells the screen's holders that show on screen ({@link Impressionist}s not seen yet) that they
 * were seen, and keeps the blog posts seen so far (by slug).
 */
public class ImpressionDecorator extends BindableDeco {

    private static final String PREFS = "ImpressionDecorator";
    private static final String KEY_BLOG = "blog";

    public static final Companion Companion = new Companion();

    RecyclerView recycler;

    private final RecyclerView.OnScrollListener onScroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Visits only the child views that are attached right now, and calls onImpressed on
            // each Impressionist holder whose wasImpressed is false.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                Object holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder instanceof Impressionist && !((Impressionist) holder).wasImpressed()) {
                    ((Impressionist) holder).onImpressed();
                }
            }
        }
    };

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        super.onTakeView(view, savedViewState);
        recycler.addOnScrollListener(onScroll);
    }

    @Override
    public void onDropView(View view) {
        // Removed on drop so that a later onTakeView does not add a second listener to the same
        // recycler.
        if (recycler != null) recycler.removeOnScrollListener(onScroll);
        super.onDropView(view);
    }

    public static class Companion {

        /** The slugs of the blog posts seen so far. */
        public HashSet<String> impressions(Context context) {
            // Returns a new copy, so callers may change it; the set that getStringSet returns must
            // not be modified.
            return new HashSet<>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(KEY_BLOG, new HashSet<String>()));
        }

        public void markBlogImpression(View view, String slug) {
            HashSet<String> seen = impressions(view.getContext());
            seen.add(slug);
            // Adding a slug that is already stored leaves the set unchanged; apply writes in the
            // background.
            view.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_BLOG, seen).apply();
        }
    }
}
