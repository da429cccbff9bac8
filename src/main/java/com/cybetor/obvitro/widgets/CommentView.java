/*
 * Renders one comment row (avatar, name and handle, linkified message, timestamp, and delete and
 * reply buttons) and forwards taps on its parts to one Listener. init inflates the layout and
 * wires click handling once. setComment binds a Comment and can be called again to rebind the same
 * view. Plain taps go through onClick by view id, while mention and URL spans built by the factory
 * carry their own listeners, which read the comment and listener fields at tap time and so report
 * whatever comment is bound then. Comments whose id starts with "TEMP" show a sending state
 * instead of actions.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.callback.BetterClickableSpan;
import com.cybetor.obvitro.callback.BetterLinkMovementMethod;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.utils.CommentSpannableFactory;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.User;
import com.squareup.picasso.Picasso;

public class CommentView extends LinearLayout implements View.OnClickListener
{
    /**
     * Callbacks for the row's tappable parts; each receives the comment field as it stands when
     * the tap happens.
     */
    public static interface Listener
    {
        void onUserTap(Comment comment, View actor);
        void onReplyTap(Comment comment, View actor);
        void onDeleteTap(Comment comment, View actor);
        void onMentionTap(Comment comment, String user_id);
        void onUrlTap(Comment comment, String url);
    }

    /**
     * Static, so one circular-crop transform is shared by the avatar loads of every row.
     */
    private static final CircleTransform circle = CircleTransform.get();

    private PressStateImageView profilePic;
    private TextView name_n_handle;
    private TextView message;
    private TextView updated;
    private ImageButton delete;
    private ImageButton reply;
    private ProgressBar progress;

    /**
     * Set by setComment; before the first call it is null, and any tap still reaches the listener
     * with that null.
     */
    private Comment comment;
    private Listener listener;
    /**
     * Recomputed on every setComment; decides whether delete and reply are offered.
     */
    private boolean isMyComment;
    private boolean isTemporary;

    public CommentView(Context context)
    {
        super(context);
        init();
    }

    public CommentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called by each constructor. The layout is inflated with attach set to true, so findViewById
     * below searches the views just added to this layout. The right padding uses a different
     * dimension from the other three sides.
     */
    public void init()
    {
        setOrientation(HORIZONTAL);

        int pad = getResources().getDimensionPixelSize(R.dimen.margin_normal_big);
        int rightPad = getResources().getDimensionPixelSize(R.dimen.margin_big);
        setPadding(pad, pad, rightPad, pad);
        LayoutInflater.from(getContext()).inflate(R.layout.view_comment, this, true);

        profilePic = (PressStateImageView) findViewById(R.id.comment_profile_pic);
        name_n_handle = (TextView) findViewById(R.id.comment_name_n_handle);
        message = (TextView) findViewById(R.id.comment_message);
        updated = (TextView) findViewById(R.id.comment_updated);
        delete = (ImageButton) findViewById(R.id.comment_delete);
        reply = (ImageButton) findViewById(R.id.comment_reply);
        progress = (ProgressBar) findViewById(R.id.comment_progress);

        // Only these four views use this class's onClick; links inside the message are handled by
        // their spans instead.
        profilePic.setOnClickListener(this);
        name_n_handle.setOnClickListener(this);
        delete.setOnClickListener(this);
        reply.setOnClickListener(this);

        // The movement method lets clickable spans in the message react to touches; a highlight
        // colour of 0 removes the tint shown on the pressed text.
        message.setMovementMethod(BetterLinkMovementMethod.getInstance());
        message.setHighlightColor(0);
    }

    /**
     * comment.id must be non-null because startsWith is called on it; comment.user may be null.
     * isOwnPhoto shows the delete button even on other users' comments.
     */
    public void setComment(Comment comment, boolean isOwnPhoto)
    {
        this.comment = comment;
        profilePic.setCircle(true);

        // A comment counts as mine only when an account is signed in, the comment has a user, and
        // that user equals the account's user.
        if(App.the().hasAccount() && comment.user != null
                && App.the().account().user.equals(comment.user))
        {
            isMyComment = true;
        }
        else
        {
            isMyComment = false;
        }

        // Placeholder comments still being sent are recognised only by this id prefix.
        isTemporary = comment.id.startsWith("TEMP");

        // set profile pic
        User user = comment.user;

        String url;

        // Pixel size passed to thumbUrl, and used in the fallback URL when there is no user.
        int side = getResources().getDimensionPixelSize(R.dimen.user_album_image_size);
        if ( user != null )
        {
            url = user.thumbUrl(side);
        }
        else
        {
            url = "http://cdn.photoapp.example/thumb/sq/" + side + "/placeholder.jpg";
        }

        Picasso p = Picasso.with(getContext());
        // The tag groups these loads so they can be paused or cancelled together; loading into
        // profilePic replaces any earlier request for the same view when the row is rebound.
        p.load(url)
                .tag("picasso_tag")
                .placeholder(R.drawable.xml_pressed_state_circle)
                .transform(circle)
                .into(profilePic);

        // Example: fullname "Ann Lee" and nickname "ann" give "Ann Lee @ann"; only a fullname
        // gives "Ann Lee " with a trailing space; neither gives empty text.
        StringBuilder name_handle = new StringBuilder();
        if ( user != null )
        {
            if(!TextUtils.isEmpty(user.fullname))
            {
                name_handle.append(user.fullname).append(" ");
            }

            if(!TextUtils.isEmpty(user.nickname))
            {
                name_handle.append("@").append(user.nickname);
            }
        }

        name_n_handle.setText(name_handle.toString());

        // Null or empty messages are cleared explicitly so a reused view keeps no earlier text.
        if(!TextUtils.isEmpty(comment.message))
        {
            message.setText(commentSpannableFactory.build(comment));
        }
        else
        {
            message.setText("");
        }

        // A comment still sending cannot be deleted or replied to, so both buttons hide and the
        // progress bar shows instead of a time.
        if(isTemporary)
        {
            updated.setText(R.string.sending_comment);
            delete.setVisibility(View.GONE);
            reply.setVisibility(View.GONE);
            progress.setVisibility(VISIBLE);
        }
        else
        {
            updated.setText(Tools.getRelativeTimeSpanString(App.the(), comment.updated));
            // Delete appears for my own comment or any comment on my photo; reply is hidden on my
            // own comments. Both branches set all three controls, so a reused view carries no
            // visibility from its last comment.
            delete.setVisibility(isOwnPhoto || isMyComment ? VISIBLE : GONE);
            reply.setVisibility(isMyComment ? GONE : VISIBLE);
            progress.setVisibility(GONE);
        }
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        // Taps are dropped until setListener is called; the avatar and the name both lead to
        // onUserTap.
        if(listener != null)
        {
            switch (v.getId())
            {
                case R.id.comment_profile_pic: // fall through
                case R.id.comment_name_n_handle:
                    listener.onUserTap(comment, v);
                    break;
                case R.id.comment_delete:
                    listener.onDeleteTap(comment, v);
                    break;
                case R.id.comment_reply:
                    listener.onReplyTap(comment, v);
                    break;
            }
        }
    }

    /**
     * The factory calls these hooks for each mention and URL it finds in the message. A mention
     * span covers the whole builder it is given, from 0 to its length; a URL span runs from offset
     * up to the index passed as length.
     */
    private CommentSpannableFactory commentSpannableFactory = new CommentSpannableFactory()
    {
        @Override
        protected void onSetMentionSpan(SpannableStringBuilder mentionedUserSpan, String nickname)
        {
            mentionedUserSpan.setSpan(new BetterClickableSpan(new OnMetionTapListener(nickname), -1, 0xff000000), 0, mentionedUserSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override
        protected void onSetUrlSpan(SpannableStringBuilder mentionedUserSpan, String url, int offset, int length)
        {
            mentionedUserSpan.setSpan(new BetterClickableSpan(new OnUrlTapListener(url), -1, 0xff000000), offset, length , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    };

    /**
     * Stores the nickname passed from onSetMentionSpan and reports it through onMentionTap.
     * Tracking and haptic feedback happen before the listener check, so they occur even with no
     * listener set.
     */
    private final class OnMetionTapListener implements OnClickListener
    {
        @SuppressWarnings("FieldCanBeLocal")
        String userId;

        OnMetionTapListener(String userId)
        {
            this.userId = userId;
        }

        @Override
        public void onClick(View v)
        {
            Track.event("comments @mention");
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            if(listener != null)
            {
                listener.onMentionTap(comment, userId);
            }
        }
    }

    /**
     * Same flow as the mention listener: it tracks, gives haptic feedback, then reports the stored
     * url through onUrlTap when a listener is set.
     */
    private final class OnUrlTapListener implements OnClickListener
    {
        @SuppressWarnings("FieldCanBeLocal")
        String url;

        OnUrlTapListener(String url)
        {
            this.url = url;
        }

        @Override
        public void onClick(View v)
        {
            Track.event("comments url");
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            if(listener != null)
            {
                listener.onUrlTap(comment, url);
            }
        }
    }
}
