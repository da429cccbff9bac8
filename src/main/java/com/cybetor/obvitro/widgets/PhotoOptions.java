/*
 * Builds a PopupMenu on the anchor view and gives each entry a constant item id. A single click
 * listener switches on that id to pick the action. The photo and the anchor's context are captured
 * as finals, so both the listener and the confirmation dialog can use them after show has
 * returned. Deleting runs only through the dialog's positive button, which starts a delete task
 * given just the photo's id.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.EditTagsActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.tasks.EE_DeletePhotoTask;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Photo;

/**
 * The menu of a photo: share it; for one's own photo also edit and delete it (after a
 * confirmation). A photo that is only shown from local data (bootstrap) gets no menu.
 */
public class PhotoOptions {

    /**
     * These are item ids for the popup entries. They must stay distinct, since onMenuItemClick
     * tells entries apart only by id.
     */
    private static final int SHARE = 1;
    private static final int EDIT = 2;
    private static final int DELETE = 3;

    public static void show(View anchor, final Photo photo, String albumId, boolean isBootstrap) {
        // Returns before any menu is built, so in these cases nothing appears and no listener is
        // created.
        if (photo == null || isBootstrap) return;
        final Context context = anchor.getContext();
        PopupMenu popup = new PopupMenu(context, anchor);
        // The third argument is the order: Share 0, Edit 1, Delete 2. An own photo therefore lists
        // the entries in that sequence.
        popup.getMenu().add(0, SHARE, 0, R.string.action_share);
        if (App.isSelf(photo.user)) {
            popup.getMenu().add(0, EDIT, 1, R.string.photo_options_edit);
            popup.getMenu().add(0, DELETE, 2, R.string.action_delete);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case SHARE:
                        // The shared content is a text string, the thumbnail path for width 1024,
                        // not an image stream.
                        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, Tools.getThumbnailPathByWidth(1024, photo));
                        // createChooser makes the system ask for a target app on each share
                        // instead of using a default.
                        context.startActivity(Intent.createChooser(share, context.getString(R.string.action_share)));
                        return true;
                    case EDIT:
                        EditTagsActivity.start(context, photo);
                        return true;
                    case DELETE:
                        confirmDelete(context, photo);
                        return true;
                }
                // An id not handled above returns false, so the click counts as unhandled by this
                // listener.
                return false;
            }
        });
        popup.show();
    }

    private static void confirmDelete(final Context context, final Photo photo) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete_photo_confirmation_title)
                .setMessage(R.string.delete_photo_confirmation_msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task is created only here, after the user confirms, and receives
                        // just the photo's id.
                        new EE_DeletePhotoTask(photo.id).start(context);
                    }
                })
                .show();
    }
}
