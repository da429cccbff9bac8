/*
 * Shows a blog author's header with avatar, full name, @nickname and a follow button, and turns
 * taps on the user frame or the follow button into bus events. create binds the views, caches the
 * bus and shows a placeholder avatar. bind then fills in the user's data, and the tap handlers
 * read the user from the currently bound data.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.bus.BusService;
import com.obvitro.events.OnTapNativeBlog;
import com.cybetor.obvitro.bus.OnTap;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.generics.LayoutWrapper;
import com.obvitro.sdk.User;
import com.obvitro.ui.decorator.BlogDataCoordinator;
import com.obvitro.ui.view.CollapsibleButton;
import com.squareup.otto.Bus;

import java.util.Locale;

@Layout(R.layout.card_header_blog)
@LayoutWrapper(R.layout.recycler_item_divider_full)
public class BlogUserHolder  extends GenericHolder<BlogDataCoordinator.BUser> {

    Bus bus;
    Resources r;

    @BindView(R.id.contender_avatar)
    ImageView avatar;

    @BindView(R.id.contender_fullname)
    TextView fullname;

    @BindView(R.id.contender_nickname)
    TextView nickname;

    @BindView(R.id.contender_user_frame)
    View userFrame;

    @BindView(R.id.card_header_follow_button)
    CollapsibleButton follow;

    private CirclePlaceholder circlePlaceholder;

    public BlogUserHolder(View v) {
        super(v);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
        bus = BusService.get(getContext());
        r = getContext().getResources();

        circlePlaceholder = new CirclePlaceholder();
        // The same placeholder object is later passed to CardPhoto.setHeaderAvatar on every bind.
        avatar.setImageDrawable(circlePlaceholder.setAlpha("empty"));
    }

    @Override
    public void bind(BlogDataCoordinator.BUser data, int type) {
        if(data == null) return;
        CardPhoto.setHeaderAvatar(data.getUser(), avatar, circlePlaceholder);

        fullname.setText(data.getUser().fullname);
        // Locale.US keeps the formatting fixed regardless of device locale; a nickname "abc" is
        // shown as "@abc".
        nickname.setText(String.format(Locale.US, "@%s", data.getUser().nickname));

        // The follow button mirrors the user's following flag and is inactive when there is no
        // user.
        boolean active = data.getUser() != null && data.getUser().following;

        follow.setState(active);

    }

    /** TAPS */

    @OnClick(R.id.contender_user_frame)
    public void onUserTap(View v){
        if(bus != null){
            bus.post(new OnTapNativeBlog(getData().getUser(), v, 2));
        }
    }

    @OnClick(R.id.card_header_follow_button)
    public void onTapFollow(View v) {
        try {
            User user = getData().getUser();
            // Flips the following flag on the bound User object itself, so a later bind of the
            // same data shows the new state, and posts the new value: a flag that was false
            // becomes true and the event carries true.
            boolean follow = user.following = !user.following;
            bus.post(new OnTap.User.Follow(user, v, follow));
        } catch (Throwable throwable) {
        }
    }

}
