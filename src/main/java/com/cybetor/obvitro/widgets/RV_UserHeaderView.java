/*
 * Shows a user's profile header, fed by an ObservableUser for the current userId while the view is
 * attached to a window. Each data update stores the User and runs updateUi, which fills the
 * nickname, full name, description, avatar, cover background, follow button and tab counts. On
 * phones the two header pages are inflated into a two-page ViewPager with a dot indicator.
 * Otherwise both pages are found directly in the layout. Taps on the follow button, avatar, market
 * button and description links post OnTap.UserHeader events with codes 1 to 6 on the bus, and
 * parallax callbacks shift the content and the background level. onFinishInflate must run first,
 * because it fills the view fields that updateUi and onDetachedFromWindow dereference.
 */
package com.cybetor.obvitro.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import butterknife.ButterKnife;
import butterknife.BindView;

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
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.FormatUtils;
import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.UiRunnable;
import com.obvitro.chips.BubbleStyle;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.chips.Linkify;
import com.obvitro.chips.Utils;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.recyclerviewtools.ParallaxDetector;
import com.obvitro.sdk.User;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

public class RV_UserHeaderView extends LinearLayout implements AbstractObservableData.ObservableDataListener<User>, ParallaxDetector.Listener, View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * One circle transform shared by every instance, applied to the avatar in updateUi.
	 */
	private static CircleTransform circleTransform = CircleTransform.get();
	/**
	 * Static text paint shared by all headers, built once in the static block from App resources:
	 * anti-aliased, 12dp text converted to pixels, grey colour.
	 */
	private static final TextPaint tp;
	/**
	 * Chip style for the "follows you" bubble, derived from the paint so chip text tracks the
	 * nickname text size.
	 */
	private static BubbleStyle headerBubbleStyle;
	static {
		tp = new TextPaint();

        tp.setAntiAlias(true);
        Resources r = App.the().getResources();
        int textcolor = r.getColor(R.color.greytext);
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics());
        tp.setTextSize(textSizePx);
        tp.setColor(textcolor);
        // Chip padding is 5% of the text size and chip text is 95% of it; for example at density 2
        // the size is 24px, padding round(1.2) = 1px and chip text (int)22.8 = 22px.
        int padding = Math.round(tp.getTextSize() * 0.05f);
        headerBubbleStyle = new BubbleStyle(
                r.getDrawable(R.drawable.greybubble_background),
                r.getDrawable(R.drawable.greybubble_background_pressed),
                (int)(tp.getTextSize() * 0.95),
                textcolor,
                textcolor,
                padding
        );
	}

	/**
	 * Last User delivered by onDataUpdate; null until the first update, and updateUi does nothing
	 * while it is null.
	 */
	private User user;
    @BindView(R.id.tabs)
	public FixedTabStrip tabs;

    /**
     * Tracks attachment so setUserId only creates an ObservableUser while attached; otherwise
     * creation is left to onAttachedToWindow.
     */
    private boolean isAttachedToWindow = false;

	// attributes
	@BindView(R.id.user_header_content)
    LinearLayout content;
	/**
	 * Id of the profile shown; onClick also reads it to look up the user in UserStorage.
	 */
	private String userId;

	// logic
	ObservableUser observableUser;
	private HeaderBackgroundDrawable headerBackground;
	private Bus bus;
	private ChipsTextView nickname;
	private TextView fullname;
	private PressStateImageView profilePic;
	private Button follow, followButtonInvisible;
	private TextView description;
	private View marketButton;

	// pager
	private ViewPager pager;
	/**
	 * Created only on phones, so it stays null on other devices and every use checks it first.
	 */
	Adapter descriptionAdapter;
	private View indicator;
	private CirclePageIndicatorDrawable indicatorDrawable;
	/**
	 * Outside listener that receives every pager callback forwarded by this view.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private View page1, page2;
    /**
     * Lets the caller hide the follow button, tabs and description even when the loaded user is
     * not blocked or restricted.
     */
    private boolean forceBlocked = false;
    private DeviceInfo deviceInfo;

    public RV_UserHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RV_UserHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public RV_UserHeaderView(Context context, AttributeSet attrs,
							 int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


    /**
     * Needs tabs to be bound, so it may only be called after inflation.
     */
    public void setTabClickListener(FixedTabStrip.OnTabClickListener listener){tabs.setOnTabClickListener(listener);}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}

	/**
	 * userId must be non-null because equals is called on it. Setting the same id again is
	 * ignored; a new id detaches the old observable before replacing it, so stale updates can't
	 * reach this view.
	 */
	public void setUserId(String userId) {
		if (!userId.equals(this.userId)) {
            if (this.observableUser != null) {
                this.observableUser.setListener(null);
				this.observableUser = null;
            }
			this.userId = userId;
            if (isAttachedToWindow) {
                observableUser = new ObservableUser(userId);
                observableUser.setListener(this);
            }
		}
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        // Re-creates the observable dropped on detach. With an empty or null id it stays null and
        // no listener is set.
        if (observableUser == null && !TextUtils.isEmpty(userId))
            observableUser = new ObservableUser(userId);
        if(observableUser != null) // this should never be null but just in case
            observableUser.setListener(this);
    }

	@Override
	protected void onDetachedFromWindow() {
        isAttachedToWindow = false;
        if (observableUser != null) {
			observableUser.setListener(null);
		    observableUser = null;
        }
		// Clearing the text drops the clickable spans, which hold User objects and listeners.
		description.setText(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The background drawable is created on the first layout only. updateUi is then run again
		// because earlier runs skipped the cover image while headerBackground was null.
		if (headerBackground == null) {
			headerBackground = new HeaderBackgroundDrawable(getContext());
			setBackgroundDrawable(headerBackground);

			updateUi.run();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

        // Binding fills tabs and content, so it must come before tabs.setAdapter.
        ButterKnife.bind(this);
        // Bus used by onClick; while it is null, taps post nothing.
        bus = BusService.get(getContext());

        tabs.setAdapter(adapter);

        deviceInfo = new DeviceInfo(getResources());

        Context context = getContext();
        LayoutInflater li = LayoutInflater.from(context);

        deviceInfo = new DeviceInfo(context.getResources());

        pager = (ViewPager) findViewById(R.id.pager);
        // On phones the two pages are separate inflated views that the pager adds. On larger
        // screens they are already part of this layout.
        if(deviceInfo.isPhone()) {
            indicator = findViewById(R.id.indicator);
            indicatorDrawable = new CirclePageIndicatorDrawable(context, 8, 8, 2,
                    R.color.circle_page_indicator_selected_dark_background,
                    R.color.circle_page_indicator_unselected_dark_background,
                    false);
            indicator.setBackgroundDrawable(indicatorDrawable);
            page1 = li.inflate(R.layout.view_user_header_page_1, null);
            page2 = li.inflate(R.layout.view_user_header_page_2, null);
        } else {
            page1 = findViewById(R.id.view_user_header_page_1);
            ((LinearLayout.LayoutParams) page1.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
            page2 = findViewById(R.id.description);
        }

        follow = (Button) findViewById(R.id.follow_button);
        follow.setOnClickListener(this);

        marketButton = findViewById(R.id.profile_market);
        marketButton.setOnClickListener(this);

        // page 1 views
        profilePic = (PressStateImageView) page1.findViewById(R.id.profile_pic);
        fullname = (TextView) page1.findViewById(R.id.fullname);
        nickname = (ChipsTextView) page1.findViewById(R.id.nickname);
        nickname.setTextPaint(tp);
        nickname.setLineSpacing(1);

        profilePic.setOnClickListener(this);

        // page 2 views

        followButtonInvisible = (Button) findViewById(R.id.follow_button_invisible);
        description = (TextView) page2.findViewById(R.id.description);
        description.setMovementMethod(BetterLinkMovementMethod.getInstance());
        // A zero (transparent) highlight colour means pressing a link paints no background.
        description.setHighlightColor(0);

        if(deviceInfo.isPhone()) {
            // pager
            pager.setAdapter(descriptionAdapter = new Adapter());
            pager.setOnPageChangeListener(this);
        } else {
            description.setMaxWidth(Tools.dp2px(500));

            // Except for 7-inch devices in portrait, the description is centred at the top, and
            // page2 gets zero width with full parent height.
            if(!(deviceInfo.isPortrait() && deviceInfo.isIs7inch())) {
                description.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) page2.getLayoutParams();
                lp.width = 0;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }


	@Subscribe
	public void onRefreshEvent(OnRefreshEvent event) {
		// Reloads the current user's data; the result arrives through onDataUpdate.
		if (observableUser != null)
			observableUser.refresh();
	}

	@Override
	public void onViewVisibilityChanged(View view, Point pixels, PointF percent) {
		// Offset is the part of the header scrolled out of view. For example, height 600 with 450
		// px visible gives offset 150: content moves 120 px, and the background level becomes 150.
		int offset = getHeight() - pixels.y;
		content.setTranslationY(0.8f * offset);
		if (headerBackground != null)
			headerBackground.setLevel(offset);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// indicatorDrawable exists only on phones, which are also the only devices where this view
		// is registered as the pager's listener.
		indicatorDrawable.onPageSelected(position);

		if (onPageChangeListener != null) {
			onPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrollStateChanged(state);
		}
	}

    private boolean isUserBlocked(){
        // True when forced, or when the loaded user is blocked or restricted; false while no user
        // is loaded unless forced.
        return forceBlocked || (user != null && (user.blocked || user.restricted)); // blocked by the user, or restricted
    }

    /**
     * Re-runs updateUi so the visibility of the follow button, tabs and description follows the
     * new flag at once.
     */
    public void setForceBlocked(boolean value){
        forceBlocked = value;
        updateUi.run();
    }

    /**
     * Makes entities of type 0 and 2 clickable, shown white and drawn grey when deselected; any
     * other entity type stays plain text. Each listener captures the user held at call time.
     */
    public SpannableStringBuilder linkify(String string) {
        Linkify.Entities entities = Linkify.computeEntities(string);

        SpannableStringBuilder ssb = new SpannableStringBuilder(string);

        // highlight links
        for(Linkify.Entity entity : entities) {
            switch(entity.type) {
            case 0:
            case 2:
                EntityClickListener listener = new EntityClickListener(entity, user);

                ssb.setSpan(new BetterClickableSpan(listener,
                                getResources().getColor(R.color.white),
                                getResources().getColor(R.color.greytext)), //deselected color
                        entity.start, entity.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
        }

        return ssb;
    }

    /**
     * Turns the whole text into one chip using the shared header style, with the screen width as
     * the wrap limit.
     */
    private static Spannable bubble(String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        Utils.bubblify(ssb, text, 0, text.length(),
                App.the().getScreenWidth(), headerBubbleStyle, null, null);

        return ssb;
    }

    /**
     * Three fixed stat tabs. Each title is a formatted count, a newline, then a label; all three
     * are empty until a user is loaded.
     */
    private FixedTabStrip.TabStripAdapter adapter = new FixedTabStrip.TabStripAdapter() {
        @Override public CharSequence getPageTitle(int position) {
            if(user == null) return "";
            switch(position) {
            case 0:
                return FormatUtils.formatLongNumber(user.totalPhotos) + "\n" + getContext().getString(R.string.label_photos);
            case 1:
                return FormatUtils.formatLongNumber(user.totalFollowers) + "\n" + getContext().getString(R.string.label_followers);
            case 2:
                return FormatUtils.formatLongNumber(user.totalFriends) + "\n" + getContext().getString(R.string.label_friends);
            }
            return "";
        }
        @Override public int getCount() { return 3; }
        @Override public boolean iconsOnly() { return false; }
        @Override public int getIconResId(int position) { return 0; }
    };

	/**
	 * Central refresh that rebuilds every header view from user. It runs from onLayout,
	 * setForceBlocked and onDataUpdate.
	 */
	private Runnable updateUi = new UiRunnable(new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {

			if (user == null)
				return;

			// Makes the pager ask getCount again, so it switches between one and two pages as the
			// description or blocked state changes.
			if (descriptionAdapter != null) {
				descriptionAdapter.notifyDataSetChanged();
			}

            // Setting the adapter again makes the tab strip rebuild its titles with the new
            // counts.
            tabs.setAdapter(adapter);

            // INVISIBLE rather than GONE keeps the space for an empty name, so the layout doesn't
            // jump.
            nickname.setVisibility(TextUtils.isEmpty(user.nickname) ? View.INVISIBLE : View.VISIBLE);
            fullname.setVisibility(TextUtils.isEmpty(user.fullname) ? View.INVISIBLE : View.VISIBLE);

            fullname.setText(user.fullname);

            // append "follows you" chip
            SpannableStringBuilder nickText = new SpannableStringBuilder();
            nickText.append("@");
            nickText.append(user.nickname);

            // The "follows you" chip is added only when another user follows the viewer, never on
            // the viewer's own profile.
            if (!App.isSelf(user) && user.follower) {
                nickText.append(" ");
                nickText.append(bubble(getResources().getString(R.string.label_follows_you)));
            }

            nickname.setText(nickText);

			// Skipped before the first layout; onLayout runs updateUi again once the drawable
			// exists.
			if (headerBackground != null && user.coverPhoto != null) {
                // Someone else's cover that NSFW.isSafe rejects is replaced by resetColor; the
                // viewer's own cover is always shown.
                if (NSFW.isSafe(user.coverPhoto) || App.isSelf(user)) {
                    //get image from server with correct ratio
                    if(deviceInfo.isPhone()) {
                        headerBackground.setImageUrl(new UserDeferredUrl(user));
                    } else {
                        // on big screens use the average color when the cover photo is too small
                        if(0.7f * Math.max(App.the().getScreenHeight(), App.the().getScreenWidth())
                                > user.coverPhoto.width) {
                            String url = Tools.getSquareThumbnail(333, user.coverPhoto.filename);
                            headerBackground.setAverageImageColor(url);
                        } else {
                            headerBackground.setImageUrl(new UserDeferredUrl(user));
                        }
                    }
                } else {
                    headerBackground.resetColor();
                }
            }

            if (TextUtils.isEmpty(user.description)) {
                description.setVisibility(View.INVISIBLE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(linkify(user.description));
            }

			// Loads the avatar at the big profile size, cropped to a circle. The placeholder's
			// alpha depends on the thumb URL, and the default user image is shown on error.
			Picasso.with(getContext())
					.load(user.thumbUrl(getResources().getDimensionPixelSize(R.dimen.user_profile_image_big)))
					.tag(App.PICASSO_TAG)
					.resizeDimen(R.dimen.user_profile_image_big,
							R.dimen.user_profile_image_big)
					.placeholder(
							new CirclePlaceholder().setAlpha(user.thumbUrl))
					.error(R.drawable.signup_defaultuser)
					.transform(circleTransform).into(profilePic);

			// Three states: own profile shows edit; a followed user shows "following" with the
			// button selected; anyone else shows follow. The hidden twin button copies the same
			// text.
			if (App.isSelf(user)) {
				follow.setSelected(false);
				follow.setText(R.string.action_edit_profile);
				if(followButtonInvisible != null) {
                    followButtonInvisible.setText(R.string.action_edit_profile);
                }
			} else if (user.following) {
				follow.setSelected(true);
				follow.setText(R.string.action_following);
                if(followButtonInvisible != null) {
                    followButtonInvisible.setText(R.string.action_following);
                }
			} else {
				follow.setSelected(false);
				follow.setText(R.string.action_follow);
                if(followButtonInvisible != null) {
                    followButtonInvisible.setText(R.string.action_follow);
                }
			}

            // hidden when blocked or restricted
            follow.setVisibility(isUserBlocked() ? View.GONE : View.VISIBLE);

            // The twin stays INVISIBLE, so it takes up layout space without being seen; it is GONE
            // when the user is blocked, like the real button.
            if(followButtonInvisible != null)
                followButtonInvisible.setVisibility(isUserBlocked() ? View.GONE : View.INVISIBLE);

            // Market button only on the viewer's own profile, and only while an account with
            // non-null settings exists.
            marketButton.setVisibility(App.the().hasAccount() && App.isSelf(user) && App.the().account().settings != null ? View.VISIBLE : View.GONE);

            // hide tabs and description for blocked users
            if(isUserBlocked()) {
                tabs.setVisibility(View.GONE);
                page2.setVisibility(View.GONE);
                profilePic.setFeedbackEnabled(false);
            } else {
                tabs.setVisibility(View.VISIBLE);
                page2.setVisibility(View.VISIBLE);
                profilePic.setFeedbackEnabled(true);
            }

            // Indicator shown only on phones when the pager has two pages.
            if(descriptionAdapter != null && indicator != null) {
                if(descriptionAdapter.getCount() == 1) {
                    indicator.setVisibility(View.INVISIBLE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }

        }
    });


    /**
     * Defers building the cover URL until the background drawable knows its size, so the server
     * thumbnail matches those dimensions.
     */
    public static final class UserDeferredUrl implements HeaderBackgroundDrawable.DeferredUrl {
		User user;
		public UserDeferredUrl(User user){
			this.user = user;
		}
		
		@Override
		public String url(int width, int height) {
			return Tools.getThumbnailPathByDimensions(width, height, user.coverPhoto);
		}
		
	}

	/**
	 * Reads the user from UserStorage by userId, not from the user field, and posts nothing when
	 * it isn't stored or bus is null. Codes: 1 edit own profile, 2 follow toggle, 3 own avatar, 4
	 * another user's avatar, 5 market.
	 */
	@Override
	public void onClick(View v) {
        boolean value = true;

        User user = UserStorage.getInstance().get(this.userId);
        if(user != null && bus != null){
            switch (v.getId()) {
                 case R.id.follow_button:
                        if (App.isSelf(userId)) {
                            // edit profile
                            bus.post(new OnTap.UserHeader(user, v, 1));
                        } else {
                            // follow / unfollow
                            bus.post(new OnTap.UserHeader(user, v, 2).targetValue(user.following ? false : value));
                        }
                     break;

                 case R.id.profile_pic:
                    if (App.isSelf(userId)) {
                        bus.post(new OnTap.UserHeader(user, v, 3));
                    } else {
                        bus.post(new OnTap.UserHeader(user, v, 4));
                    }
                     break;

                case R.id.profile_market:
                    bus.post(new OnTap.UserHeader(user, v, 5));
                    break;
            }

        }
	}

    @Override
    public void onDataUpdate(User data) {
        // The user is replaced before updateUi runs, because every view it fills reads from this
        // field.
        this.user = data;
        updateUi.run();
    }


	/**
	 * Two-page pager over the prebuilt page views: position 0 is page1 and any other position is
	 * page2.
	 */
	private class Adapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view;

			if (position == 0) {
				view = page1;
			} else {
				view = page2;
			}

			// Adds the existing view instance; no new view is inflated per call.
			container.addView(view, 0);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public int getCount() {
            // Two pages only when an account exists, a user is loaded with a non-empty
            // description, and the user is not blocked; one page otherwise.
            return App.the().hasAccount() && user != null && !TextUtils.isEmpty(user.description) && !isUserBlocked() ? 2 : 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The instantiated object is the page view itself, so a plain equality check matches
			// them.
			return view.equals(object);
		}
	}

    /**
     * Handles taps on description links by posting code 6 with the tapped entity; the bus is
     * looked up from the clicked view's context.
     */
    private static class EntityClickListener implements OnClickListener {

        private Linkify.Entity entity;
        private final User user;

        EntityClickListener(Linkify.Entity entity, User user) {
            this.entity = entity;
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // A null user posts nothing, which happens when linkify ran before any user was
            // loaded.
            if(user != null){
                Bus bus = BusService.get(v.getContext());
                bus.post(new OnTap.UserHeader(user, v, 6).entity(entity));
            }
        }
    }
}
