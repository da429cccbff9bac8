/*
 * Binds AlbumHeaderView's header views by id to its fields and sends taps on the background and
 * the favorite button to its tap handlers, while unbind later clears those references. The
 * constructor does every lookup at once, so source must already hold the inflated layout. Each
 * binding object serves one target until unbind, after which a second unbind throws.
 */
package com.cybetor.obvitro.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

// Generated code from Butter Knife. Do not modify!
public class AlbumHeaderView_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can reach the fields; set to null there, which marks this binding as
     * spent.
     */
    private AlbumHeaderView target;

    public AlbumHeaderView_ViewBinding(final AlbumHeaderView target, View source) {
        this.target = target;
        View view;
        // findRequiredView throws IllegalStateException naming this description when the id is
        // absent, and castView throws with the field name when the view is not a FrameLayout, so a
        // layout mismatch fails here rather than later.
        view = Utils.findRequiredView(source, R.id.header_background, "field 'background' and method 'onBackgroundTap'");
        target.background = Utils.castView(view, R.id.header_background, "field 'background'", FrameLayout.class);
        // Debounced listener: a repeat tap that arrives before the listener re-enables itself is
        // dropped, so one quick double tap does not run onBackgroundTap twice.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onBackgroundTap(p0);
                    }
                }
        );
        view = Utils.findRequiredView(source, R.id.album_header_content, "field 'content'");
        target.content = Utils.castView(view, R.id.album_header_content, "field 'content'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.image, "field 'image'");
        target.image = Utils.castView(view, R.id.image, "field 'image'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.title, "field 'title'");
        target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
        target.subtitle = Utils.castView(view, R.id.subtitle, "field 'subtitle'", TextView.class);
        // One view backs both the favorite field and the onFollowTap handler, so the field must be
        // assigned before the listener is attached to the same view.
        view = Utils.findRequiredView(source, R.id.favorite, "field 'favorite' and method 'onFollowTap'");
        target.favorite = Utils.castView(view, R.id.favorite, "field 'favorite'", Button.class);
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onFollowTap(p0);
                    }
                }
        );
        view = Utils.findRequiredView(source, R.id.tabs, "field 'tabs'");
        target.tabs = Utils.castView(view, R.id.tabs, "field 'tabs'", FixedTabStrip.class);
    }

    /**
     * Nulls each view field so the target stops holding views from this layout.
     */
    @Override public void unbind() {
        AlbumHeaderView target = this.target;
        // A second call throws, since the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.background = null;
        target.content = null;
        target.image = null;
        target.title = null;
        target.subtitle = null;
        target.favorite = null;
        target.tabs = null;
    }
}
