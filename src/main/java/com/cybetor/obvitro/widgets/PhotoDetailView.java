/*
 * Renders one photo card: the author header, the photo sized to the view width, a like button, a
 * caption with tappable chips, a likers summary and up to two comments. setPhoto fills the text
 * parts from the Photo and its User, then calls loadImage, which sizes the frame and either starts
 * a Picasso load or shows the NSFW overlay for unsafe photos of other users. Taps go to a single
 * Listener, and none are forwarded until both a listener and a photo are set.
 * isRecommendedPhotoStream is read only while binding, so enableRecommendedPhotoStream takes
 * effect on the next setPhoto call.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.CenteredDrawable;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.drawables.SlidingDrawable;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.chips.BubbleSpan;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.chips.Linkify;
import com.obvitro.chips.Utils;
import com.obvitro.filters.ui.OpenEditUtils;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.OpenEdit;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.ui.view.AnimationRunner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class PhotoDetailView extends LinearLayout implements ChipsTextView.OnBubbleClickedListener, GestureDetector.OnDoubleTapListener {

    private static final String SPACE = " ";
    private static final String AMPERSAND = "&";

    /**
     * One shared instance serves the profile pictures of every card, since it is static.
     */
    private static CircleTransform circleTransform = CircleTransform.get();

    /**
     * Receives every user action on the card; the view itself only changes the like button state
     * and plays the heart animation.
     */
    public static interface Listener {
        public void onUserClicked(View view, Photo photo, User user);
        public void onMenuClicked(View view, Photo photo);
        public void onCommentButtonClicked(View view, Photo photo);
        public void onCommentsListClicked(View view, Photo photo);
        public void onLikersListClicked(View view, Photo photo);
        public void onOpenEditTap(View view, Photo photo, OpenEdit openEdit);
        public void onTBSUFollowTap(View view, Photo photo);
        public void onLikeClicked(View view, Photo photo);
        public void onPhotoClicked(View view, Photo photo, String thumbPath, PointF point);
        public void onPhotoDoubleTap(View view, Photo photo);
        public void onBubbleClicked(View view, Photo photo, Linkify.Entity entity);
    }

    /**
     * The placeholder and error drawables are reused for every load; onSingleTapConfirmed compares
     * the shown drawable against them to tell whether the photo is still loading or has failed.
     */
    private CenteredDrawable loadingDrawable;
    private CenteredDrawable errorDrawable;
    private Listener listener;
    private Photo photo;
    /**
     * Background tint for the placeholder, error drawable and NSFW overlay, combined with an alpha
     * derived from the photo URL.
     */
    private int baseGreyColor;
    /**
     * When true the menu and open-edit button are hidden and the follow button is shown instead.
     */
    private boolean isRecommendedPhotoStream;

    // data binding
    @BindView(R.id.photo_detail_profile_pic)   ImageView profilePic;
    @BindView(R.id.photo_detail_menu)          ImageButton menu;
    @BindView(R.id.photo_detail_title)         TextView title;
    @BindView(R.id.photo_detail_subtitle)      TextView subtitle;
    @BindView(R.id.photo_detail_photo)         PressStateImageView imgPhoto;
    @BindView(R.id.photo_detail_like_button)   ImageButton likeBtn;
    @BindView(R.id.photo_detail_caption)       ChipsTextView caption;
    @BindView(R.id.photo_detail_likers)        TextView likers;
    @BindView(R.id.photo_detail_commenters)    TextView commenters;
    @BindView(R.id.photo_detail_comment_area)  LinearLayout comment_area;
    /**
     * Index 0 shows the second entry of photo.comments and index 1 shows the first entry; see
     * setCommentsText.
     */
    @BindViews({R.id.photo_detail_comments_1,
                  R.id.photo_detail_comments_2}) List<TextView> comments;

    @BindView(R.id.photo_detail_nsfw_overlay)  NSFWOverlayView nsfw_overlay;
    @BindView(R.id.photo_detail_frame)         FrameLayout frame;

    @BindView(R.id.photo_open_edit)            ImageButton openEditButton;
    @BindView(R.id.photo_tbsu_follow)          Button tbsu_follow;

    private CirclePlaceholder profilePlaceholder;
    /**
     * Created on the first non-null setPhoto, just before photo is first assigned, so the photo
     * null check in onClick also guards its use there.
     */
    private SlidingDrawable likeImageDrawable;

    // cache
    private String cachedUrl;

    public PhotoDetailView(Context context) {
        super(context);
        init();
    }

    public PhotoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflation must come before ButterKnife.bind, because binding looks up the ids inside the
     * layout just inflated into this view.
     */
    @SuppressWarnings("deprecation")
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_photo_detail, this, true);
        ButterKnife.bind(this, this);
        // The recorded touch point is passed to onPhotoClicked so the listener knows where on the
        // photo the tap landed.
        imgPhoto.trackLastTouchPoint(true);

        // Stops here in a layout preview, before any call into App.
        if (isInEditMode()) return;
        // Without an account the caption gets uniform padding and the menu is hidden and made
        // fully inert, so it cannot be clicked.
        if (!App.the().hasAccount()) {
            int topPadding = getResources().getDimensionPixelSize(R.dimen.margin_normal_big);
            caption.setPadding(topPadding, topPadding, topPadding, topPadding);
            menu.setVisibility(View.GONE);
            menu.setOnClickListener(null);
            menu.setClickable(false);
            menu.setEnabled(false);
        } else {
            // Only signed-in users get double tap, which likes the photo.
            imgPhoto.setOnDoubleTapListener(this);
        }

        // tappable "... more" suffix for truncated captions
        SpannableStringBuilder moreString = new SpannableStringBuilder(String.format(" ... %s", App.the().getString(R.string.more)));
        // The whole suffix becomes one tappable span carrying a Truncation marker, which
        // onBubbleClicked uses to expand the caption.
        Utils.tapify(moreString, 0, moreString.length(), Color.BLACK, Color.WHITE, new PhotoCaptionChips.Truncation());
        caption.setMaxLines(4, moreString);

        baseGreyColor = App.the().getResources().getColor(R.color.txt_greyed);
        loadingDrawable = new CenteredDrawable(getResources().getDrawable(R.drawable.photoview_photo_loading));
        errorDrawable = new CenteredDrawable(getResources().getDrawable(R.drawable.photoview_photo_retry));

        profilePlaceholder = new CirclePlaceholder();
    }

    public PhotoDetailView setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public PhotoDetailView enableRecommendedPhotoStream(boolean enable) {
        this.isRecommendedPhotoStream = enable;
        return this;
    }

    /**
     * A null photo only clears the two images; text, visibility and the previous this.photo stay
     * as they were.
     */
    public void setPhoto(Photo photo) {
        if (photo == null) {
            setNUll();
            return;
        }
        this.photo = photo;
        Resources resources = getResources();
        User user = photo.user;

        // With no user, the header, likers, comments and caption keep whatever the previous
        // binding set.
        if (user != null) {
            title.setText(user.fullname);
            subtitle.setText("@" + user.nickname + " - " + Tools.getRelativeTimeSpanString(App.the(), photo.updated));
            /* Users who likes the photo */
            if(photo.totalLikes > 0) {
                likers.setVisibility(View.VISIBLE);
                likers.setText(getLikersText());
            } else {
                likers.setVisibility(View.GONE);
            }
            /* Comments on the photo */
            if(photo.totalComments > 0) {
                comment_area.setVisibility(View.VISIBLE);
                commenters.setText(getCommentersText());
                setCommentsText();
            } else {
                comment_area.setVisibility(View.GONE);
            }

            // The thumbnail URL is requested at the profile_image size, and the same size is used
            // for resizeDimen below.
            String profileThumb = user.thumbUrl(resources.getDimensionPixelSize(R.dimen.profile_image));
            if (!TextUtils.isEmpty(profileThumb)) {
                // The placeholder alpha is keyed on the URL, so the same user gets the same tint
                // each time the card is bound.
                Picasso.with(getContext())
                .load(profileThumb)
                .tag("picasso_tag")
                .placeholder(profilePlaceholder.setAlpha(profileThumb))
                .transform(circleTransform)
                .error(R.drawable.signup_defaultuser)
                .resizeDimen(R.dimen.profile_image, R.dimen.profile_image)
                .into(profilePic);
            }

            // The caption is shown only when bubblify produces non-empty text; it is built a
            // second time for setText.
            if (!TextUtils.isEmpty(PhotoCaptionChips.bubblify(getContext(), photo))) {
                caption.setVisibility(View.VISIBLE);
                caption.setTextPaint(PhotoCaptionChips.getTextPaint());
                caption.setText(PhotoCaptionChips.bubblify(getContext(), photo));
                caption.setOnBubbleClickedListener(this);
            } else {
                caption.setVisibility(View.GONE);
            }
        }

        if (likeImageDrawable == null) {
            likeImageDrawable = new SlidingDrawable(
                    resources.getDrawable(R.drawable.button_like),
                    resources.getDrawable(R.drawable.button_like_true),
                    null, null);
            likeImageDrawable.setVertical(true);
            likeBtn.setImageDrawable(likeImageDrawable);
        }
        // State 1 is the liked image and 0 the unliked one; false sets it without sliding, so
        // rebinding never animates.
        likeImageDrawable.setState(photo.liked ? 1 : 0, false);

        // Open-edit needs an account, open-edit data on the photo, and a card outside the
        // recommended stream.
        openEditButton.setVisibility(!App.the().hasAccount() || !OpenEditUtils.hasOpenEdit(photo) || isRecommendedPhotoStream
                ? View.GONE : View.VISIBLE);
        loadImage();
    }

    /**
     * Uses the current photo, so it must run after setPhoto; it is also called again from
     * onSingleTapConfirmed to retry a failed load.
     */
    void loadImage() {

        int width = getWidth();
        // Before the first layout getWidth() is 0, so the screen width is used instead; for
        // example, 0 on first bind becomes the screen width, and the height is then derived from
        // the photo for that width.
        if (width == 0) width = App.the().getScreenWidth();
        // Both sides are capped at 4096 pixels before the thumbnail URL is chosen.
        if (width > 4096) width = 4096;
        int height = Tools.getRoundedPhotoHeight(photo, width);
        if (height > 4096) height = 4096;
        // Own photos are always shown, even when they are not marked safe.
        boolean canUseThumb = NSFW.isSafe(photo) || App.isSelf(photo.user);

        cachedUrl = Tools.getThumbnailPathByDimensions(width, height, photo);
        // The alpha comes from the URL, so placeholder, error drawable and overlay share one tint,
        // and the same URL always gets the same tint.
        int alpha = Tools.stringToAlpha(cachedUrl);

        ViewGroup.LayoutParams frameLp = frame.getLayoutParams();
        // Existing layout params are updated in place; new ones are made only when the frame has
        // none yet.
        if (frameLp == null) {
            frameLp = new ViewGroup.LayoutParams(width, height);
            frame.setLayoutParams(frameLp);
        } else {
            frameLp.height = height;
            frameLp.width = width;
        }

        // unsafe photos of other users stay hidden behind the NSFW overlay
        if (canUseThumb) {
            nsfw_overlay.setVisibility(View.GONE);
            imgPhoto.setVisibility(View.VISIBLE);
            // The menu follows the same rule as the open-edit button: an account is needed and the
            // card must not be in the recommended stream.
            menu.setVisibility((App.the().hasAccount() && (!isRecommendedPhotoStream)) ? View.VISIBLE : View.GONE);
            picassoRequest(alpha).into(imgPhoto);
            tbsu_follow.setVisibility((isRecommendedPhotoStream) ? View.VISIBLE : View.GONE);
            // The follow button is drawn selected when the author is already followed.
            boolean postedByFollowedUser = (this.photo != null) && (this.photo.user != null) && (this.photo.user.following);
            this.tbsu_follow.setSelected(postedByFollowedUser);
        } else {
            // Cancels any load still pending on a reused view, so an earlier photo cannot appear
            // behind the overlay.
            Picasso.with(getContext()).cancelRequest(imgPhoto);
            menu.setVisibility(View.GONE);
            nsfw_overlay.setVisibility(View.VISIBLE);
            imgPhoto.setVisibility(View.GONE);
            nsfw_overlay.setBackgroundColor(baseGreyColor, alpha);
            tbsu_follow.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the request without a target so callers choose where it goes; it always loads
     * cachedUrl, so loadImage must have run first.
     */
    RequestCreator picassoRequest(int alpha) {
        return Picasso.with(getContext())
                .load(cachedUrl)
                .tag("picasso_tag")
                .config(App.BITMAP_CONFIG)
                .placeholder(loadingDrawable.setBackgroundColor(baseGreyColor, alpha))
                .error(errorDrawable.setBackgroundColor(baseGreyColor, alpha));
    }

    /**
     * Tapping the overlay starts the full image load and then lets the overlay reveal the photo
     * and restore the menu rule.
     */
    @OnClick(R.id.photo_detail_nsfw_overlay)
    void tapToUnhide(View v) {
        picassoRequest(Tools.stringToAlpha(cachedUrl)).into(imgPhoto);
        nsfw_overlay.reveal(photo, imgPhoto);
        menu.setVisibility((App.the().hasAccount() && (!isRecommendedPhotoStream)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears both images so a recycled card shows nothing old while it waits for data.
     */
    private void setNUll() {
        profilePic.setImageDrawable(null);
        imgPhoto.setImageDrawable(null);
    }

    private CharSequence getCommentersText() {
        StringBuilder commentsTextHTML = new StringBuilder();
        commentsTextHTML.append(photo.totalComments);
        commentsTextHTML.append(SPACE);
        // Singular label for exactly one comment, plural otherwise; for example, 1 gives the
        // label_comment text and 12 gives "12 " followed by label_comments.
        commentsTextHTML.append(getResources().getString((photo.totalComments > 1) ? R.string.label_comments : R.string.label_comment));

        return commentsTextHTML;
    }

    /**
     * Builds the likers line from totalLikes and the loaded likers; it returns an empty string
     * when no likers are loaded.
     */
    private CharSequence getLikersText() {

        CharSequence likersText = "";
        Resources resources = getResources();
        StringBuilder likeTextHTML;
        App app = App.the();

        if(photo.likers == null || photo.likers.items.size() == 0 ) {
            return likersText;
        }
        likeTextHTML = new StringBuilder();
        // With two likes and both likers loaded, the names are shown. With more likes, only the
        // first name or "you" is shown, plus a count of the others.
        if(photo.totalLikes > 1) {
            if( photo.totalLikes == 2  && photo.likers.items.size() >= 2) {
                if(app.hasAccount() && photo.liked) {
                    // When the signed-in user liked the photo, the other liker is named; if the
                    // user is at index 0 it picks index 1, otherwise index 0.
                    boolean authUserIsFirst = app.account().user.equals(photo.likers.items.get(0)) ? true : false;
                    likeTextHTML.append(resources.getString(R.string.photohelper_html_text_you)).
                            append(SPACE).append(AMPERSAND).append(SPACE).
                            append(photo.likers.items.get((authUserIsFirst ? 1 : 0)).fullname).
                            append(SPACE).append(resources.getString(R.string.photohelper_html_text_like));
                } else {
                    likeTextHTML.append(photo.likers.items.get(0).fullname).append(SPACE).
                            append(AMPERSAND).append(SPACE).
                            append(photo.likers.items.get(1).fullname).append(SPACE).
                            append(resources.getString(R.string.photohelper_html_text_like));
                }
            } else {
                // For example, totalLikes 5 and liked by the user gives the you text, then " & 4
                // ", then the like_multiple label; if not liked, the first liker's name replaces
                // the you text.
                if(app.hasAccount() && photo.liked) {
                    likeTextHTML.append(resources.getString(R.string.photohelper_html_text_you)).
                            append(SPACE).append(AMPERSAND).append(SPACE).
                            append(photo.totalLikes - 1).append(SPACE).
                            append(resources.getString(R.string.photohelper_html_text_like_multiple));
                } else {
                    likeTextHTML.append(photo.likers.items.get(0).fullname).append(SPACE).append(AMPERSAND).append(SPACE)
                            .append(photo.totalLikes - 1).append(SPACE).
                            append(resources.getString(R.string.photohelper_html_text_like_multiple));
                }
            }
        } else {
            // Reached when totalLikes is 1 or less; a null first liker yields an empty line.
            if(  photo.likers.items.get(0) == null ||  photo.likers.items.isEmpty()) {
                return likersText;
            } else if(app.hasAccount() && photo.liked) {
                likeTextHTML.append(resources.getString(R.string.photohelper_html_text_you)).
                        append(SPACE).append(resources.getString(R.string.photohelper_html_text_like));
            } else {
                likeTextHTML.append(photo.likers.items.get(0).fullname).append(SPACE).
                        append(resources.getString(R.string.photohelper_html_text_single_like));
            }
        }

        return likeTextHTML;
    }

    /**
     * Fills the two comment views from the first two entries in reverse order. With one comment,
     * view 0 is hidden and view 1 shows item 0.
     */
    private void setCommentsText() {

        Comment comment;
        boolean blankComment;

         for(int i = 0; i < 2; i++) {
             comment = null;
             if(photo.comments != null && photo.comments.items.size() > 0 &&
                     (1 - i) >= 0 && (1 - i) < photo.comments.items.size()) {
                 comment = photo.comments.items.get(1 - i);
             }
             // A missing comment or one with an empty message hides its view.
             if(comment == null || TextUtils.isEmpty(comment.message)) {
                 blankComment = true;
             } else {
                 blankComment = false;
             }
             if(!blankComment) {
                 SpannableStringBuilder builder = new SpannableStringBuilder();
                 comments.get(i).setVisibility(View.VISIBLE);
                 builder.append(comment.user.fullname);
                 builder.append(" ");

                 // The colored span covers only the message, so the commenter's name keeps the
                 // default text color.
                 int spanStart = builder.length();
                 int spanEnd = spanStart + comment.message.length();

                 if (spanStart < spanEnd) {
                     builder.append(comment.message);
                     ForegroundColorSpan colore = new ForegroundColorSpan(PhotoCaptionChips.tappedColor);
                     builder.setSpan(colore, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                 }
                 comments.get(i).setText(builder);
             } else {
                comments.get(i).setVisibility(View.GONE);
             }
         }
    }

    /**
     * Plays the big heart pop over the photo when an AnimationRunner is available, then slides the
     * like button to the new state.
     */
    private void animateHearts(boolean isLike) {
        AnimationRunner runner = AnimationRunner.get(getContext());
        if (runner != null) runner.animatePop(isLike ? R.drawable.photoview_bigheart : R.drawable.photoview_bighear_dislike, imgPhoto);
        likeImageDrawable.setState(isLike ? 1 : 0, true);
    }

    @OnClick({
        R.id.photo_detail_menu,
        R.id.photo_detail_subtitle,
        R.id.photo_detail_profile_pic,
        R.id.photo_detail_title,
        R.id.photo_detail_photo,
        R.id.photo_detail_like_button,
        R.id.photo_detail_comment_button,
        R.id.photo_detail_likers,
        R.id.photo_detail_comment_area,
        R.id.photo_detail_comments_1,
        R.id.photo_detail_comments_2,
        R.id.photo_detail_caption,
        R.id.photo_tbsu_follow,
        R.id.photo_open_edit
    })
    public void onClick(View v) {
        // Taps are ignored until both a listener and a photo are set.
        if (listener == null || photo == null) return;

        switch (v.getId()) {
            case R.id.photo_detail_menu:
                listener.onMenuClicked(v, photo);
                break;

            case R.id.photo_tbsu_follow:
                listener.onTBSUFollowTap(v, photo);
                break;

            case R.id.photo_open_edit:
                listener.onOpenEditTap(v, photo, photo.openEdit);
                break;

            case R.id.photo_detail_title:
            case R.id.photo_detail_subtitle:
            case R.id.photo_detail_profile_pic:
            // Title, subtitle and profile picture all report the card itself as the view, not the
            // tapped child.
            listener.onUserClicked(this, photo, photo.user);
            break;

            case R.id.photo_detail_photo:
                listener.onPhotoClicked(v, photo, cachedUrl, imgPhoto.getLastTouchPoint());
                break;

            case R.id.photo_detail_like_button:
                // Taps are ignored while the like button is still sliding, so quick repeated taps
                // cannot toggle the like twice mid-animation.
                if (!likeImageDrawable.isAnimating()) {
                    if (NSFW.isSafe(photo) || App.isSelf(photo.user)) {
                        if(App.the().hasAccount()){
                            // Only signed-in users see the toggle animation, but the listener is
                            // told about the tap in both cases.
                            animateHearts(!photo.liked);
                        }
                        listener.onLikeClicked(this, photo);
                    }
                }
                break;

            case R.id.photo_detail_comment_button:
                // Commenting, like liking, is offered only when the photo can be shown, that is,
                // it is safe or it is the user's own.
                if (NSFW.isSafe(photo) || App.isSelf(photo.user)) {
                    listener.onCommentButtonClicked(this, photo);
                }
                break;

            case R.id.photo_detail_likers:
                listener.onLikersListClicked(this, photo);
                break;

            case R.id.photo_detail_comment_area:
            case R.id.photo_detail_comments_1:
            case R.id.photo_detail_comments_2:
                listener.onCommentsListClicked(this, photo);
                break;
        }
    }

    @Override
    public void onBubbleClicked(View view, BubbleSpan span) {

        // The Truncation marker from init expands the caption; linked entities go to the listener.
        if (span.data() instanceof PhotoCaptionChips.Truncation) {
            ((ChipsTextView)view).expand(true);
        } if (span.data() instanceof Linkify.Entity) {
            if(listener != null){
                listener.onBubbleClicked(view, photo, (Linkify.Entity)span.data());
            }
        }
    }

    /**
     * Taps on a loading photo are consumed. Taps on a failed photo retry loadImage. Any other tap
     * goes to onPhotoClicked, and false is returned.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        // taps are swallowed while loading, retry the load on error
        if(imgPhoto != null && loadingDrawable.equals(imgPhoto.getDrawable())){
            return true;
        } else if (imgPhoto != null && errorDrawable.equals(imgPhoto.getDrawable())) {
            loadImage();
            return true;
        } else if (listener != null && imgPhoto != null) {
            listener.onPhotoClicked(imgPhoto, photo, cachedUrl, imgPhoto.getLastTouchPoint());
            return false;
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap always likes rather than toggles, and it animates only when a listener is
        // there to be told.
        if (NSFW.isSafe(photo) || App.isSelf(photo.user)) {
            if(listener != null){
                listener.onPhotoDoubleTap(imgPhoto, photo);
                animateHearts(true);
            }
        }
        // Double taps are always consumed, even when the photo is hidden as unsafe.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
