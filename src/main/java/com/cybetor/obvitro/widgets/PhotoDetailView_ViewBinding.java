/*
 * Wires a PhotoDetailView to the views of its inflated layout. The constructor looks up each view
 * by id and stores it in the matching field of the target. Most views get a click listener that
 * forwards to the target's onClick, and the NSFW overlay's listener forwards to tapToUnhide
 * instead. unbind nulls every field the constructor set, plus its own target reference. Each field
 * is assigned with a plain Java cast, so a view of another class raises ClassCastException while
 * binding.
 */
package com.cybetor.obvitro.widgets;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

// Generated code from Butter Knife. Do not modify!
public class PhotoDetailView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses null here to detect a repeated call.
   */
  private PhotoDetailView target;

  /**
   * Binds each field to its view id and routes that view's clicks to onClick; the NSFW overlay
   * goes to tapToUnhide. findRequiredView fails with the given description when the id is missing
   * from the inflated layout, so every id listed here must exist in view_photo_detail.
   */
  public PhotoDetailView_ViewBinding(final PhotoDetailView target, View source) {
    this.target = target;
    // This is scratch space reused for every lookup. Each setOnClickListener acts on whatever the
    // lookup just before it returned, so a lookup and its listener must stay paired in this order.
    View view;
    view = Utils.findRequiredView(source, R.id.photo_detail_profile_pic, "field 'profilePic' and method 'onClick'");
    target.profilePic = (android.widget.ImageView) view;
    // The anonymous listener captures the final constructor parameter target, not this.target.
    // That is why it still reaches the view after unbind has nulled the binding's own reference.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // Passes the tapped view p0 itself, so the single onClick shared by all these views
          // learns which one was tapped.
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.photo_detail_menu, "field 'menu' and method 'onClick'");
    target.menu = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.photo_detail_title, "field 'title' and method 'onClick'");
    target.title = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.photo_detail_subtitle, "field 'subtitle' and method 'onClick'");
    target.subtitle = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.photo_detail_photo, "field 'imgPhoto' and method 'onClick'");
    // The layout must declare this view as PressStateImageView, or the cast fails.
    target.imgPhoto = (com.cybetor.obvitro.widgets.PressStateImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.photo_detail_like_button, "field 'likeBtn' and method 'onClick'");
    target.likeBtn = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.photo_detail_caption, "field 'caption' and method 'onClick'");
    // The caption view is a ChipsTextView. A tap on it as a whole is routed to the shared onClick
    // like the others.
    target.caption = (com.obvitro.chips.ChipsTextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.photo_detail_likers, "field 'likers' and method 'onClick'");
    target.likers = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // commenters gets a field but no click listener. Taps on it only count through the surrounding
    // comment_area.
    view = Utils.findRequiredView(source, R.id.photo_detail_commenters, "field 'commenters'");
    target.commenters = (android.widget.TextView) view;
    view = Utils.findRequiredView(source, R.id.photo_detail_comment_area, "field 'comment_area' and method 'onClick'");
    target.comment_area = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.photo_detail_nsfw_overlay, "field 'nsfw_overlay' and method 'tapToUnhide'");
    // The overlay must be declared as NSFWOverlayView in the layout, or the cast fails.
    target.nsfw_overlay = (com.cybetor.obvitro.widgets.NSFWOverlayView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // This is the one listener here that goes to tapToUnhide rather than onClick.
          target.tapToUnhide(p0);
        }
      });
    // frame is only stored in a field and receives no click listener.
    view = Utils.findRequiredView(source, R.id.photo_detail_frame, "field 'frame'");
    target.frame = (android.widget.FrameLayout) view;
    // This id lacks the photo_detail prefix but must still be found inside the same source view.
    view = Utils.findRequiredView(source, R.id.photo_open_edit, "field 'openEditButton' and method 'onClick'");
    target.openEditButton = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The follow button's taps also go to the shared onClick.
    view = Utils.findRequiredView(source, R.id.photo_tbsu_follow, "field 'tbsu_follow' and method 'onClick'");
    target.tbsu_follow = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The comment button and the two comment rows are looked up here only to attach click
    // handling. The rows are fetched again below for the list.
    view = Utils.findRequiredView(source, R.id.photo_detail_comment_button, "method 'onClick'");
    // The looked-up view is not kept in any field. After this point only the view itself holds the
    // listener.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The first comment row gets a listener now and is fetched again below when the list is built.
    view = Utils.findRequiredView(source, R.id.photo_detail_comments_1, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The second comment row is handled the same way as the first.
    view = Utils.findRequiredView(source, R.id.photo_detail_comments_2, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // List order matters: comments_1 is index 0 and comments_2 is index 1, which setCommentsText
    // relies on for its slot mapping.
    target.comments = Utils.listOf(
      (android.widget.TextView) Utils.findRequiredView(source, R.id.photo_detail_comments_1, "comments"),
      (android.widget.TextView) Utils.findRequiredView(source, R.id.photo_detail_comments_2, "comments")
    );
  }

  /**
   * unbind only nulls the fields. The click listeners stay attached to the views and keep calling
   * into target.
   */
  @Override public void unbind() {
    // The target is copied to a local so its fields can still be cleared after this.target is
    // nulled.
    PhotoDetailView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so even a repeated call that reached here would
    // find null at the check above.
    this.target = null;
    target.profilePic = null;
    target.menu = null;
    target.title = null;
    target.subtitle = null;
    target.imgPhoto = null;
    target.likeBtn = null;
    target.caption = null;
    target.likers = null;
    target.commenters = null;
    target.comment_area = null;
    target.nsfw_overlay = null;
    target.frame = null;
    target.openEditButton = null;
    target.tbsu_follow = null;
    // Drops the two-element list of comment rows along with the other fields.
    target.comments = null;
  }
}
