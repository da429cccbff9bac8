/*
 * Turns off a recycler fragment's refresh control once its view exists. onCreate casts the host to
 * RecyclerViewFragment, which throws for any other fragment type. onViewCreated disables refresh,
 * and onDestroy drops the reference.
 */
package com.cybetor.obvitro.fragment.decorator.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.decorator.Decorator;

public class DisableRecyclerOptionsDecorator extends Decorator {
    private RecyclerViewFragment fragment;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        super.onCreate(fragment, savedInstanceState);

        this.fragment = (RecyclerViewFragment) fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Depends on the fragment stored in onCreate and on its refresh control being available
        // once the view is created.
        fragment.refresh.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        fragment = null;
    }
}
