package com.cybetor.obvitro.fragment.decorator;

import com.cybetor.obvitro.R;

/**
 * A list screen without the camera button: the plain recycler layout instead of
 * RecyclerViewFragment's default with the camera.
 */
public class NoCameraLayoutInstigator extends Decorator implements Decorator.LayoutIdInstigator {

    @Override
    public int getLayoutId() {
        return R.layout.screen_recycler_view;
    }
}
