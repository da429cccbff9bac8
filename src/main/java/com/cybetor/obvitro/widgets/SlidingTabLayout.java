package com.cybetor.obvitro.widgets;

/**
 * Tabs of a pager; a pager adapter gives each tab's icon, drawn left of its title.
 */
public class SlidingTabLayout {

    public interface IconPagerAdapter {
        int getLeftDrawableResId(int position);
    }
}
