/*
 * Renders one row of a news feed: a left avatar or icon, a rich-text caption with tappable parts,
 * and an optional right photo thumbnail, and sends taps back to a NewsAdapter.NewsListener.
 * setNews stores the item, and fillData picks the text, image URLs and click handlers from
 * news.newsType (and itemType for "page"), building the caption in a NewsSpanStringBuilder. After
 * the whole caption is built, user names and album names are made tappable. Each tappable range
 * carries a NewsEntity, and onBubbleClicked switches on its type tag to cast the payload and call
 * the matching listener method. All instances share one static TextPaint, which is set up once
 * when the class loads.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.WebTokenActivity;
import com.cybetor.obvitro.adapter.NewsAdapter;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.drawables.SpaceSpan;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.utils.CommentSpannableFactory;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.chips.BubbleSpan;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.chips.DefaultBubbles;
import com.obvitro.chips.Utils;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.News;
import com.obvitro.sdk.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsViewTypePhotoText extends LinearLayout implements ChipsTextView.OnBubbleClickedListener {

   /**
    * Shared by every instance and also read by NewsEntity.album to size album bubbles; it is
    * configured in the static initializer, so any change to it affects all rows at once.
    */
   public static final TextPaint tp = new TextPaint();
   
   /**
    * One transform instance is shared by all rows, and it is applied to every left-image Picasso
    * load.
    */
   private static final CircleTransform circleTransform = CircleTransform.get();
   /**
    * Created in init and reused for every bind; fillData passes it the left URL through setAlpha
    * before it is used as the placeholder.
    */
   private CirclePlaceholder circlePlaceholder;
   /**
    * Created lazily on the first bind that has a right image, then only recoloured on later binds,
    * so each view allocates it at most once.
    */
   private ColorDrawable squarePlaceholder;
   
   /**
    * Tag plus payload stored as the data of a tappable span or bubble; onBubbleClicked casts what
    * according to type, so the payload class must match the tag (USER and REPLY hold a User, ALBUM
    * an Album, MISSION a Mission, COMMENT_MENTION a user id String, URL and MARKET a URL String).
    */
   public static class NewsEntity {
      public static final int REPLY = 1;
      public static final int URL = 2;
      public static final int USER = 3;
      public static final int ALBUM = 4;
      public static final int COMMENT_MENTION = 5;
      public static final int MISSION = 6;
      public static final int MARKET = 7;

      int type;
      Object what;

      public NewsEntity(int type, Object what) {
         this.type = type;
         this.what = what;
      }

      /**
       * Applies a tappable span carrying a NewsEntity.
       *
       * @param s     Text to modify
       * @param start start index (inclusive)
       * @param end   end index (exclusive)
       * @param type  entity type
       * @param what  Data object
       */
      public static void tapify(Editable s, int start, int end, int type, Object what) {
         // Rejects ranges outside the text before they reach the chips library. A failed indexOf
         // search gives start -1, so such a name is silently left untapped.
         if (start < 0 || end < 0) return;
         if (end > s.length() || start > s.length()) return;
         if (end < start) return;
         // Any Throwable from span creation is caught and reported through Track with the text,
         // range and payload, so one bad span cannot break binding of the row; the report call
         // itself is also guarded.
         try {
            Utils.tapify(s, start, end, PhotoCaptionChips.tappedColor, PhotoCaptionChips.untappedColor, new NewsEntity(type, what));
         } catch (Throwable t) {
            try {
               Track.debug("news tapify crash v2")
                       .stacktrace(t)
                       .param("span", s != null ? s.toString() : "null")
                       .param("start", start)
                       .param("end", end)
                       .param("type", type)
                       .param("what", what != null ? what.toString() : "null").send();
            } catch (Exception igore) {}
         }
      }

      /**
       * Turns the album name into a tappable bubble.
       *
       * @param s     Text to modify
       * @param start start index (inclusive)
       * @param end   end index (exclusive)
       * @param album Album
       */
      public static void album(Editable s, int start, int end, Album album) {
         // Bubble width is the screen width minus 144dp, the room left once the images and margins
         // are taken out. The bubble text is 95% of the shared paint size: with a 32px paint,
         // (int)(32 * .95) gives 30px.
         int w = App.the().getScreenWidth() - Tools.dp2px(144 + 0);
         // Unlike tapify, no bounds check runs here, so callers must pass a range that lies inside
         // s.
         Utils.bubblify(s, album.name, start, end,
               w,
               DefaultBubbles.get(DefaultBubbles.GRAY_WHITE_TEXT, App.the(), (int) (tp.getTextSize() * .95)),
               null,
               new NewsEntity(ALBUM, album));
      }
   }

   private PressStateImageView leftImg;
   private PressStateImageView rightImg;
   private ChipsTextView txtCaption;
   private TextView txtTime;
   /**
    * Pixel size read from news_drawer_image_size; it sets both the avatar thumbnail size requested
    * from User.thumbUrl and the square thumbnail size of the right image.
    */
   private int thumbSize;
   private News news;
   private NewsAdapter.NewsListener listener;

   /**
    * Adds the name-based tapping passes to the caption builder. Both passes search the finished
    * text, so they must run only after every append for the row.
    */
   private class NewsSpanStringBuilder extends SpannableStringBuilder {
      /**
       * Only the first occurrence of each full name is tapped, so two users with the same name
       * both land on the first match. A name missing from the text gives start -1, which tapify
       * ignores.
       */
      void applyUserSpans(List<User> users) {
         String currentText = toString();
         for (User u : users) {
            int start = currentText.indexOf(u.fullname);
            int end = start + u.fullname.length();
            setTap(start, end, NewsEntity.USER, u);
         }
      }

      /**
       * Turns the first occurrence of each album name into a gray bubble through NewsEntity.album.
       */
      void applyAlbumSpans(List<Album> albums) {
         String currentText = toString();
         for (Album a : albums) {
            int start = currentText.indexOf(a.name);
            int end = start + a.name.length();
            NewsEntity.album(this, start, end, a);
         }
      }

      void setTap(int start, int end, int type, Object what) {
         NewsEntity.tapify(this, start, end, type, what);
      }
   }

   /**
    * All three constructors share init, so the row is fully wired whether it is created in code or
    * inflated from XML.
    */
   public NewsViewTypePhotoText(Context context) {
      super(context);
      init(context);
   }

   public NewsViewTypePhotoText(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   public NewsViewTypePhotoText(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context);
   }

   private void init(Context context) {
      setOrientation(HORIZONTAL);

      // Inflates with attachToRoot true, so the layout's children sit directly inside this
      // horizontal LinearLayout. The findViewById lookups below depend on this having run first.
      LayoutInflater.from(context).inflate(R.layout.view_news_type_photo_text, this, true);
      circlePlaceholder = new CirclePlaceholder();
      thumbSize = getResources().getDimensionPixelSize(R.dimen.news_drawer_image_size);
      txtCaption = (ChipsTextView)findViewById(R.id.news_type_photo_text_caption);
      txtTime = (TextView)findViewById(R.id.news_type_photo_text_time);
      leftImg = (PressStateImageView)findViewById(R.id.news_type_photo_text_left_img);
      rightImg = (PressStateImageView)findViewById(R.id.news_type_photo_text_right_img);
      // Uses the shared static paint rather than one per view, so every caption has the same size
      // and colour.
      txtCaption.setTextPaint(tp);
      txtCaption.setLineSpacing(1.f);
      // Bubble taps in the caption reach onBubbleClicked below.
      txtCaption.setOnBubbleClickedListener(this);
   }

   static {
      // Runs once at class load and needs App.the() resources, so the application must exist
      // before this class is first used. Text size is 16dp converted to pixels for the current
      // display.
      tp.setAntiAlias(true);
      Resources r = App.the().getResources();
      float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.f, r.getDisplayMetrics());
      tp.setTextSize(textSize);
      tp.setColor(r.getColor(R.color.greytext));
   }

   /**
    * Every click handler and onBubbleClicked checks for a null listener and does nothing until one
    * is set.
    */
   public void setListener(NewsAdapter.NewsListener listener) {
      this.listener = listener;
   }

   /**
    * Binding entry point; the item stays in the field so the click handlers read whichever item
    * was bound most recently.
    */
   public void setNews(News news) {
      this.news = news;
      fillData();
   }

   private void fillData() {
      // Unseen items get the glass colour as background, and seen items have their background
      // cleared, so a recycled row never keeps the previous item's state.
      if (news.seen) {
         this.setBackgroundResource(0);
      } else {
         this.setBackgroundColor(getResources().getColor(R.color.glass));
      }

      Resources r = getResources();
      String time = Tools.getRelativeTimeSpanString(App.the(), news.updated);
      txtTime.setText(time);

      NewsSpanStringBuilder span = new NewsSpanStringBuilder();
      List<User> users = new ArrayList<User>();
      List<Album> albums = new ArrayList<Album>();

      String leftUrl = null;
      String rightUrl = null;
      // Cleared first so that types which set no left handler, such as "other" or the Instagram
      // page, leave the left image inert instead of keeping a handler from an earlier item.
      leftImg.setOnClickListener(null);

      // Each branch below appends the caption text, collects the users and albums whose names
      // should become tappable, sets leftUrl and rightUrl, and attaches handlers.
      if ("like".equals(news.newsType)) {
         if (news.photo != null)
            rightUrl = news.photo.filename;
         rightImg.setOnClickListener(photoClickListener);
         // Aggregated likes show the first user's avatar. news.user is replaced with that user so
         // userClickListener opens the person shown.
         if (news.hasAggregation() && news.aggregation.type.equals("user")) {
            leftUrl = news.aggregation.users.get(0).thumbUrl(thumbSize);
            news.user = news.aggregation.users.get(0);
            leftImg.setOnClickListener(userClickListener);
            String tempText;
            // Up to three names are written out. From five users up, the count of the rest is
            // total minus 3: a total of 7 gives "A, B, C" plus 4.
            switch (news.aggregation.users.size()) {
               case 1:
                  tempText = r.getString(R.string.newsitem_adapter_like_three_users,
                          news.aggregation.users.get(0).fullname);
                  break;

               case 2:
                  tempText = r.getString(R.string.newsitem_adapter_like_three_users,
                          news.aggregation.users.get(0).fullname + " & " + news.aggregation.users.get(1).fullname);
                  break;

               case 3:
                  tempText = r.getString(R.string.newsitem_adapter_like_three_users,
                          news.aggregation.users.get(0).fullname + ", " +  news.aggregation.users.get(1).fullname +
                                  " & " + news.aggregation.users.get(2).fullname);
                  break;

               case 4:
                  tempText = r.getString(R.string.newsitem_adapter_like_four_users,
                          news.aggregation.users.get(0).fullname + ", " +  news.aggregation.users.get(1).fullname +
                                  ", " + news.aggregation.users.get(2).fullname);
                  break;

               default:
                  tempText = r.getString(R.string.newsitem_adapter_like_five_users,
                          news.aggregation.users.get(0).fullname + ", " +  news.aggregation.users.get(1).fullname +
                                  ", " + news.aggregation.users.get(2).fullname,
                          news.aggregation.total - 3L);
                  break;
            }
            span.append(tempText);
            // Every aggregated user is added, not just the named ones; users whose names are not
            // in the text are skipped by tapify.
            users.addAll(news.aggregation.users);
         }
         else {
            leftUrl = news.user.thumbUrl(thumbSize);
            leftImg.setOnClickListener(userClickListener);
            if (news.album == null) {
               span.append(r.getString(R.string.newsitem_adapter_like, news.user.fullname));
               users.add(news.user);
            }
            else {
               int textId;
               // City and country albums share one string; venue and all other album types each
               // get their own wording.
               if ("city".equals(news.album.type) || "country".equals(news.album.type)) {
                  textId = R.string.newsitem_adapter_like_city_country;
               }
               else if ("venue".equals(news.album.type)) {
                  textId = R.string.newsitem_adapter_like_venue;
               }
               else {
                  textId = R.string.newsitem_adapter_like_tag;
               }
               span.append(r.getString(textId, news.user.fullname, news.album.name));
               users.add(news.user);
               albums.add(news.album);
            }
         }
      }
      else if ("follow".equals(news.newsType)) {
         leftUrl = news.user.thumbUrl(thumbSize);
         leftImg.setOnClickListener(userClickListener);
         users.add(news.user);
         // The wording depends on whether the current user already follows this follower.
         span.append(r.getString(news.user.following ? R.string.newsitem_adapter_follower_is_friend : R.string.newsitem_adapter_follower, news.user.fullname));
      }
      else if ("comment".equals(news.newsType)) {
         if (news.photo != null)
            rightUrl = news.photo.filename;
         rightImg.setOnClickListener(photoClickListener);
         // Follows the same aggregation and album rules as the like branch above, with comment
         // strings.
         if (news.hasAggregation() && news.aggregation.type.equals("user")) {
            leftUrl = news.aggregation.users.get(0).thumbUrl(thumbSize);
            news.user = news.aggregation.users.get(0);
            leftImg.setOnClickListener(userClickListener);
            String tempText;
            switch (news.aggregation.users.size()) {
               case 1:
                  tempText = r.getString(R.string.newsitem_adapter_comment_three_users,
                          news.aggregation.users.get(0).fullname);
                  break;

               case 2:
                  tempText = r.getString(R.string.newsitem_adapter_comment_three_users,
                          news.aggregation.users.get(0).fullname + " & " + news.aggregation.users.get(1).fullname);
                  break;

               case 3:
                  tempText = r.getString(R.string.newsitem_adapter_comment_three_users,
                          news.aggregation.users.get(0).fullname + ", " +  news.aggregation.users.get(1).fullname +
                                  " & " + news.aggregation.users.get(2).fullname);
                  break;

               case 4:
                  tempText = r.getString(R.string.newsitem_adapter_comment_four_users,
                          news.aggregation.users.get(0).fullname + ", " +  news.aggregation.users.get(1).fullname +
                                  ", " + news.aggregation.users.get(2).fullname);
                  break;

               default:
                  tempText = r.getString(R.string.newsitem_adapter_comment_five_users,
                          news.aggregation.users.get(0).fullname + ", " +  news.aggregation.users.get(1).fullname +
                                  ", " + news.aggregation.users.get(2).fullname,
                          news.aggregation.total - 3L);
                  break;
            }
            span.append(tempText);
            users.addAll(news.aggregation.users);
         }
         else {
            leftUrl = news.user.thumbUrl(thumbSize);
            leftImg.setOnClickListener(userClickListener);
            if (news.album == null) {
               span.append(r.getString(R.string.newsitem_adapter_comment, news.user.fullname));
               users.add(news.user);
            }
            else {
               int textId;
               if ("city".equals(news.album.type) || "country".equals(news.album.type)) {
                  textId = R.string.newsitem_adapter_comment_city_country;
               }
               else if ("venue".equals(news.album.type)) {
                  textId = R.string.newsitem_adapter_comment_venue;
               }
               else {
                  textId = R.string.newsitem_adapter_comment_tag;
               }
               span.append(r.getString(textId, news.user.fullname, news.album.name));
               users.add(news.user);
               albums.add(news.album);
            }
            // Only the single-user comment case adds the comment text after the sentence.
            span.append(" ").append(news.comment.message);
         }
      }
      else if ("commentMention".equals(news.newsType)) {
         users.add(news.user);
         span.append(r.getString(R.string.newsitem_adapter_commentmention, news.user.fullname));
         span.append(" ");
         // The factory's onSetMentionSpan makes each @mention in the comment tappable as
         // COMMENT_MENTION.
         span.append(commentSpannableFactory.build(news.comment));
         span.append("\n");
         // Marks where the reply label starts, so the label and the arrow after it form one REPLY
         // tap target.
         int start = span.length();
         span.append(r.getString(R.string.newsitem_adapter_single_user_commented_reply));
         // The two spaces hold the decorations: the first is widened to margin_half by SpaceSpan
         // and the second is drawn as the reply arrow. If the text before the label is 40 chars
         // and the label is 5, then start is 40, end is 47, the gap is 45–46 and the arrow 46–47.
         span.append("  ");
         int end = span.length();
         SpaceSpan spaceSpan = new SpaceSpan(r.getDimensionPixelSize(R.dimen.margin_half));
         span.setSpan(spaceSpan, end - 2, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         ImageSpan replyArrow = new ImageSpan(getContext(), R.drawable.news_reply);
         span.setSpan(replyArrow, end - 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         // REPLY carries the comment's author, and onBubbleClicked passes it to onReplyClick
         // together with news.photo.
         NewsEntity.tapify(span, start, end, NewsEntity.REPLY, news.user);

         leftUrl = news.user.thumbUrl(thumbSize);
         leftImg.setOnClickListener(userClickListener);
         if (news.photo != null)
            rightUrl = news.photo.filename;
         rightImg.setOnClickListener(photoClickListener);
      }
      else if ("albumContributor".equals(news.newsType)) {
         int textId;
         if ("city".equals(news.album.type) || "country".equals(news.album.type)) {
            textId = R.string.newsitem_adapter_albumcontributer_city_country;
         }
         else if ("venue".equals(news.album.type)) {
            textId = R.string.newsitem_adapter_albumcontributer_venue;
         }
         else {
            textId = R.string.newsitem_adapter_albumcontributer_tag;
         }
         span.append(r.getString(textId, news.user.fullname, news.album.name));
         users.add(news.user);
         albums.add(news.album);
         leftUrl = news.user.thumbUrl(thumbSize);
         leftImg.setOnClickListener(userClickListener);
         if (news.photo != null)
            rightUrl = news.photo.filename;
         rightImg.setOnClickListener(photoClickListener);
      }
      else if ("albumInvite".equals(news.newsType)) {
         span.append(r.getString(R.string.newsitem_adapter_albuminvite, news.user.fullname, news.album.name));
         users.add(news.user);
         albums.add(news.album);
         leftUrl = news.user.thumbUrl(thumbSize);
         leftImg.setOnClickListener(userClickListener);
         // Invites show the album cover on the right, and tapping it opens the album instead of a
         // photo.
         if (news.album.coverPhoto != null)
            rightUrl = news.album.coverPhoto.filename;
         else
            rightUrl = null;
         rightImg.setOnClickListener(albumClickListener);
      }
      else if ("fbFriend".equals(news.newsType) || "twFriend".equals(news.newsType)) {
         span.append(r.getString(R.string.newsitem_adapter_smfriend, news.user.fullname));
         users.add(news.user);
         leftUrl = news.user.thumbUrl(thumbSize);
         leftImg.setOnClickListener(userClickListener);
      }
      else if ("taggedPerson".equals(news.newsType)) {
         span.append(r.getString(R.string.person_tagged_you_in_photo, news.user.fullname));
         users.add(news.user);
         leftUrl = news.user.thumbUrl(thumbSize);
         leftImg.setOnClickListener(userClickListener);
         if (news.photo != null)
            rightUrl = news.photo.filename;
         rightImg.setOnClickListener(photoClickListener);
      }
      else if ("blogPost".equals(news.newsType)) {
         // A default title is written back into the item so later binds reuse it.
         if (news.title == null) {
            news.title = r.getString(R.string.newsitem_adapter_blog_new);
         }
         // Both the title and the trailing link label open news.url, so taps on either call
         // onBlogPostClick.
         int start = span.length();
         span.append(news.title);
         int end = span.length();
         NewsEntity.tapify(span, start, end, NewsEntity.URL, news.url);
         span.append(" ").append(news.body).append("\n");
         start = span.length();
         span.append(r.getString(R.string.newsitem_adapter_blog_title));
         end = span.length();
         NewsEntity.tapify(span, start, end, NewsEntity.URL, news.url);
         leftImg.setOnClickListener(blogClickListener);
      }
      else if ("other".equals(news.newsType)) {
         // no caption for this type
      }
      else if ("page".equals(news.newsType) && "instagramImporter".equals(news.itemType)) {
          // Plain text only; nothing in this caption is tappable.
          span.append(news.title).append(" ").append(news.body);
      }
      else if ("page".equals(news.newsType) && "mission".equals(news.itemType)) {
          // Same layout as the blog post, but both tap targets carry the Mission, and taps go to
          // onMissionClick.
          int start = span.length();
          span.append(news.title);
          int end = span.length();
          NewsEntity.tapify(span, start, end, NewsEntity.MISSION, news.mission);
          span.append(" ").append(news.body).append("\n");
          start = span.length();
          span.append(r.getString(R.string.newsitem_adapter_blog_title));
          end = span.length();
          NewsEntity.tapify(span, start, end, NewsEntity.MISSION, news.mission);
          leftImg.setOnClickListener(missionClickListener);
      }
      else if ("market".equals(news.newsType)) {
         // Only the title after the body is tappable; MARKET taps are passed to
         // marketClickListener, which opens the URL itself.
         span.append(news.body);
         span.append(" ");
         int start = span.length();
         span.append(news.title);
         int end = span.length();
         NewsEntity.tapify(span, start, end, NewsEntity.MARKET, news.url);
         leftImg.setOnClickListener(marketClickListener);
      }
      else if ("gettyApproval".equals(news.newsType)) {
         span.append(r.getString(R.string.newsitem_adapter_getty_approved_message));
         int start = span.length();
         span.append(r.getString(R.string.newsitem_adapter_getty_approved_action));
         int end = span.length();
         NewsEntity.tapify(span, start, end, NewsEntity.MARKET, news.url);
         leftImg.setOnClickListener(marketClickListener);
      }
      else if ("sold".equals(news.newsType)) {
         span.append(r.getString(R.string.newsitem_adapter_photo_sold));
         leftImg.setOnClickListener(marketClickListener);
         // Unlike the other branches, news.photo is read without a null check, so "sold" items
         // must carry a photo.
         rightUrl = news.photo.filename;
         rightImg.setOnClickListener(photoClickListener);
      }
      // Runs after all text is appended, because the search is done on the final string. Users go
      // before albums, so when a user name and an album name cover the same text, both spans are
      // applied in that order.
      span.applyUserSpans(users);
      span.applyAlbumSpans(albums);

      txtCaption.setText(span);

      // With no avatar URL, any pending Picasso load into leftImg is cancelled so a load started
      // for an earlier item in a recycled row cannot overwrite the icon set here.
      if (TextUtils.isEmpty(leftUrl)) {
         Picasso.with(getContext()).cancelRequest(leftImg);
         if ("blogPost".equals(news.newsType)) {
            leftImg.setImageResource(R.drawable.news_blog);
            leftImg.setCircle(true);            
         }
         else if ("page".equals(news.newsType) && "mission".equals(news.itemType)) {
             leftImg.setImageResource(R.drawable.news_mission);
             leftImg.setCircle(true);
         }
         else if ("market".equals(news.newsType) ||
                 "gettyApproval".equals(news.newsType) ||
                 "sold".equals(news.newsType)) {
            leftImg.setImageResource(R.drawable.ic_market_news);
            leftImg.setCircle(true);
         }
         else {
            // The fallback logo is the only left image not drawn as a circle.
            leftImg.setImageResource(R.drawable.logo);
            leftImg.setCircle(false);
         }
      }
      else {
         leftImg.setCircle(true);
         // The placeholder comes from circlePlaceholder.setAlpha(leftUrl), and the circle
         // transform gives loaded avatars the same round shape.
         Picasso.with(getContext())
            .load(leftUrl)
            .tag("picasso_tag")
            .placeholder(circlePlaceholder.setAlpha(leftUrl))
            .transform(circleTransform)
            .into(leftImg);
      }
      if (TextUtils.isEmpty(rightUrl)) {
         rightImg.setVisibility(GONE);
      }
      else {
         rightImg.setVisibility(VISIBLE);         
         // The gray placeholder level p comes from the thumbnail URL through Tools.stringToAlpha
         // and is used for red, green and blue alike.
         String url = Tools.getSquareThumbnail(thumbSize, rightUrl);
         int p = Tools.stringToAlpha(url);
         if (squarePlaceholder == null)
            squarePlaceholder = new ColorDrawable(Color.rgb(p, p, p));
         else
            squarePlaceholder.setColor(Color.rgb(p, p, p));
         Picasso.with(getContext())
            .load(url)
            .tag("picasso_tag")
            .placeholder(squarePlaceholder)
            .into(rightImg);
      }
   }
   
   /**
    * Each handler reads the news field when clicked, not when created, so it always acts on the
    * item bound last. It does nothing without a listener or the needed data.
    */
   private OnClickListener albumClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
         if (listener != null && news.album != null) {
            listener.onAlbumClick(v, news, news.album);
         }
      }
   };

   private OnClickListener userClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
         if (listener != null && news.user != null) {
            listener.onUserClick(v, news, news.user);
         }
      }
   };

   private OnClickListener blogClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
         if (listener != null && ! TextUtils.isEmpty(news.url)) {
            listener.onBlogPostClick(v, news, news.url);
         }
      }
   };

   private OnClickListener missionClickListener = new OnClickListener() {
       @Override
       public void onClick(View v) {
           if (listener != null && news.mission != null) {
               listener.onMissionClick(v, news, news.mission);
           }
       }
   };   
   
   private OnClickListener photoClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
         if (listener != null && news.photo != null) {
            listener.onPhotoClick(v, news, news.photo);
         }
      }
   };   
   
   /**
    * Opens the page itself through WebTokenActivity instead of asking the listener. It appends
    * utm_source=inapp, utm_medium=android and a campaign: "news_market" for market items and
    * "news_marketGettyApproval" for every other type, "sold" included.
    */
   private OnClickListener marketClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
         if (listener != null && !TextUtils.isEmpty(news.url)) {
            final String campaign;
            if ("market".equals(news.newsType)) {
               campaign = "news_market";
            } else {
               campaign = "news_marketGettyApproval";
            }
            final Uri url = Uri.parse(news.url).buildUpon()
               .appendQueryParameter("utm_source", "inapp")
               .appendQueryParameter("utm_medium", "android")
               .appendQueryParameter("utm_campaign", campaign)
               .build();
            WebTokenActivity.launchUrl(getContext(), url);
         }
      }
   };   
   
   /**
    * Decides how comment mentions and links are styled inside commentMention captions.
    */
   private CommentSpannableFactory commentSpannableFactory = new CommentSpannableFactory() {
      @Override
      protected void onSetMentionSpan(SpannableStringBuilder mentionedUserSpan, String userId) {
         // The whole mention span becomes one COMMENT_MENTION target holding the user id string,
         // and onBubbleClicked passes that string to onUserClick.
         NewsEntity.tapify(mentionedUserSpan, 0, mentionedUserSpan.length(), NewsEntity.COMMENT_MENTION, userId);
      }
      
      // Leaves URL ranges found in comments with no tap span, so links in news comments do not
      // respond.
      @Override
      protected void onSetUrlSpan(SpannableStringBuilder mentionedUserSpan, String url, int start, int end) {
         // nothing
      }
   };

   @Override
   public void onBubbleClicked(View view, BubbleSpan bubbleSpan) {
      // The instanceof test also rejects null data, so only spans made through NewsEntity are
      // handled here.
      if (!(bubbleSpan.data() instanceof NewsEntity))
         return;
      NewsEntity tapProperty = (NewsEntity) bubbleSpan.data();
      if (tapProperty == null || tapProperty.what == null) return;
      if (listener != null) {
         // Each case casts what to the class its tag stores. Adding a tag means adding both a
         // payload class and a case here, or its taps are ignored.
         switch (tapProperty.type) {
            case NewsEntity.ALBUM:
               listener.onAlbumClick(view, news, (Album) tapProperty.what);
               return;
            case NewsEntity.USER:
               listener.onUserClick(view, news, (User) tapProperty.what);
               return;
            case NewsEntity.COMMENT_MENTION:
               listener.onUserClick(view, news, (String) tapProperty.what);
               return;
            case NewsEntity.URL:
               listener.onBlogPostClick(view, news, (String) tapProperty.what);
               return;
            case NewsEntity.REPLY:
               listener.onReplyClick(view, news, news.photo, (User) tapProperty.what);
               return;
             case NewsEntity.MISSION:
                 listener.onMissionClick(view, news, (Mission) tapProperty.what);
                 return;
            case NewsEntity.MARKET:
               // As the last case it needs no return. It reuses the market handler, so bubble and
               // image taps on market rows open the same tagged URL.
               marketClickListener.onClick(view);
         }
      }
   }
}
