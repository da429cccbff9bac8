/*
 * Adds spacing around cards in a RecyclerView, chosen by the card_columns resource. With one
 * column, each card gets only a bottom gap. With more, each card gets an equal gap on every side
 * and the list gets matching padding. SimpleSeparatorDecorator applies the same fixed offsets to
 * every item.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.generics.GenericAdapter;

public class CardSpaceDecorator extends Decorator implements Decorator.RecyclerDecorator {
    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        // setup space between cards
        int spacePixels = App.the().getResources().getDimensionPixelSize(R.dimen.card_padding);
		// With more than one column, a card_padding of 16 gives 32 px between adjacent cards (16 +
		// 16) and 32 px at the list edges (16 padding + 16 offset), so gaps stay even.
		if (App.the().getResources().getInteger(R.integer.card_columns)<=1) {
            recyclerView.addItemDecoration(new SimpleSeparatorDecorator(0, 0, 0, spacePixels));
            // With clipping disabled, items can draw into the list's padding area.
            recyclerView.setClipToPadding(false);
        }
        else {
            recyclerView.addItemDecoration(new SimpleSeparatorDecorator(spacePixels, spacePixels, spacePixels, spacePixels));
            recyclerView.setPadding(spacePixels,spacePixels,spacePixels,spacePixels);
            recyclerView.setClipToPadding(false);
        }
    }

    public static class SimpleSeparatorDecorator extends RecyclerView.ItemDecoration {

        private final Paint paint;
        private final int spaceLeft;
        private final int spaceRight;
        private final int spaceTop;
        private final int spaceBottom;

        public SimpleSeparatorDecorator(int spaceLeft, int spaceTop, int spaceRight, int spaceBottom) {
            this(spaceLeft, spaceTop, spaceRight, spaceBottom, 0);
        }

        public SimpleSeparatorDecorator(int spaceLeft, int spaceTop, int spaceRight, int spaceBottom, int color) {
            super();
            this.spaceLeft = spaceLeft;
            this.spaceRight = spaceRight;
            this.spaceTop = spaceTop;
            this.spaceBottom = spaceBottom;
            // A Paint is created only for a nonzero color; with color 0, paint stays null.
            if (color != 0) {
                paint = new Paint();
                paint.setColor(color);
            } else {
                paint = null;
            }
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(spaceLeft, spaceTop, spaceRight, spaceBottom);
        }
    }

}
