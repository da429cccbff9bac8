package com.obvitro.holders;

import android.content.res.Resources;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.Layout;

/**
 * A mission of a missions strip: a {@link MissionInNewsHolder} whose item size is the {@link Size}
 * its context factory holds under {@link #SIZE}.
 */
@Layout(R.layout.row_mission_in_news)
public class MissionHolder extends MissionInNewsHolder {

    public static final String SIZE = "com.obvitro.holders.MissionHolder.SIZE";

    /**
     * The width and height of one mission item.
     */
    public static class Size {
        final int width;
        final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * The strip in news: R.integer.missions_in_news items side by side across the content
         * width, between the outside paddings and the item paddings.
         */
        public static Size inNews() {
            Resources r = App.the().getResources();
            float itemPadding = r.getDimensionPixelSize(R.dimen.news_mission_item_padding);
            float outsidePadding = r.getDimensionPixelSize(R.dimen.news_mission_outside_padding);
            float missionsPerRow = r.getInteger(R.integer.missions_in_news);
            float screenWidth = App.getDeviceInfo().widthPixels * r.getFraction(R.dimen.tablet_content_width, 1, 1);
            int width = (int) ((screenWidth - ((missionsPerRow - 1) * itemPadding) - (2 * outsidePadding)) / missionsPerRow);
            return new Size(width, r.getDimensionPixelSize(R.dimen.header_mission_in_news_height));
        }
    }

    public MissionHolder(View view) {
        super(view);
    }

    @Override
    public void create() {
        super.create();
        Size size = GenericContextFactory.getService(getContext(), SIZE);
        if (size != null) {
            itemWidth = size.width;
            itemHeight = size.height;
            itemRatio = (float) itemHeight / (float) itemWidth;
        }
    }
}
