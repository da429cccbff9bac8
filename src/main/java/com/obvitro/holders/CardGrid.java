/*
 * Base holder for grid cards. bind() takes the card's first item, lets bindCardItem fill the title
 * and subtitle, and hands the photos from providePhotos to GridHelper. The helper is built in
 * create() before view binding, and it is attached and detached along with the window.
 */
package com.obvitro.holders;

import android.view.View;

import butterknife.ButterKnife;

import com.obvitro.generics.GenericHolder;
import com.obvitro.sdk.Card;
import com.obvitro.sdk.CardItem;
import com.obvitro.sdk.Photo;

import java.util.ArrayList;

public class CardGrid extends GenericHolder<Card>
{
    /**
     * Shared empty list returned when there is no card item.
     */
    protected ArrayList<Photo> emptyPhotos = new ArrayList<Photo>();
    GridHelper helper;
    CardItem currentCardItem;

    public CardGrid(View itemView)
    {
        super(itemView);
    }

    @Override
    public void create()
    {
        helper = new GridHelper(this);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(Card item, int position)
    {
        // A null or empty items list gives a null card, which the base bindCardItem and
        // providePhotos both handle.
        CardItem card = (item.items != null && item.items.size() > 0) ? item.items.get(0) : null;
        // Stored before bindCardItem so that overrides can read it.
        currentCardItem = card;
        bindCardItem( card, position );
        helper.bindPhotos(providePhotos(card));
    }

    /**
     * This is to be overridden
     */
    protected void bindCardItem(CardItem card, int position) {
        // A null card clears both texts, so a reused holder shows no stale title.
        helper.title.setText(card == null ? "" : card.title);
        helper.subtitle.setText(card == null ? "" : card.subtitle);
    }

    /**
     * Override this method to implement grids that do more than the normal photos from an item
     */
    protected ArrayList<Photo> providePhotos(CardItem card)
    {
        // A null card throws on card.photos and returns emptyPhotos instead; for a non-null card,
        // its photos list is returned as it is.
        try { return card.photos; } catch (NullPointerException e) { return emptyPhotos; }
    }


    @Override
    public void onViewAttachedToWindow()
    {
        helper.attach();
    }

    @Override
    public void onViewDetachedFromWindow() {
        helper.dettach();
    }
}
