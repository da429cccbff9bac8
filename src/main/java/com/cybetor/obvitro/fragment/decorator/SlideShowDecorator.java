/*
 * Runs the chrome around a full-screen photo slideshow: a toolbar header, a footer with like,
 * comment and edit buttons, a likers line and a caption, plus a tinted overlay. It supplies the
 * pager adapter and rebinds header and footer whenever the selected page or the data changes. User
 * taps become tap events with numeric codes posted on the event bus. A three-value state (normal,
 * expanded caption, hidden chrome) changes only through setState, which animates toolbar, footer
 * and the overlay's AnimatedBackground together. onCreate registers on the bus, onViewCreated
 * binds views and links the content decorator, and onDestroyView and onDestroy release them again.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.PhotosPagerAdapter;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.callback.BetterClickableSpan;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.drawables.DrawableWrapper;
import com.cybetor.obvitro.drawables.SlidingDrawable;
import com.cybetor.obvitro.fragment.ViewPagerFragment;
import com.cybetor.obvitro.navi.DeviceNavigation;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.FormatUtils;
import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.utils.PagerTabController;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.UiRunnable;
import com.cybetor.obvitro.widgets.PhotoCaptionChips;
import com.cybetor.obvitro.widgets.PressStateFixedPositionImageView;
import com.cybetor.obvitro.widgets.PressStateImageView;
import com.cybetor.obvitro.widgets.SlideshowView;
import com.obvitro.chips.BubbleSpan;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.chips.LayoutBuild;
import com.obvitro.chips.Linkify;
import com.obvitro.chips.Utils;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.holders.CardPhoto;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.ui.util.WindowFlags;
import com.obvitro.ui.view.AnimationRunner;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SlideShowDecorator extends Decorator implements
Decorator.MenuDecorator,
Decorator.PagerInstigator,
DeviceNavigation,
PagerTabController.Listener,
SlideshowView.Listener,
ChipsTextView.OnBubbleClickedListener
{
    /**
     * Delivers one item list to each registered subscription listener. Iterating the copy-on-write
     * list means listeners added or removed during delivery cannot break the loop. The try wraps
     * the whole loop, so an exception from one listener silently ends delivery to the ones after
     * it.
     */
    private static class NotifyDataSetChangedRunnable implements Runnable {
        CopyOnWriteArrayList<GenericPotatoAdapter.SubscriptionListener> listeners;
        List list;

        public NotifyDataSetChangedRunnable(CopyOnWriteArrayList<GenericPotatoAdapter.SubscriptionListener> listeners, List list) {
            this.listeners = listeners;
            this.list = list;
        }

        @Override
        public void run() {
            try {
                for (GenericPotatoAdapter.SubscriptionListener listener : listeners) {
                    listener.onListUpdated(list);
                }
            }
            catch (Exception e) {
            }
        }
    }

    private static final String DEBOUNCE_TRANSITION = "SlideshowDecorator.transition";
    /**
     * The photo id is appended to this prefix, so each photo gets its own like debounce key,
     * shared by bindData, onClick and onDoubleTap.
     */
    private static final String PHOTO_LIKE_DEBOUNCE = "SlideShowDecorator.photoLikeDebounce.";
    private static final int LAYOUT_ID = R.layout.photo_slideshow;
    private static final int BACKGROUND_COLOR = R.color.colorDisabledCardOverlay;
    /**
     * Shared by every chrome transition and by AnimatedBackground, so the overlay height and the
     * toolbar and footer moves finish together.
     */
    private static final int ANIMATION_DURATION = 222;
    private static final Interpolator INTERPOLATOR = new AccelerateInterpolator();

    /**
     * AnimatedBackground reuses these values through its own setState, so both switches must
     * handle the same three constants.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_EXPANDED = 2;
    private static final int STATE_HIDDEN = 3;

    public @BindView(R.id.slideshow_open_edit_button) ImageButton openEditButton;
    public @BindView(R.id.slideshow_like_button) ImageButton likeButton;
    public @BindView(R.id.slideshow_comment_button) ImageButton commentButton;

    @BindView(R.id.subtitle)                 TextView subtitle;
    @BindView(R.id.title)                    TextView title;
    @BindView(R.id.avatar)                   PressStateImageView avatar;
    @BindView(R.id.slideshow_footer)         public View footer;
    @BindView(R.id.slideshow_caption_cropped)public ChipsTextView caption_cropped;
    @BindView(R.id.slideshow_caption_full)   public ChipsTextView caption_full;
    @BindView(R.id.slideshow_likers_commenters) public TextView likersCommenters;
    @BindView(R.id.overlay)                  public View overlay;
    @BindView(R.id.toolbar)                  public Toolbar toolbar;
    private Unbinder unbinder;

    private ImageButton actionBarMenuButton;
    private ViewPagerFragment fragment;
    private SlideShowContentDecorator contentDecorator;
    private AnimatedBackground overlayBackground;
    private CirclePlaceholder circlePlaceholder;
    private SlidingDrawable likeImageDrawable;

    private Window window = null;
    private final SpannableStringBuilder likersCommenterText = new SpannableStringBuilder();
    private int state = STATE_NORMAL;
    /**
     * -1 marks "not measured". diff = croppedTop - fullTop is how far the footer rises when the
     * full caption replaces the cropped one. For example, croppedTop 1500 and fullTop 1200 give
     * diff 300.
     */
    private int croppedTop = -1;
    private int fullTop = -1;
    private int diff = -1;
    /**
     * Holds the decorator weakly so a running animation does not keep it alive. Bound views are
     * null after unbind, which is why failures are swallowed.
     */
    private static class OnStateHide extends AnimatorListenerAdapter {
        final WeakReference<SlideShowDecorator> weakDeco;

        private OnStateHide(SlideShowDecorator deco) {
            weakDeco = new WeakReference<>(deco);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            SlideShowDecorator deco = weakDeco.get();
            if(deco!=null) {
                try {
                    // After the hide animation ends, the captions are reset to the cropped form,
                    // so a later return to normal shows it collapsed. Toolbar and footer go
                    // INVISIBLE, so they stop receiving touches while keeping their layout space.
                    deco.caption_cropped.setVisibility(View.VISIBLE);
                    deco.caption_full.setVisibility(View.GONE);
                    deco.toolbar.setVisibility(View.INVISIBLE);
                    deco.footer.setVisibility(View.INVISIBLE);
                }
                catch (Exception e) { /*ignore*/ }
            }
        }
    }
    /**
     * Runs on the first pre-draw after the full caption is shown, when the footer already has its
     * new laid-out top. It measures diff, removes itself so it runs only once, and shifts the
     * footer back down by diff so it still appears at its old place. It then animates the
     * translation to 0, which makes the footer slide up. If the decorator has been collected, it
     * lets drawing go on.
     */
    private static class OnStateExpand implements ViewTreeObserver.OnPreDrawListener {
        private final WeakReference<SlideShowDecorator> weakDeco;

        private OnStateExpand(SlideShowDecorator deco) {
            weakDeco = new WeakReference<>(deco);
        }
        @Override
        public boolean onPreDraw() {
            SlideShowDecorator deco = weakDeco.get();
            if(deco==null)
                return true;

            try {
                deco.fullTop = deco.footer.getTop();
                deco.diff = deco.croppedTop - deco.fullTop;
                deco.footer.getViewTreeObserver().removeOnPreDrawListener(this);
                deco.footer.setTranslationY(deco.diff);
                deco.footer.animate().translationY(0).setDuration(ANIMATION_DURATION).setInterpolator(INTERPOLATOR).setListener(null).start();
            }
            catch (Exception e) { /*ignore*/ }
            // Returning false cancels this one frame, so the footer is never drawn at its new top
            // before the translation takes effect.
            return false;
        }
    }

    /**
     * Ends the collapse. The footer has slid down by diff, then the caption swaps back to cropped
     * and the translation is cleared. The new layout puts the footer back at croppedTop, so it
     * stays where the animation left it.
     */
    private static class OnStateNormalFromExpanded extends AnimatorListenerAdapter {
        final WeakReference<SlideShowDecorator> weakDeco;

        private OnStateNormalFromExpanded(SlideShowDecorator deco) {
            weakDeco = new WeakReference<>(deco);
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            SlideShowDecorator deco = weakDeco.get();
            if(deco!=null) {
                try {
                    deco.caption_cropped.setVisibility(View.VISIBLE);
                    deco.caption_full.setVisibility(View.GONE);
                    deco.footer.setTranslationY(0);
                }
                catch (Exception e) { /*ignore*/ }
            }
        }
    }

    /**
     * A request for the current state does nothing. Otherwise, when Debounce.d returns true for
     * the shared transition key with a 444 ms window (twice ANIMATION_DURATION), the request is
     * dropped and state is left as it was.
     */
    private void setState(int newState) {
        if (state != newState) {
            if (Debounce.d(DEBOUNCE_TRANSITION, 444))
                return;

            switch (newState) {
                case STATE_NORMAL: {
                    overlay.setClickable(false);
                    WindowFlags.showHideStatusBar(window, true);
                    // OnStateHide made the views INVISIBLE, so they are shown first. Their alpha
                    // and translation then animate back from the hidden values to 1 and 0.
                    if (state == STATE_HIDDEN) {
                        toolbar.setVisibility(View.VISIBLE);
                        footer.setVisibility(View.VISIBLE);

                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(
                            ObjectAnimator.ofFloat(toolbar, "alpha", 1),
                            ObjectAnimator.ofFloat(toolbar, "translationY", 0),
                            ObjectAnimator.ofFloat(footer, "alpha", 1),
                            ObjectAnimator.ofFloat(footer, "translationY", 0)
                        );
                        set.setDuration(ANIMATION_DURATION);
                        set.setInterpolator(INTERPOLATOR);
                        set.start();
                    }
                    else if (state == STATE_EXPANDED) {
                        // The footer moves down by the diff measured when expanding.
                        // OnStateNormalFromExpanded swaps the captions only after the move ends.
                        footer.animate().translationY(diff).setDuration(ANIMATION_DURATION).setInterpolator(INTERPOLATOR)
                                .setListener(new OnStateNormalFromExpanded(SlideShowDecorator.this)).start();
                    } 
                    break;
                }
                case STATE_EXPANDED: {
                    try {
                        // Expansion goes ahead only when the cropped layout reports extra height.
                        // At zero or below, or if reading it throws, the method returns before
                        // state or the overlay change, so the state stays as it was. A null layout
                        // does not block expansion.
                        LayoutBuild lb = caption_cropped.getLayoutBuild();
                        if(lb!=null) {
                            if(lb.expansionHeight()<=0)
                                return;
                        }
                    }
                    catch (Exception e) { return; }

                    overlay.setClickable(true);
                    WindowFlags.showHideStatusBar(window, true);
                    // The footer's top is recorded while the cropped caption is still laid out.
                    // OnStateExpand compares it with the top after the caption swap.
                    croppedTop = footer.getTop();

                    caption_cropped.setVisibility(View.GONE);
                    caption_full.setVisibility(View.VISIBLE);

                    // The rest of the expansion waits for layout, because fullTop is only known
                    // once the full caption has been measured.
                    footer.getViewTreeObserver().addOnPreDrawListener(new OnStateExpand(this));
                    break;
                }
                case STATE_HIDDEN: {
                    overlay.setClickable(false);
                    WindowFlags.showHideStatusBar(window, false);

                    AnimatorSet set = new AnimatorSet();
                    // Hiding fades both bars while the toolbar moves up by its own height and the
                    // footer moves down by its own height, which puts each just off its edge.
                    set.playTogether(
                        ObjectAnimator.ofFloat(toolbar, "alpha", 0),
                        ObjectAnimator.ofFloat(toolbar, "translationY", -toolbar.getHeight()),
                        ObjectAnimator.ofFloat(footer, "alpha", 0),
                        ObjectAnimator.ofFloat(footer, "translationY", footer.getHeight())
                    );
                    set.setDuration(ANIMATION_DURATION);
                    set.setInterpolator(INTERPOLATOR);
                    set.addListener(new OnStateHide(this));
                    set.start();
                    break;
                }
            }

            // The overlay background animates toward the matching height. state is assigned last
            // because the branches above read the old state to pick their animation.
            overlayBackground.setState(newState);
            state = newState;
        }
    }

    @Override
    public void onCreateOptionsMenu(Fragment fragment, Toolbar toolbar) {
        // The menu item's action view serves as a custom "more" button. It starts INVISIBLE, and
        // bindData and onPhotoRevealed decide later whether it shows.
        toolbar.inflateMenu(R.menu.menu_slideshow);
        MenuItem mi = toolbar.getMenu().findItem(R.id.menu_item_slideShow_button);
        MenuItemCompat.expandActionView(mi);

        actionBarMenuButton = (ImageButton) MenuItemCompat.getActionView(mi);
        actionBarMenuButton.setBackgroundResource(R.drawable.xml_pressed_state);
        actionBarMenuButton.setImageResource(R.drawable.actionbar_dots);
        actionBarMenuButton.setOnClickListener(menuMoreOnClickListener);
        actionBarMenuButton.setVisibility(View.INVISIBLE);
        actionBarMenuButton.setPadding(Tools.dp2px(6), 0, Tools.dp2px(18), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        // The host fragment must be a ViewPagerFragment, or the cast throws. The bus is looked up
        // once and registered only if one was found.
        this.fragment = (ViewPagerFragment) fragment;
        if(bus==null) {
            bus = BusService.get(fragment.getActivity());
        }
        if(bus!=null) {
            bus.register(this);
        }
    }

    @Override
    public void onDestroy() {
        if(bus!=null) {
            bus.unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The window is set to draw behind a translucent status bar, which is why the footer and
        // overlay top margins below grow by the status bar height.
        window = fragment.getActivity().getWindow();
        WindowFlags.setTranslucentStatusBar(window);
        WindowFlags.requestDrawBehindStatusBar(window);

        ViewGroup toolbarParent = (ViewGroup) view.findViewById(R.id.toolbar);
        // The header layout is inflated into the toolbar before ButterKnife.bind, so the header
        // views (title, subtitle, avatar) exist when the fields are bound.
        LayoutInflater.from(toolbarParent.getContext()).inflate(R.layout.photo_slideshow_header, toolbarParent, true);
        unbinder = ButterKnife.bind(this, view);

        Resources res = view.getResources();
        int statusBarSize = App.getDeviceInfo().statusBarHeight;
        // The overlay's visible height in the normal state. For example, at density 2 with a 16 px
        // row padding it is 128 + 152 + 16 = 296 px.
        int normalHeight = Tools.dp2px(64) + Tools.dp2px(76) + res.getDimensionPixelOffset(R.dimen.row_padding);

        // Push the footer down by the status bar height
        ((ViewGroup.MarginLayoutParams) footer.getLayoutParams()).topMargin += statusBarSize;

        // Setup overlays backgrounds and margins
        overlayBackground = new AnimatedBackground(res.getColor(BACKGROUND_COLOR), normalHeight);
        overlay.setBackgroundDrawable(overlayBackground);
        overlay.setClickable(false);

        ((ViewGroup.MarginLayoutParams) overlay.getLayoutParams()).topMargin += statusBarSize;

        toolbar.setBackgroundResource(BACKGROUND_COLOR);
        ViewCompat.setElevation(toolbar, 0);
        toolbar.setFitsSystemWindows(true);
        toolbar.setMinimumHeight(res.getDimensionPixelOffset(R.dimen.toolbar_size));
        toolbar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // A SlideShowContentDecorator must be registered on the same fragment, because the result
        // is cast and used without a null check. The back-link ss is cleared again in
        // onDestroyView.
        contentDecorator = (SlideShowContentDecorator) fragment.decorators().getFirstDecoratorOfType(SlideShowContentDecorator.class);
        contentDecorator.ss = this;

        // A vertical two-state drawable for the like button. bindData selects state 1 for liked
        // photos and 0 otherwise.
        likeImageDrawable = new SlidingDrawable(res.getDrawable(R.drawable.button_like), res.getDrawable(R.drawable.button_like_true), null, null);
        likeImageDrawable.setVertical(true);
        likeButton.setImageDrawable(likeImageDrawable);


        // The " ... more" suffix is made tappable and tagged with a Truncation marker, then handed
        // to the two-line cropped caption. A tap on it reaches onBubbleClicked, which asks for the
        // expanded state.
        SpannableStringBuilder moreText = new SpannableStringBuilder(String.format(" ... %s", res.getString(R.string.more)));
        Utils.tapify(
                moreText, 0, moreText.length(),
                res.getColor(R.color.colorTextPrimary_active), res.getColor(R.color.colorTextPrimary),
                new PhotoCaptionChips.Truncation());
        caption_cropped.setMaxLines(2, moreText);
        
        circlePlaceholder = new CirclePlaceholder();
    }

    @Override
    public void onDestroyView() {
        // Releases everything tied to this view. Unbinding nulls the bound fields, which the
        // static animation listeners guard against by catching exceptions. The adapter is dropped
        // and detached, so getPagerAdapter builds a fresh one for the next view.
        overlayBackground = null;
        circlePlaceholder = null;
        contentDecorator.ss = null;
        contentDecorator = null;
        window = null;
        unbinder.unbind();

        if(adapter!=null) {
            adapter.setListener(null);
            adapter = null;
        }
    }

    @Override
    public void onStart() {
        // The current selection is read before updateData and restored afterwards without
        // animation.
        final int select = fragment.getCurrentSelected();
        updateData();
        fragment.setViewPagerCurrentItem(select, false);
    }

    PhotosPagerAdapter adapter;

    private CopyOnWriteArrayList<GenericPotatoAdapter.SubscriptionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Duplicate listeners are ignored. A newly added listener receives the current items at once
     * when an adapter exists, and later lists through onUpdateData.
     */
    public void addListener(GenericPotatoAdapter.SubscriptionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);

            if(listener!=null && adapter!=null) {
                listener.onListUpdated(adapter.getItems());
            }
        }
    }

    @Override
    public PagerAdapter getPagerAdapter(FragmentManager fm) {
        // The adapter is created once per view. If the fragment arguments carry a bootstrap list
        // under the "NavIntent.key.bootstrap" key, it is passed in before the listener is
        // attached. Arguments must be non-null. Data is refreshed on every call.
        if(adapter==null) {
            adapter = new PhotosPagerAdapter();
            if(fragment.getArguments().containsKey("NavIntent.key.bootstrap")) {
                adapter.setBootstrap((List)fragment.getArguments().getSerializable("NavIntent.key.bootstrap"));
            }

            adapter.setListener(this);
        }

        updateData();
        return adapter;
    }

    @Override
    public boolean setupTabs(TabLayout tab) {
        return false;
    }

    @Override
    public int getLayoutId() {
        return LAYOUT_ID;
    }

    @Override
    public void onSelected(int position, int type) {
        // The header and footer are rebound for the newly selected page before the content
        // decorator is told about it.
        Photo photo = getCurrentPhoto();
        bindData(photo);
        if(contentDecorator!=null)
            contentDecorator.onPageSelected(position);
    }

    @Override
    public void onReselected(int position) {
    }

    public void updateData() {
        // Does nothing before onViewCreated or after onDestroyView, when either reference is null.
        // Order: content first, then the chrome for the current photo, then subscription
        // listeners.
        if(adapter==null || contentDecorator==null)
            return;

        contentDecorator.updateData();
        bindData(getCurrentPhoto());
        onUpdateData(adapter.getItems());
    }

    public void onUpdateData(List list) {
        if(list!=null) {
            new UiRunnable(new NotifyDataSetChangedRunnable(listeners, list)).run();
        }
    }

    /**
     * Returns null when there is no adapter, when the selected index has no item, or when the
     * lookup throws. Every caller checks for null.
     */
    Photo getCurrentPhoto() {
        Photo photo = null;

        try {
            photo = adapter.getItem(fragment.getCurrentSelected());
        }
        catch(Exception e) { /*ignore*/}

        return photo;
    }

    /**
     * Fill in the data for a photo
     * @param photo
     */
    public void bindData(Photo photo) {
        // A null photo leaves all views showing whatever they held before.
        if(photo!=null) {
            final User user = photo.user;

            if(user!=null) {
                title.setText(user.fullname);
                subtitle.setText(String.format(
                    Locale.US,
                    "@%s %s %s",
                    user.nickname,
                    FormatUtils.DOT_CIRCLE_SEPARATOR_FUCKING_JAVAISM,
                    Tools.getRelativeTimeSpanString(App.the(), photo.updated)
                ));

                // The avatar is requested at the avatar view's layout width and cropped to a
                // circle.
                String url = user.thumbUrl(avatar.getLayoutParams().width);
                Picasso.with(avatar.getContext())
                        .load(url)
                        .placeholder(circlePlaceholder.setAlpha(url))
                        .transform(CircleTransform.get())
                        .into(avatar);
            }

            CardPhoto.buildLikersCommenters(likersCommenters, photo, likersCommenterText,
                    likerClickSpan, commentersClickSpan, false);

            // Shows the liked or not-liked image. The second argument is this photo's
            // like-debounce result, a key that onClick and onDoubleTap also touch just before
            // posting a like.
            likeImageDrawable.setState(photo.liked ? 1 : 0, Debounce.d(PHOTO_LIKE_DEBOUNCE + photo.id, 333));

            // In bootstrap mode both captions are hidden. Otherwise both get the photo's bubbles,
            // and this decorator receives bubble clicks.
            if (adapter.isInBootstrapMode()) {
                caption_cropped.setVisibility(View.GONE);
                caption_full.setVisibility(View.GONE);
            }
            else {
                CardPhoto.setupBubble(photo, caption_cropped, this);
                CardPhoto.setupBubble(photo, caption_full, this);

                if (state == STATE_NORMAL)
                    // force show caption if user managed to swipe quickly in other state and never came back
                    caption_cropped.setVisibility(View.VISIBLE);
            }

            // Swiping while expanded collapses the caption. If the debounce drops that request,
            // the state stays expanded and the measurements below are kept.
            if (state == STATE_EXPANDED) {
                // swiped to another photo -> collapse the caption
                setState(STATE_NORMAL);
            }

            // reset
            if (state != STATE_EXPANDED) {
                croppedTop = -1;
                fullTop = -1;
                diff = -1;
            }

            // The edit button shows only when the photo has at least one openEdit transformation.
            openEditButton.setVisibility((photo.openEdit != null && photo.openEdit.transformations != null && photo.openEdit.transformations.size() > 0) ? View.VISIBLE : View.GONE);

            if (actionBarMenuButton != null) {
                // The menu button shows for NSFW-safe photos and for the user's own photos.
                // INVISIBLE rather than GONE keeps its place in the toolbar.
                actionBarMenuButton.setVisibility(NSFW.isSafe(photo) || App.isSelf(photo.user) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPhotoRevealed(Photo photo) {
        if (actionBarMenuButton != null) {
            actionBarMenuButton.setVisibility(NSFW.isSafe(photo) || App.isSelf(photo.user) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onTap(PressStateFixedPositionImageView v) {
        // Toggles the chrome. From normal or expanded it goes to hidden, and from hidden it goes
        // back to normal.
        setState(state == STATE_HIDDEN ? STATE_NORMAL : STATE_HIDDEN);
    }

    private Bus bus;
    /**
     * These spans are built when the decorator is constructed, using application resources. The
     * likers span posts code 5 and the commenters span posts code 6 for the current photo.
     */
    private final BetterClickableSpan likerClickSpan = new BetterClickableSpan(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Photo p = getCurrentPhoto();
            if(p!=null) {
                bus.post(new OnTap.Photo(p, v, 5));
            }
        }
    }, App.the().getResources().getColor(R.color.greytext), App.the().getResources().getColor(R.color.white));

    private final BetterClickableSpan commentersClickSpan = new BetterClickableSpan(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Photo p = getCurrentPhoto();
            if(p!=null) {
                bus.post(new OnTap.Photo(p, v, 6));
            }
        }
    }, App.the().getResources().getColor(R.color.greytext), App.the().getResources().getColor(R.color.white));


    @Override
    public void onDoubleTap(PressStateFixedPositionImageView v) {
        // A shared "click" debounce of 333 ms filters repeated double taps. Only NSFW-safe photos
        // react. A double tap only ever likes and never unlikes, and it touches the photo's like
        // key before posting.
        if(!Debounce.d("click", 333)) {
            final Photo p = getCurrentPhoto();
            if (p != null && NSFW.isSafe(p)) {
                final AnimationRunner animationRunner = AnimationRunner.get(v.getContext());
                if (animationRunner != null) {
                    animationRunner.animatePop(R.drawable.photoview_bigheart, v);
                }

                if (!p.liked) {
                    Debounce.d(PHOTO_LIKE_DEBOUNCE + p.id, 333);
                    bus.post(new OnTap.Photo.Like(p, v, 11, true, false, fragment.getCurrentSelected()));
                }
            }
        } 
    }

    
    @Override
    public void onBubbleClicked(View view, BubbleSpan bubbleSpan) {
        // The two checks are independent. A truncation marker expands the caption, and a linkified
        // entity (mention, tag and so on) is posted as a bubble tap for the current photo.
        if (bubbleSpan.data() instanceof PhotoCaptionChips.Truncation) {
            setState(STATE_EXPANDED);
        }
        if (bubbleSpan.data() instanceof Linkify.Entity) {
            Photo p = getCurrentPhoto();
            if(p!=null) {
                bus.post(new OnTap.Photo.Bubble(p, view, (Linkify.Entity) bubbleSpan.data()));
            }
        }
    }

    @OnClick({
        R.id.slideshow_header,
        R.id.slideshow_open_edit_button,
        R.id.slideshow_comment_button,
        R.id.slideshow_like_button,
        R.id.slideshow_footer,
        R.id.slideshow_caption_cropped,
        R.id.slideshow_likers_commenters,
        R.id.overlay
    })
    public void onClick(View view) {
        final Photo p = getCurrentPhoto();

        if(p!=null) {
            switch (view.getId()) {
                case R.id.slideshow_header:
                    bus.post(new OnTap.Photo(p, view, 1));
                    break;

                case R.id.slideshow_open_edit_button:
                    bus.post(new OnTap.Photo(p, view, 9));
                    break;

                case R.id.slideshow_comment_button:
                    bus.post(new OnTap.Photo(p, view, 4));
                    break;

                case R.id.slideshow_like_button:
                    AnimationRunner animationRunnerView = AnimationRunner.get(view.getContext());
                    if (animationRunnerView != null) {
                        // The pop shows the dislike image when the photo is already liked. The
                        // posted like event carries the toggled value.
                        animationRunnerView.animatePop(p.liked ? R.drawable.photoview_bighear_dislike : R.drawable.photoview_bigheart, fragment.getView());
                    }
                    Debounce.d(PHOTO_LIKE_DEBOUNCE + p.id, 333);
                    bus.post(new OnTap.Photo.Like(p, view, 11, !p.liked, false, fragment.getCurrentSelected()));
                    break;

                case R.id.slideshow_caption_cropped:
                case R.id.slideshow_footer:
                    // Footer and cropped-caption taps toggle between normal and expanded. In the
                    // hidden state they do nothing.
                    if (state == STATE_NORMAL)
                        setState(STATE_EXPANDED);
                    else if (state == STATE_EXPANDED)
                        setState(STATE_NORMAL);
                    break;

                case R.id.slideshow_likers_commenters:
                    bus.post(new OnTap.Photo(p, view, 6));
                    break;

                case R.id.overlay:
                    // Overlay taps return to normal from expanded or hidden, and hide the chrome
                    // from normal.
                    switch (state) {
                        case STATE_EXPANDED:
                        case STATE_HIDDEN:
                            setState(STATE_NORMAL);
                           break;
                        default:
                            setState(STATE_HIDDEN);
                            break;
                    }
                    break;
            }
        }
    }

    private final View.OnClickListener menuMoreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Photo p = getCurrentPhoto();

            if(p!=null) {
                // The "more" action-view button posts tap code 8 for the current photo.
                bus.post(new OnTap.Photo(p, v, 8));
            }
        }
    };

    @Override
    public boolean onUpNavigationPressed() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // consume back press to collapse an expanded caption
        if (state == STATE_EXPANDED) {
            // true is returned even when the debounce drops the transition, so the back press is
            // still consumed.
            setState(STATE_NORMAL);
            return true;
        }
        return false;
    }

    /**
     * Background whose visible height animates with the slideshow state
     */
    private static class AnimatedBackground extends DrawableWrapper {

        /**
         * Must match the getCurrentHeight and setCurrentHeight pair below, or ObjectAnimator
         * cannot find the property.
         */
        private static final String ANIM = "currentHeight";

        /**
         * Tracked separately from the decorator's state and kept in step by the decorator's
         * setState. It starts at normal, matching currentHeight = normalHeight.
         */
        private int state = STATE_NORMAL;
        private final int normalHeight;
        private final Rect wrappedBounds = new Rect();

        private ObjectAnimator animation;

        private int currentHeight;

        public AnimatedBackground(@ColorInt int color, int normalHeight) {
            super(new ColorDrawable(color));
            this.normalHeight = normalHeight;
            this.currentHeight = normalHeight;
        }

        /**
         * The wrapped color fills only the bottom currentHeight pixels of the bounds. For example,
         * bounds 0..1920 with currentHeight 296 draw from 1624 to 1920, and height 0 draws
         * nothing.
         */
        @Override
        protected void onBoundsChange(Rect bounds) {
            wrappedBounds.set(
                    bounds.left,
                    bounds.bottom - this.currentHeight,
                    bounds.right,
                    bounds.bottom);
            super.onBoundsChange(wrappedBounds);
        }

        /**
         * Normal targets normalHeight, expanded targets the full bounds height so the whole
         * overlay is tinted, and hidden targets 0.
         */
        private void setState(int newState) {
            if (state != newState) {
                state = newState;
                switch (state) {
                    case STATE_NORMAL: {
                        animate(normalHeight);
                        break;
                    }
                    case STATE_EXPANDED: {
                        animate(getBounds().height());
                        break;
                    }
                    case STATE_HIDDEN: {
                        animate(0);
                        break;
                    }
                }
            }
        }

        private boolean isAnimating() {
            return animation != null && animation.isStarted();
        }

        /**
         * Any running animation is cancelled so two animators never write currentHeight at once.
         * ofInt with one value starts from the current getter value, so a reversed transition
         * continues smoothly from where it stopped.
         */
        private void animate(int value) {
            if (isAnimating()) {
                animation.cancel();
            }
            animation = ObjectAnimator.ofInt(this, ANIM, value);
            animation.setDuration(ANIMATION_DURATION);
            animation.setInterpolator(INTERPOLATOR);
            animation.start();
        }

        // accessed by ObjectAnimator through the ANIM property name
        public int getCurrentHeight() {
            return this.currentHeight;
        }

        /**
         * The wrapped area is recomputed from the unchanged outer bounds and the drawable redraws,
         * so each animation frame shows the new height.
         */
        public void setCurrentHeight(int currentHeight) {
            this.currentHeight = currentHeight;
            onBoundsChange(getBounds());
            invalidateSelf();
        }
    }
}
