/*
 * Base holder for a card that shows its first item: bind picks that item, remembers it and hands
 * it to bindCardItem, which is empty here, so any rendering comes from an override. create binds
 * the subtitle, category and photo views and prepares loading and error drawables. picassoLoad
 * uses those drawables when it fetches an image into the photo view.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.CenteredDrawable;
import com.cybetor.obvitro.fragment.UserAgreementFragment;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.bus.BusService;
import com.obvitro.generics.GenericHolder;
import com.obvitro.sdk.Card;
import com.obvitro.sdk.CardItem;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

public class CardContent extends GenericHolder<Card> {

    // bus
    public Bus bus;

    // resources
    int baseGreyColor;

    /**
     * The item chosen by the last bind that had one; it is kept when a later card has no items.
     */
    protected CardItem currentCartItem;

    @BindView(R.id.card_header_subtitle)
    TextView subtitle;

    @BindView(R.id.card_header_category)
    TextView category;

    @BindView(R.id.card_photo)
    ImageView photo;

    private CenteredDrawable loadingDrawable, errorDrawable;

    public CardContent(View v) {
        super(v);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);

        bus = BusService.get(getContext());
        loadingDrawable = new CenteredDrawable(App.the().getResources().getDrawable(R.drawable.photoview_photo_loading));
        errorDrawable = new CenteredDrawable(App.the().getResources().getDrawable(R.drawable.photoview_photo_retry));

        // Grey used as the background of both the placeholder and the error drawable.
        baseGreyColor = App.the().getResources().getColor(R.color.txt_greyed);
    }

    @Override
    public void bind(Card data, int type) {
        // get first item
        CardItem cardItem = null;
        // A card with a null or empty item list returns without touching the views, so they keep
        // whatever the previous bind showed.
        if (data.items != null && data.items.size() > 0) {
            cardItem = data.items.get(0);
        }

        if ( cardItem == null )
            return;

        this.currentCartItem = cardItem;

        bindCardItem(cardItem, type);
    }

    protected void picassoLoad(String url, int w, int h) {
        // No request is made unless this check passes, and the photo view is then left unchanged.
        if (UserAgreementFragment.canIntoInternetz()) {
            // The alpha computed from the URL shades the grey background of both the placeholder
            // and the error drawable.
            int alpha = Tools.stringToAlpha(url);
            Picasso.with(getContext())
                    .load(url)
                    .tag(App.PICASSO_TAG)
                    .config(App.BITMAP_CONFIG)
                    .placeholder(loadingDrawable.setBackgroundColor(baseGreyColor, alpha))
                    .error(errorDrawable.setBackgroundColor(baseGreyColor, alpha))
                    .fit()
                    .centerCrop()
                    .into(photo);
        }
    }

    protected void bindCardItem(CardItem cardItem, int type) {

    }

}
