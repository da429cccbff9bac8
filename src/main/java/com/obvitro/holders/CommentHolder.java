/*
 * Shows one comment and reacts to its taps. bind looks up the comment's photo to tell the view
 * whether the current user owns it, and each tap becomes a bus event, a dialog, a background task
 * or an outside activity. The photo id comes from the holder's bundle when one is set, else from
 * the comment.
 */
package com.obvitro.holders;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.tasks.EE_DeleteCommentTask;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.CommentView;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;

/**
 * A comment of the comments screen (a CommentView). Its author or a mention opens the profile, a
 * reply goes to the screen's CommentsDecorator (OnTap.Comment, action 2), and the photo's owner
 * or the comment's author may delete it after a confirmation.
 */
@Layout(R.layout.holder_comment)
public class CommentHolder extends GenericHolder<Comment> implements CommentView.Listener {

    public CommentHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        ((CommentView) itemView).setListener(this);
    }

    @Override
    public void bind(Comment comment, int position) {
        // A photo missing from storage counts as not owned.
        Photo photo = PhotoStorage.getInstance().get(photoId());
        ((CommentView) itemView).setComment(comment, photo != null && App.isSelf(photo.user));
    }

    private String photoId() {
        // The bundle's photo id wins; the comment's own photoId is the fallback both when there is
        // no bundle and when the key is absent.
        return bundle == null ? data.photoId : bundle.getString("NavIntent.key.photoId", data.photoId);
    }

    @Override
    public void onUserTap(Comment comment, View actor) {
        BusService.get(getContext()).post(new OnTap.User(comment.user, actor, 0, position));
    }

    @Override
    public void onReplyTap(Comment comment, View actor) {
        BusService.get(getContext()).post(new OnTap.Comment(comment, actor, 2, bundle));
    }

    @Override
    public void onDeleteTap(final Comment comment, View actor) {
        DialogUtil.getAlertDialogBuilder(actor.getContext())
                .setTitle(R.string.choose_delete_comment)
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Track.event("delete comment");
                        // The task is started with the application object, and photoId() is read
                        // when the delete is confirmed, not when the dialog opened.
                        new EE_DeleteCommentTask(photoId(), comment.id).start(App.the());
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    @Override
    public void onMentionTap(Comment comment, String userId) {
        // Only the mentioned id is known, so the event carries a User with just its id set,
        // anchored on the whole item view.
        User user = new User();
        user.id = userId;
        BusService.get(getContext()).post(new OnTap.User(user, itemView, 0, position));
    }

    @Override
    public void onUrlTap(Comment comment, String url) {
        try {
            // If starting the activity fails, e.g. when no app handles the link, the tap does
            // nothing.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignore) {
        }
    }
}
