/*
 * Grid card for album items. On top of the base grid it picks a header icon by card type, hides
 * the follow button for the "aroundYou" and "popular" types, and posts OnTap.Card events on the
 * helper's bus for header taps, photo taps and follow toggles. It registers itself as the
 * GridHelper listener so photo taps reach onGridPhotoClicked. The action code in each tap event
 * depends on the card type.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.utils.Debounce;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;
import com.obvitro.sdk.Card;
import com.obvitro.sdk.CardItem;
import com.obvitro.sdk.Photo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@Layout(R.layout.card_grid)
@SubType("album")
public class CardGridAlbum extends CardGrid
        implements GridHelper.Listener
{
    /**
     * Card types for which the follow button is hidden.
     */
    public static final List<String> SPECIAL_TYPE_ALBUMS = Arrays.asList("aroundYou", "popular");
    /**
     * Icon resource per card type; a type not in the map gets no icon.
     */
    public static final HashMap<String, Integer> sIconMap = new HashMap<>();
    static {
        sIconMap.put("aroundYou", R.drawable.card_arround);
        sIconMap.put("featuredAlbum", R.drawable.card_album);
        sIconMap.put("popular", R.drawable.card_popular);
    }

    boolean amISpecial;
    Resources r;

    public CardGridAlbum(View itemView)
    {
        super(itemView);
    }

    @Override
    public void create()
    {
        super.create();
        ButterKnife.bind(this, itemView);
        r = itemView.getResources();
        // Must follow super.create(), which creates helper.
        helper.setListener(this);
    }

    @Override
    protected void bindCardItem(CardItem item, int position)
    {
        super.bindCardItem(item, position);

        // data is the bound Card; the type is checked on every bind because holders are reused
        // across cards.
        amISpecial = SPECIAL_TYPE_ALBUMS.contains(((Card) data).type);
        Integer id = sIconMap.get(((Card) data).type);
        if (id != null) {
            helper.icon.setImageResource(id);
        } else {
            // Cleared so a reused holder does not keep the previous card's icon.
            helper.icon.setImageDrawable(null);
        }

        if (amISpecial)
            helper.follow.setVisibility(View.GONE);
        else
        {
           helper.follow.setVisibility(View.VISIBLE);
           // The button shows favorited, or false when the item has no album.
           helper.follow.setState(currentCardItem.album!=null?currentCardItem.album.favorited:false);
        }
    }

    @OnClick(R.id.card_header)
    public void onHeaderTap(View v)
    {
        // A header tap goes through the photo-click path with no event, so it posts a plain card
        // tap with no photo details.
        onGridPhotoClicked(null, v);
    }

    @OnClick(R.id.card_header_follow_button)
    public void onFollow(View v)
    {
        // favorited is flipped locally before posting, and the event carries the new state; the
        // button shows it at once. This needs a non-null album.
        if (currentCardItem.album == null)
            return;
        boolean state = !(currentCardItem.album.favorited);
        currentCardItem.album.favorited = state;
        helper.follow.setState(state);
        Debounce.d("album_follow_" + currentCardItem.album.id, 100L);

        // Action code 4, with targetValue carrying the state the button now shows.
        helper.bus.post(new OnTap.Card(this, v, 4, currentCardItem)
                .targetValue(state));
    }

    @Override
    public void onGridPhotoClicked(OnTap.Photo event, View v)
    {
        // Example: type "popular" gives action 5, "aroundYou" gives 6, and any other type, such as
        // "featuredAlbum", gives 3.
        int action;
        if (((Card) data).type.equals("aroundYou"))
            action = 6;
        else if (((Card) data).type.equals("popular"))
            action = 5;
        else
            action = 3;

        OnTap.Card tap = new OnTap.Card(this, v, action, currentCardItem);

        // Photo details are added only for a real photo tap: the tapped id, all the grid's photo
        // ids, and the transition copied from the photo event.
        if (event != null && event.getData() != null)
            tap.tappedPhotoId(((Photo) event.getData()).id)
                    .cardPhotoIds(helper.ids())
                    .copyTransition(event);
        helper.bus.post(tap);
    }
}
