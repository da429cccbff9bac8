/*
 * Puts a photo into a PhotoDetailView and turns the view's callbacks into bus events. create
 * registers the holder as the view's listener, bind hands over the photo, and each callback wraps
 * the photo with its action code and posts it. The static helpers take their views as arguments,
 * so they work on views this holder does not own.
 */
package com.obvitro.holders;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.widgets.PhotoCaptionChips;
import com.cybetor.obvitro.widgets.PhotoDetailView;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.chips.Linkify;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.sdk.OpenEdit;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

/**
 * A photo card of a feed: a {@link PhotoDetailView} whose taps go on the bus as OnTap.Photo
 * events, with the action codes the slideshow uses (0 photo, 1 user, 4 comment, 5 likers,
 * 6 comments, 8 menu, 9 open edit, 11 like; a caption link is an OnTap.Photo.Bubble).
 */
@Layout(R.layout.holder_card_photo)
public class CardPhoto extends GenericHolder<Photo> implements PhotoDetailView.Listener {

    public CardPhoto(View itemView) {
        super(itemView);
    }

    /**
     * A card made outside an adapter, e.g. as a list header.
     */
    public CardPhoto(RecyclerView parent) {
        // Inflated without attaching to the parent; create is called here directly so the view's
        // listener is in place.
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_card_photo, parent, false));
        create();
    }

    @Override
    public void create() {
        ((PhotoDetailView) itemView).setListener(this);
    }

    @Override
    public void bind(Photo photo, int position) {
        ((PhotoDetailView) itemView).setPhoto(photo);
    }

    private void post(Object event) {
        // With no bus for this context the event is dropped.
        Bus bus = BusService.get(getContext());
        if (bus != null) bus.post(event);
    }

    /**
     * thumbPath and point are not passed on; only the photo, the view and action 0 reach the bus.
     */
    @Override public void onPhotoClicked(View view, Photo photo, String thumbPath, PointF point) { post(new OnTap.Photo(photo, view, 0)); }
    @Override public void onUserClicked(View view, Photo photo, User user) { post(new OnTap.Photo(photo, view, 1)); }
    @Override public void onCommentButtonClicked(View view, Photo photo) { post(new OnTap.Photo(photo, view, 4)); }
    @Override public void onLikersListClicked(View view, Photo photo) { post(new OnTap.Photo(photo, view, 5)); }
    @Override public void onCommentsListClicked(View view, Photo photo) { post(new OnTap.Photo(photo, view, 6)); }
    @Override public void onMenuClicked(View view, Photo photo) { post(new OnTap.Photo(photo, view, 8)); }
    @Override public void onOpenEditTap(View view, Photo photo, OpenEdit openEdit) { post(new OnTap.Photo(photo, view, 9)); }
    /**
     * Asks for the opposite of the current like state and carries the item's data position.
     */
    @Override public void onLikeClicked(View view, Photo photo) { post(new OnTap.Photo.Like(photo, view, 11, !photo.liked, false, getDataPosition())); }

    /**
     * A double tap only likes, never unlikes.
     */
    @Override
    public void onPhotoDoubleTap(View view, Photo photo) {
        if (!photo.liked) post(new OnTap.Photo.Like(photo, view, 11, true, false, getDataPosition()));
    }

    /**
     * A caption chip or link posts its Linkify entity instead of an action code.
     */
    @Override public void onBubbleClicked(View view, Photo photo, Linkify.Entity entity) { post(new OnTap.Photo.Bubble(photo, view, entity)); }

    @Override
    public void onTBSUFollowTap(View view, Photo photo) {
        // A photo without a user posts nothing.
        if (photo.user != null) post(new OnTap.User.Follow(photo.user, view, true));
    }

    // Shared by the cards and the slideshow ///////////////////////////////////////////////////

    /**
     * The user's round avatar, with the placeholder while it loads.
     */
    public static void setHeaderAvatar(User user, ImageView avatar, CirclePlaceholder placeholder) {
        if (user == null) return;
        // The thumbnail size follows the avatar's layout width.
        String url = user.thumbUrl(avatar.getLayoutParams().width);
        // The placeholder is the drawable that setAlpha(url) returns, shown until the image
        // arrives.
        Picasso.with(avatar.getContext())
                .load(url)
                .placeholder(placeholder.setAlpha(url))
                .transform(CircleTransform.get())
                .into(avatar);
    }

    /**
     * "N likes · M comments", each part tappable through its span; the view hides when there is
     * neither, unless showEmpty.
     */
    public static void buildLikersCommenters(TextView view, Photo photo, SpannableStringBuilder text,
                                             ClickableSpan likersSpan, ClickableSpan commentersSpan, boolean showEmpty) {
        // The builder is reused between binds, so text and any spans left from the last photo are
        // cleared first.
        text.clear();
        text.clearSpans();
        if (photo.totalLikes > 0) {
            // With 3 likes and 2 comments the text reads like "3 likes · 2 comments" (if the
            // plurals read so), each span covering only its own part.
            text.append(view.getResources().getQuantityString(R.plurals.card_photo_likes, photo.totalLikes, photo.totalLikes));
            text.setSpan(likersSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (photo.totalComments > 0) {
            // The middle dot goes in only when a likes part is already there.
            if (text.length() > 0) text.append(" \u00b7 ");
            int start = text.length();
            text.append(view.getResources().getQuantityString(R.plurals.card_photo_comments, photo.totalComments, photo.totalComments));
            text.setSpan(commentersSpan, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        // LinkMovementMethod is what passes taps on the text to the ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // Zero likes and zero comments give empty text, which is hidden unless showEmpty.
        view.setVisibility(text.length() > 0 || showEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * The caption with its tappable chips, or no caption.
     */
    public static void setupBubble(Photo photo, ChipsTextView caption, ChipsTextView.OnBubbleClickedListener listener) {
        // bubblify builds the caption with its chips; a null or empty result means there is no
        // caption, and the view is hidden.
        CharSequence text = PhotoCaptionChips.bubblify(caption.getContext(), photo);
        if (!TextUtils.isEmpty(text)) {
            caption.setVisibility(View.VISIBLE);
            caption.setTextPaint(PhotoCaptionChips.getTextPaint());
            caption.setText(text);
            caption.setOnBubbleClickedListener(listener);
        } else {
            caption.setVisibility(View.GONE);
        }
    }
}
