/*
 * Builds a popup anchored to the given view with a single share entry. Choosing it wraps
 * ShareIntent's album send intent in a system chooser and starts it from the view's context.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.ShareIntent;
import com.obvitro.sdk.DiscoverItem;

/**
 * The options menu of a discover album, shown at its menu button: share the album.
 */
public class AlbumOptions {

    public static void show(final DiscoverItem item, final View view) {
        final Context context = view.getContext();
        PopupMenu menu = new PopupMenu(context, view);
        menu.getMenu().add(R.string.action_share);
        // Any click on the single item shares, and returning true marks the click handled.
        menu.setOnMenuItemClickListener(i -> {
            Intent share = ShareIntent.shareAlbum(context, new Intent(Intent.ACTION_SEND), item.album);
            context.startActivity(Intent.createChooser(share, context.getString(R.string.action_share)));
            return true;
        });
        menu.show();
    }
}
