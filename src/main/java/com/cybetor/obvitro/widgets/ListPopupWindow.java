package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

/**
 * A list popup whose rows are parted by a divider of the given drawable and height.
 */
public class ListPopupWindow extends android.support.v7.widget.ListPopupWindow {

    private Drawable divider;
    private int dividerHeight = -1;

    public ListPopupWindow(Context context) {
        super(context);
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public void setDividerHeight(int height) {
        dividerHeight = height;
    }

    /** the list exists once shown; the divider goes on it then */
    @Override
    public void show() {
        super.show();
        ListView list = getListView();
        if (list != null) {
            if (divider != null) list.setDivider(divider);
            if (dividerHeight >= 0) list.setDividerHeight(dividerHeight);
        }
    }
}
