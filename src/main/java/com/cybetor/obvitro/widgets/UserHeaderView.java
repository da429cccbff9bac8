/*
 * Renders a user's profile header: avatar, names, a follows-you bubble, a linkified description,
 * follow/edit and market buttons, and a three-tab strip of photo, follower and friend counts. Data
 * flows from an ObservableUser keyed by userId into onDataUpdate, which stores the User and runs
 * updateUi to refresh every view. The observable exists only while the view is attached, so
 * setUserId before attachment just records the id and onAttachedToWindow subscribes. On phones the
 * avatar page and description page sit in a two-page ViewPager with a dot indicator, while on
 * other devices both are laid out directly. Taps on buttons, avatar and description links are
 * posted to the event bus as OnTap.UserHeader events with numeric codes.
 */
package com.cybetor.obvitro.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.callback.BetterClickableSpan;
import com.cybetor.obvitro.callback.BetterLinkMovementMethod;
import com.cybetor.obvitro.drawables.CirclePageIndicatorDrawable;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.drawables.HeaderBackgroundDrawable;
import com.cybetor.obvitro.storage.UserStorage;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.utils.FormatUtils;
import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.UiRunnable;
import com.obvitro.chips.BubbleStyle;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.chips.Linkify;
import com.obvitro.chips.Utils;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.recyclerviewtools.ParallaxDetector;
import com.obvitro.sdk.User;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

public class UserHeaderView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, AbstractObservableData.ObservableDataListener<User>, ParallaxDetector.Listener {
    /**
     * Shared by every header instance; applied to the profile picture load in updateUi.
     */
    private static CircleTransform circleTransform = CircleTransform.get();

    @BindView(R.id.user_header_content) LinearLayout content;
    @BindView(R.id.tabs) public FixedTabStrip tabs;

    /**
     * Non-null only while attached: created by onAttachedToWindow, or by setUserId when attached,
     * and cleared in onDetachedFromWindow and on an id change.
     */
    ObservableUser observableUser;
    private String userId;
    private boolean isAttachedToWindow = false;
    /**
     * When true the header renders as blocked whatever the loaded User says; see isUserBlocked.
     */
    private boolean forceBlocked = false;

    /**
     * Created only on phones, where it drives the pager; null otherwise, which is why updateUi
     * null-checks it.
     */
    Adapter descriptionAdapter;
    /**
     * Supplies the tab strip with three text-only tabs whose titles are rebuilt from the current
     * user each time updateUi sets this adapter again.
     */
    private FixedTabStrip.TabStripAdapter adapter = new FixedTabStrip.TabStripAdapter() {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getIconResId(int index) {
            return 0;
        }

        @Override
        public boolean iconsOnly() {
            return false;
        }

        @Override
        public CharSequence getPageTitle(int index) {
            // Each title is the FormatUtils-formatted count, a newline, then the localized label;
            // before the first data update every title is empty.
            final String label;
            if(user==null)
                label = "";
            else
                switch(index)
                {
                    case 0:
                        label = FormatUtils.formatLongNumber(user.totalPhotos)+"\n"+getContext().getString(R.string.label_photos);
                        break;
                    case 1:
                        label = FormatUtils.formatLongNumber(user.totalFollowers)+"\n"+getContext().getString(R.string.label_followers);
                        break;
                    case 2:
                        label = FormatUtils.formatLongNumber(user.totalFriends)+"\n"+getContext().getString(R.string.label_friends);
                        break;
                    default:
                        label = "";
                }
            return label;
        }
    };

    /**
     * Optional outside listener; the pager callbacks below forward to it, after updating the
     * indicator on page selection.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener;

    private CirclePageIndicatorDrawable indicatorDrawable;
    private View indicator;
    private ViewPager pager;
    private View page1;
    private View page2;
    private PressStateImageView profilePic;
    private TextView fullname;
    private ChipsTextView nickname;
    private TextView description;
    private Button follow;
    private Button followButtonInvisible;
    private View marketButton;

    private HeaderBackgroundDrawable headerBackground;

    /**
     * Pushes the current user into every view and does nothing while user is null. It reads views
     * bound in onFinishInflate, so it must not run before inflation finishes; it runs on each data
     * update, on force-block changes and once at first layout.
     */
    private Runnable updateUi = new UiRunnable(new Runnable() {
        @Override
        public void run() {
            if(user!=null) {

                // Re-evaluated so the pager picks up a page count that can change with the
                // description or the block status.
                if(descriptionAdapter!=null)
                    descriptionAdapter.notifyDataSetChanged();

                // Setting the adapter again is what refreshes the tab titles with the new counts.
                tabs.setAdapter(adapter);

                // INVISIBLE rather than GONE keeps the name lines' space, so the layout does not
                // shift when a field is empty.
                nickname.setVisibility(TextUtils.isEmpty(user.nickname)?INVISIBLE:VISIBLE);
                fullname.setVisibility(TextUtils.isEmpty(user.fullname)?INVISIBLE:VISIBLE);
                fullname.setText(user.fullname);

                SpannableStringBuilder nickText = new SpannableStringBuilder();
                nickText.append("@");
                nickText.append(user.nickname);

                // The follows-you bubble is added only when the profile is not the viewer's own
                // and the user's follower flag is set.
                if (!App.isSelf(user) && user.follower) {
                    nickText.append(" ");
                    nickText.append(bubble(getResources().getString(R.string.label_follows_you)));
                }

                nickname.setText(nickText);

                // Null until the first onLayout; that layout pass reruns updateUi, so the cover is
                // applied then.
                if(headerBackground != null) {
                    if(user.coverPhoto != null){
                        // Own covers are shown even when NSFW.isSafe rejects them; other users'
                        // unsafe covers fall back to resetColor.
                        if(NSFW.isSafe(user.coverPhoto) || App.isSelf(user))
                        {
                            // Phones always load the cover sized to the drawable through
                            // UserDeferredUrl. Elsewhere a cover narrower than 70% of the longer
                            // screen side only tints the background: on a 1920x1200 screen the
                            // limit is 1344 px, so a 1000-wide cover gives an average color from a
                            // small square thumbnail, while a 1600-wide one is loaded in full.
                            if( deviceInfo.isPhone )
                            {
                                headerBackground.setImageUrl(new UserDeferredUrl(user));
                            }
                            else if( Math.max(App.the().getScreenHeight(), App.the().getScreenWidth()) * 0.7f > user.coverPhoto.width)
                            {
                                // resolution is too small
                                final String url = Tools.getSquareThumbnail(333, user.coverPhoto.filename);
                                headerBackground.setAverageImageColor(url);
                            }
                            else
                            {
                                headerBackground.setImageUrl(new UserDeferredUrl(user));
                            }
                        }
                        else
                        {
                            headerBackground.resetColor();
                        }
                    }
                }

                if (TextUtils.isEmpty(user.description)) {
                    description.setVisibility(INVISIBLE);
                }
                else
                {
                    description.setVisibility(VISIBLE);
                    // linkify builds fresh clickable spans bound to the current user on every
                    // update.
                    description.setText(linkify(user.description));
                }

                // The avatar is requested at the big profile dimension, resized to it and cut to a
                // circle by the shared transform; the default-user drawable shows on error.
                Picasso.with(getContext())
                        .load(user.thumbUrl(getResources().getDimensionPixelSize(R.dimen.user_profile_image_big)))
                        .tag(App.PICASSO_TAG)
                        .resizeDimen(R.dimen.user_profile_image_big,R.dimen.user_profile_image_big)
                        .placeholder(new CirclePlaceholder().setAlpha(user.thumbUrl))
                        .error(R.drawable.signup_defaultuser)
                        .transform(circleTransform)
                        .into(profilePic);

                // The same button edits one's own profile or toggles following, with its selected
                // state marking an existing follow; the invisible twin, when present, always gets
                // the same text.
                if (App.isSelf(user)) {
                    follow.setSelected(false);
                    follow.setText(R.string.action_edit_profile);
                    if(followButtonInvisible!=null)
                        followButtonInvisible.setText(R.string.action_edit_profile);
                } else {
                    if(user.following){
                        follow.setSelected(true);
                        follow.setText(R.string.action_following);
                        if(followButtonInvisible!=null)
                            followButtonInvisible.setText(R.string.action_following);
                    }else{
                        follow.setSelected(false);
                        follow.setText(R.string.action_follow);
                        if(followButtonInvisible!=null)
                            followButtonInvisible.setText(R.string.action_follow);
                    }
                }

                // Blocked profiles hide the follow button entirely; the twin stays INVISIBLE,
                // still taking layout space, unless blocked.
                follow.setVisibility(isUserBlocked()?View.GONE:View.VISIBLE);

                if(followButtonInvisible!=null)
                    followButtonInvisible.setVisibility(isUserBlocked()?View.GONE:INVISIBLE);

                // The market entry shows only on the viewer's own profile, with an account whose
                // settings are loaded.
                marketButton.setVisibility(App.the().hasAccount() && App.isSelf(user) && App.the().account().settings!=null?
                        VISIBLE : GONE);

                // A blocked header hides the tabs and the description page and turns off the
                // avatar's press feedback.
                if(isUserBlocked()) {
                    tabs.setVisibility(GONE);
                    page2.setVisibility(GONE);
                    profilePic.setFeedbackEnabled(false);
                }
                else {
                    tabs.setVisibility(VISIBLE);
                    page2.setVisibility(VISIBLE);
                    profilePic.setFeedbackEnabled(true);
                }

                // The indicator exists only on phones; with a single page the dots are hidden.
                if(descriptionAdapter!=null&&indicator!=null) {
                    if (descriptionAdapter.getCount() == 1)
                        indicator.setVisibility(INVISIBLE);
                    else
                        indicator.setVisibility(VISIBLE);
                }
            }
        }
    });


    /**
     * "Follows you"
     */
    private final static TextPaint tp = new TextPaint();
    static {
        // Builds the shared 12dp grey paint used for the nickname text and for the follows-you
        // bubble style; it runs once when the class loads and reads resources through App.the().
        tp.setAntiAlias(true);

        Resources r = App.the().getResources();

        final int textcolor = r.getColor(R.color.greytext);
        final float _dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics());

        tp.setTextSize(_dp);
        tp.setColor(textcolor);
        // Padding is 5% of the pixel text size, rounded: at density 2 the 12dp size is 24 px and
        // the padding is round(1.2) = 1 px.
        final int padding = Math.round(tp.getTextSize() * .05f);
        headerBubbleStyle = new BubbleStyle(r.getDrawable(R.drawable.greybubble_background),
                r.getDrawable(R.drawable.greybubble_background_pressed), (int) tp.getTextSize(), textcolor,
                textcolor, padding);
    }
    /**
     * Assigned in the static block above; having no initializer here, this declaration does not
     * reset that value.
     */
    private static BubbleStyle headerBubbleStyle;

    public UserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserHeaderView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void setTabClickListener(FixedTabStrip.OnTabClickListener tabClickListener){
        tabs.setOnTabClickListener(tabClickListener);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
        this.onPageChangeListener = listener;
    }

    /**
     * A null id throws on equals, and the same id is ignored. Switching ids drops the old
     * observable's listener, and only an attached view subscribes right away; otherwise
     * onAttachedToWindow does it. The user field is not cleared here, so the previous user stays
     * shown until onDataUpdate runs.
     */
    public void setUserId(String userId){
        if(!userId.equals(this.userId)){
            if(observableUser!=null){
                observableUser.setListener(null);
                observableUser = null;
            }

            this.userId = userId;

            if(isAttachedToWindow){
                observableUser = new ObservableUser(userId);
                observableUser.setListener(this);
            }
        }
    }

    /**
     * Recreates the observable dropped on detach, but only for a non-empty id, and resubscribes
     * this view.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;

        if(observableUser == null && !TextUtils.isEmpty(userId))
            observableUser = new ObservableUser(userId);

        if(observableUser != null)
            observableUser.setListener(this);
    }

    /**
     * Unsubscribes and discards the observable so a detached header gets no updates; clearing the
     * description also drops the spans and EntityClickListeners that linkify attached.
     */
    @Override protected void onDetachedFromWindow() {
        isAttachedToWindow = false;

        if (observableUser != null) {
            observableUser.setListener(null);
            observableUser = null;
        }

        description.setText(null);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(headerBackground==null) {
            headerBackground = new HeaderBackgroundDrawable(getContext());
            setBackgroundDrawable(headerBackground);
            updateUi.run();
        }
    }

    /** The header's taps, as UserHeaderHandler answers them. */
    public interface Listener {
        void onEditProfileTap(View v);
        void onFollowTap(View v, User user);
        void onProfilePicTap(View v, User user);
        void onBubbleClicked(View v, Linkify.Entity entity);
    }

    private Bus bus;
    private DeviceInfo deviceInfo;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        bus = BusService.get(getContext());
        tabs.setAdapter(adapter);

        deviceInfo = App.getDeviceInfo();
        Context context = getContext();
        LayoutInflater li = LayoutInflater.from(context);
        pager = (ViewPager) findViewById(R.id.pager);
        if( deviceInfo.isPhone )
        {
            indicator = findViewById(R.id.indicator);
            indicatorDrawable = new CirclePageIndicatorDrawable(
                    context, 8, 8, 2,
                    R.color.circle_page_indicator_selected_dark_background,
                    R.color.circle_page_indicator_unselected_dark_background,
                    false);
            indicator.setBackgroundDrawable(indicatorDrawable);
            page1 = li.inflate(R.layout.view_user_header_page_1, null);
            page2 = li.inflate(R.layout.view_user_header_page_2, null);
        }
        else {
            // Outside phones the page-one container is sized to its content.
            page1 = findViewById(R.id.view_user_header_page_1);
            ((LayoutParams)page1.getLayoutParams()).height = LayoutParams.WRAP_CONTENT;
            // Here page2 is the description view itself, so the page2.findViewById below returns
            // that same view, because View.findViewById matches the view's own id.
            page2 = findViewById(R.id.description);
        }

        // common page 1 elements
        follow = (Button) findViewById(R.id.follow_button);
        follow.setOnClickListener(this);
        marketButton = findViewById(R.id.profile_market);
        marketButton.setOnClickListener(this);
        profilePic = (PressStateImageView) page1.findViewById(R.id.profile_pic);
        fullname = (TextView) page1.findViewById(R.id.fullname);
        nickname = (ChipsTextView) page1.findViewById(R.id.nickname);
        nickname.setTextPaint(tp);
        nickname.setLineSpacing(1);
        nickname.setClickable(false);
        profilePic.setOnClickListener(this);
        followButtonInvisible = (Button) findViewById(R.id.follow_button_invisible);

        // common page 2 elements
        description = (TextView) page2.findViewById(R.id.description);
        description.setMovementMethod(BetterLinkMovementMethod.getInstance());
        // A highlight color of 0 is fully transparent, so tapped links show no highlight.
        description.setHighlightColor(0);

        if( deviceInfo.isPhone )
        {
            // Only phones get the pager adapter and page listener, which is why onPageSelected can
            // use indicatorDrawable without a check.
            pager.setAdapter(descriptionAdapter = new Adapter());
            pager.setOnPageChangeListener(this);
        }
        else
        {
            description.setMaxWidth(Tools.dp2px(500));
            // Except on a 7-inch device in portrait, the description is centered at the top and
            // its page gets width 0 and full parent height.
            if(!deviceInfo.isPortrait || !deviceInfo.is7inch) {
                description.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)page2.getLayoutParams();
                lp.width = 0;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Subscribe
    public void onRefreshEvent(OnRefreshEvent event) {
        if(observableUser!=null)
            observableUser.refresh();
    }

    @Override
    public void onViewVisibilityChanged(View view, Point viewPosition, PointF viewPositionPercent) {
        int offset = getHeight() - viewPosition.y;
        content.setTranslationY(offset*0.8f);

        if(headerBackground!=null)
            headerBackground.setLevel(offset);
    }

    // pager callback
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(onPageChangeListener!=null)
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // indicatorDrawable is set only on phones, the only case in which this listener is
        // registered.
        indicatorDrawable.onPageSelected(position);

        if(onPageChangeListener!=null)
            onPageChangeListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(onPageChangeListener!=null)
            onPageChangeListener.onPageScrollStateChanged(state);
    }
    // end pager callback

    private boolean isUserBlocked() {
        // Forced blocking wins; otherwise a loaded user counts as blocked when its blocked or
        // restricted flag is set, and no user means not blocked.
        return forceBlocked || (user != null && (user.blocked || user.restricted));
    }

    public void setForceBlocked(boolean value) {
        // Reruns updateUi so the change shows at once; it has no visible effect until a user is
        // loaded.
        forceBlocked = value;
        updateUi.run();
    }

    /** setForceBlocked(true), for chaining. */
    public UserHeaderView forceBlocked() {
        setForceBlocked(true);
        return this;
    }

    /** setUserId, for chaining. */
    public UserHeaderView setDataId(String userId) {
        setUserId(userId);
        return this;
    }

    /** Under a transparent action bar the content starts below the bar. */
    public UserHeaderView setTransparentActionBar() {
        setPadding(getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.toolbar_size), getPaddingRight(), getPaddingBottom());
        return this;
    }

    /**
     * Defers the cover URL until the background drawable knows its size; updateUi creates one only
     * after checking that coverPhoto is non-null, which url relies on.
     */
    public static final class UserDeferredUrl implements HeaderBackgroundDrawable.DeferredUrl {
        User user;

        public UserDeferredUrl(User user) {
            this.user = user;
        }

        @Override
        public String url(int width, int height) {
            return Tools.getThumbnailPathByDimensions(width, height, user.coverPhoto);
        }
    }

    /**
     * Posts an OnTap.UserHeader with code 6 carrying the tapped entity; the user is captured when
     * linkify runs, and a null user makes taps do nothing.
     */
    private static class EntityClickListener implements View.OnClickListener {

        private Linkify.Entity entity;
        private final User user;

        EntityClickListener(Linkify.Entity entity, User user) {
            this.entity = entity;
            this.user = user;
        }

        @Override
        public void onClick(View view) {
            if (user != null) {
                final Context context = view.getContext();
                Bus bus = BusService.get(context);
                bus.post(new OnTap.UserHeader(user, view, 6).entity(entity));
            }
        }
    }

    /**
     * Builds a spannable copy of text with clickable spans over the entity ranges from
     * Linkify.computeEntities; each span gets its own listener bound to the current user, plus
     * white and grey colors.
     */
    public SpannableStringBuilder linkify(String text){
        Linkify.Entities entities;

        entities = Linkify.computeEntities(text);

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        for (Linkify.Entity entity : entities) {
            BetterClickableSpan betterClickableSpan;
            View.OnClickListener onClickListener;
            // only entity types 0 and 2 become clickable links
            switch (entity.type) {
                case 0:
                case 2: {
                    onClickListener = new EntityClickListener(entity, user);
                    betterClickableSpan = new BetterClickableSpan(
                            onClickListener,
                            getResources().getColor(R.color.white),
                            getResources().getColor(R.color.greytext)
                    );
                    ssb.setSpan(betterClickableSpan, entity.start, entity.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
                default:
                    //NOP
            }
        }
        return ssb;
    }

    /**
     * Wraps the whole text in one chip using the shared headerBubbleStyle, passing the screen
     * width to bubblify.
     */
    private static Spannable bubble(String text) {
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        Utils.bubblify(span, text, 0, text.length(), App.the().getScreenWidth(), headerBubbleStyle, null, null);
        return span;
    }

    @Override
    public void onClick(View v) {
        final User user = UserStorage.getInstance().get(userId);
        if (user != null && bus != null) {
            switch (v.getId()) {
                case R.id.follow_button:
                    if (App.isSelf(userId))
                        bus.post(new OnTap.UserHeader(user, v, 1));
                    else
                        bus.post(new OnTap.UserHeader(user, v, 2).targetValue(!user.following));
                    break;

                case R.id.profile_pic:
                    if (App.isSelf(userId))
                        bus.post(new OnTap.UserHeader(user, v, 3));
                    else
                        bus.post(new OnTap.UserHeader(user, v, 4));
                    break;

                case R.id.profile_market:
                    bus.post(new OnTap.UserHeader(user, v, 5));
                    break;
            }
        }
    }

    /**
     * Phone pager over the prebuilt page1 and page2 views; any position other than 0 maps to
     * page2.
     */
    private class Adapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if(position == 0)
                view = page1;
            else
                view = page2;
            // Pages are reused views, so destroyItem must remove them before they can be added
            // again.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            container.removeView(view);
        }

        @Override
        public int getCount() {
            // The description page is offered only with an account and a loaded, unblocked user
            // whose description is non-empty; otherwise only the avatar page shows.
            return App.the().hasAccount() && user!=null && !TextUtils.isEmpty(user.description) && !isUserBlocked() ?
                    2 : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    /**
     * Set only through onDataUpdate; null until the first update, and until then updateUi does
     * nothing and the tab titles are empty.
     */
    private User user;

    @Override
    public void onDataUpdate(User data) {
        this.user = data;
        updateUi.run();
    }
}
