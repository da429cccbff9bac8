/*
 * Binds discover items to DiscoverView rows and slides in the rows most recently added at the
 * front. addUpFront records how many items arrived and opens a one-second window. While the window
 * is open, getView animates rows at those positions in from alternating sides. clearAnimation
 * stops further slides.
 */
package com.cybetor.obvitro.adapter;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.widgets.DiscoverView;
import com.obvitro.sdk.DiscoverItem;
import com.obvitro.zeppelin.ListAdapter;

import java.util.List;

public class DiscoverItemAdapter extends ListAdapter<DiscoverItem>
{
    private DiscoverView.DiscoverListener listener;
    private boolean uniformHeight;

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DiscoverView row = convertView != null ? (DiscoverView) convertView : null;

        if( row == null )
        {
            row = new DiscoverView(parent.getContext());
            // The listener is applied only to newly created rows, so setListener must come before
            // rows are built.
            row.setDiscoverListener(listener);
        }

        DiscoverItem discoverItem = getItem(position);
        row.uniformHeight(uniformHeight).setDiscoverItem(discoverItem);

        // animate only while the time out runs and only the items recently added up front
        if( System.currentTimeMillis() < animateTopItemsTimeOut && numberTopItemsToAnimate > 0 && position < numberTopItemsToAnimate )
        {
            ObjectAnimator anim = ObjectAnimator.ofFloat(row, "translationX",
                    position%2 == 0 ? App.the().getScreenWidth() : -App.the().getScreenWidth(),
                    0)
                    .setDuration(444);
            anim.start();
        }

        return row;
    }

    public void setListener( DiscoverView.DiscoverListener listener )
    {
        this.listener = listener;
    }

    // ------------------------------------------------------
    // Slide-in animation of items added up front
    // ------------------------------------------------------
    private int numberTopItemsToAnimate;
    /**
     * Wall-clock time in milliseconds after which no slide-in starts.
     */
    private long animateTopItemsTimeOut;

    public DiscoverItemAdapter uniformHeight(boolean uniformHeight)
    {
        this.uniformHeight = uniformHeight;
        return this;
    }

    @Override
    public void addUpFront(List<DiscoverItem> items)
    {
        // Adding null sets up no animation, but the call still reaches the superclass.
        if( items != null )
        {
            numberTopItemsToAnimate = items.size();
            animateTopItemsTimeOut = System.currentTimeMillis()+1000;
        }

        super.addUpFront(items);
    }

    public void clearAnimation()
    {
        numberTopItemsToAnimate = 0;
    }
}
