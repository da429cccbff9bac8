/*
 * Shows a user card in the grid: it loads the user's round thumbnail into the helper's icon, sets
 * the follow button, and posts OnTap.Card events on the helper's bus. Follow taps use code 8;
 * header taps and grid photo taps use code 7. The class relies on state set by CardGrid, such as
 * helper and currentCardItem. create must run before bindCardItem, because bindCardItem reads
 * resources and circlePlaceholder and create sets them.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.fragment.UserAgreementFragment;
import com.cybetor.obvitro.utils.CircleTransform;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;
import com.obvitro.sdk.CardItem;
import com.obvitro.sdk.Photo;
import com.squareup.picasso.Picasso;

/**
 * The subtype string "user" is the same value CardResolver.TYPE_USER returns for cards of type
 * "featuredUser".
 */
@Layout(R.layout.card_grid)
@SubType("user")
public class CardGridUser extends CardGrid implements GridHelper.Listener {

    /**
     * One static transform is shared by every instance, so all holders reuse the same
     * circle-cropping object.
     */
    private static CircleTransform circleTransform = CircleTransform.get();
    CirclePlaceholder circlePlaceholder;
    Resources resources;

    public CardGridUser(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        super.create();

        // bindCardItem reads the card_icon size through this field, so binding before create would
        // fail on a null.
        resources = itemView.getResources();
        circlePlaceholder = new CirclePlaceholder();
        ButterKnife.bind(this, itemView);
        // Registers this holder so grid photo taps arrive in onGridPhotoClicked.
        helper.setListener(this);
    }

    @OnClick(R.id.card_header)
    public void onHeaderTap(View view) {
        // A null photo makes onGridPhotoClicked post a plain code-7 card event, with no photo ids
        // or transition.
        onGridPhotoClicked(null, view);
    }

    @OnClick(R.id.card_header_follow_button)
    public void onFollow(View view) {
        // Flips the model's flag before posting, so the event carries the new value: following
        // false gives targetValue(true). The change is made in place on the shared item.
        boolean followed = !currentCardItem.user.following;
        currentCardItem.user.following = followed;
        helper.bus
                .post(new OnTap.Card(this,view,8,currentCardItem).targetValue(followed));
    }

    @Override
    protected void bindCardItem(CardItem cardItem, int position) {
        super.bindCardItem(cardItem, position);
        // With no item or no user the URL is the empty string, which takes the default-avatar
        // branch below. Otherwise a thumbnail is requested at the card_icon pixel size.
        String url = cardItem != null && cardItem.user != null ? cardItem.user.thumbUrl(resources.getDimensionPixelSize(R.dimen.card_icon))
                : "";

        final boolean hasUrl = !TextUtils.isEmpty(url);
        // The network load also needs UserAgreementFragment.canIntoInternetz() to return true;
        // otherwise the static default avatar is shown.
        if (hasUrl && UserAgreementFragment.canIntoInternetz()) {
            // The placeholder's alpha is set from the URL, the request is tagged with
            // App.PICASSO_TAG, and a failed load falls back to the default user drawable.
            Picasso.with(getContext()).load(url).tag(App.PICASSO_TAG)
                    .placeholder(circlePlaceholder.setAlpha(url)).transform(circleTransform)
                    .error(R.drawable.signup_defaultuser)
                    .resizeDimen(R.dimen.card_icon, R.dimen.card_icon).into(helper.icon);
        } else {
            // Cancelling first keeps a pending load from a previous binding of this recycled view
            // from replacing the default image.
            Picasso.with(getContext()).cancelRequest(helper.icon);
            helper.icon.setImageResource(R.drawable.signup_defaultuser);
        }

        if (cardItem != null && cardItem.user != null) {
            // The null checks are on the cardItem argument, but the follow state is read from
            // currentCardItem.
            helper.follow.setState(currentCardItem.user.following);
        }
    }

    @Override
    public void onGridPhotoClicked(OnTap.Photo photo, View view) {
        // Code 7 marks a card or photo open.
        OnTap.Card cardTap = new OnTap.Card(this, view, 7, currentCardItem);

        // Only a tap that carries Photo data adds the tapped id, the ids of every photo in the
        // grid, and the shared-element transition.
        if (photo != null && photo.getData() != null) {
            cardTap.tappedPhotoId(((Photo) photo.getData()).id).cardPhotoIds(helper.ids())
                    .copyTransition(photo);
        }

        helper.bus.post(cardTap);
    }

}
