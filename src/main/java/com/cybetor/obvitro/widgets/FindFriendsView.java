/*
 * Shows up to three suggested users as round avatars, with a find-friends button and a hide
 * button. On attach it subscribes to a storage-backed list owned by a lazily built RequestManager
 * and redraws at once. Each onUpdate filters the list and fills one avatar per slot, hiding slots
 * that have no user. The bound fields are set only in onFinishInflate, so the view must be
 * inflated from a layout before it is attached. Dismissing hides the inner frame and stores a
 * preference flag that isDismissed reads back.
 */
package com.cybetor.obvitro.widgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.PostOnboardingActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.storage.UserStorage;
import com.cybetor.obvitro.utils.CircleTransform;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FindFriendsView extends FrameLayout implements Storage.Subscription {

    @BindViews({
            R.id.ff_header_avatar_1, R.id.ff_header_avatar_2, R.id.ff_header_avatar_3
    })
    List<PressStateImageView> avatars;
    @BindView(R.id.ff_header_hide) PressStateImageView hide;
    @BindView(R.id.ff_header_inner_frame) FrameLayout innerFrame;

    RequestManager manager;
    PhotoDetailView.Listener listener;

    /**
     * All avatars share this listener; it reads the tapped user from the view tag that loadUser
     * sets.
     */
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onUserClicked(v, null, (User) v.getTag());
        }
    };

    public FindFriendsView(Context context) {
        super(context);
    }

    public FindFriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindFriendsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public FindFriendsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // The hide button is offered only to signed-in users with more than A (10) friends.
        hide.setVisibility(App.the().hasAccount() && App.the().account().user.totalFriends > A ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        manager().list.subscribe(this);
        // Draws from whatever the list already holds instead of waiting for the first change
        // notice.
        onUpdate(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The manager is kept, so attaching the view again reuses it.
        manager().list.unsubscribe(this);
    }

    /**
     * Built on the first call and cached. It manages a request for suggested users, stored in
     * UserStorage under its class name and run on App.queue.
     */
    RequestManager manager() {
        if (manager != null)
            return manager;

        manager = new RequestManager();
        ListStorageRequestExecutor sre = UserStorage.suggestedRequestBuilder().storeList(UserStorage.getInstance().classname()).in(UserStorage.getInstance());

        manager.manage(sre, App.queue, null);
        return manager;
    }

    @Override
    public void onUpdate(Storage.Subscription.Action action) {
        // Works on a transaction of the list, then applies the three filters below in turn.
        Storage<User>.List users = manager().list.transaction();
        users.filterSelf(teamProfile).filterSelf(alreadyFollowed).filterSelf(self);

        // When users.get fails past the end of the list, the exception is swallowed and the slot
        // gets null. With two users left, avatars 0 and 1 show and avatar 2 is hidden.
        for (int i = 0; i < avatars.size(); i++) {
            User userById = null;
            try {
                userById = users.get(i);
            } catch (Exception e) {
            }
            loadUser(userById, i);
        }
    }

    private void loadUser(User user, int position) {
        PressStateImageView avatar = avatars.get(position);
        // An empty slot is hidden, loses its tag and has any pending image load cancelled.
        if (user == null) {
            avatar.setVisibility(GONE);
            avatar.setTag(null);
            Picasso.with(App.the()).cancelRequest(avatar);
            return;
        }

        // don't touch the hierarchy if we are already loading that user
        User tag = (User) avatar.getTag();
        // A matching id in the current tag means the avatar already shows or is loading this user,
        // so nothing is redone.
        if (tag != null && tag.id.equals(user.id))
            return;

        avatar.setTag(user);
        avatar.setOnClickListener(avatarClickListener);
        avatar.setVisibility(VISIBLE);

        // loading
        String userThumbUrl = user.thumbUrl(getResources().getDimensionPixelSize(R.dimen.profile_image));
        // With no thumbnail URL the avatar is shown, but no new image is requested.
        if (!TextUtils.isEmpty(userThumbUrl)) {
            Picasso.with(getContext())
                    .load(userThumbUrl)
                    .tag("picasso_tag")
                    .placeholder(new CirclePlaceholder().setAlpha(userThumbUrl))
                    .transform(CircleTransform.get())
                    .error(R.drawable.signup_defaultuser)
                    .resizeDimen(R.dimen.profile_image, R.dimen.profile_image)
                    .into(avatar);
        }
    }

//    Filters

    Storage.Query<User> teamProfile = new Storage.Query<User>() {
        @Override
        public boolean eval(User user) {
            // Rejects null users and the user whose id is "4446".
            return user != null && !"4446".equals(user.id);
        }
    };

    Storage.Query<User> alreadyFollowed = new Storage.Query<User>() {
        @Override
        public boolean eval(User user) {
            // Rejects null users and users already followed.
            return user != null && !user.following;
        }
    };

    Storage.Query<User> self = new Storage.Query<User>() {
        @Override
        public boolean eval(User user) {
            // Rejects the signed-in user, as decided by App.isSelf.
            return !App.isSelf(user);
        }
    };

//    Extra interaction

    public FindFriendsView setListener(PhotoDetailView.Listener l) {
        listener = l;
        return this;
    }

    @OnClick(R.id.ff_header_button)
    void onFindFriends(View v) {
        // Casts the context to Activity, so the view must be created with an Activity context.
        Activity act = (Activity) getContext();
        Intent intent = PostOnboardingActivity.intent(act, 2, true, false);
        act.startActivity(intent);
    }

    public static final int A = 10;
    public static final int B = 20;

    @OnClick(R.id.ff_header_hide)
    void onDismiss(View v) {
        // Only the inner frame is hidden. The flag is saved with apply() and later read by
        // isDismissed.
        innerFrame.setVisibility(GONE);

        SharedPreferences pref = App.the().getSharedPreferences("obvitroPrefs", Context.MODE_PRIVATE);
        pref.edit().putBoolean("friendsWidget", true).apply();
    }

    /**
     * Returns false until onDismiss has stored the flag.
     */
    public static boolean isDismissed() {
        return App.the().getSharedPreferences("obvitroPrefs", Context.MODE_PRIVATE).getBoolean("friendsWidget", false);
    }

}
