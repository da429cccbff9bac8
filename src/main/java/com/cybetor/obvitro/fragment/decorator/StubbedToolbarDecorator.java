package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;

import com.cybetor.obvitro.R;

/**
 * Looks for Toolbar either as already inflated or in ViewStub and sets titles on it
 *
 */
public class StubbedToolbarDecorator extends Decorator implements Decorator.TitleDecorator {

    private Toolbar toolbar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // search for resource if not provided
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // no Toolbar has been set yet, search for a stub
        if(toolbar == null)
        {
            // When the layout has no inflated toolbar, it must contain a ViewStub with id
            // toolbar_stub. Inflating the stub replaces it and returns the new Toolbar.
            toolbar = (Toolbar) ((ViewStub)view.findViewById(R.id.toolbar_stub)).inflate();
        }
    }

    @Override
    public void onDestroyView() {
        toolbar = null;
    }

    @Override
    public void onNewTitle(CharSequence title) {
        // Titles must arrive between onViewCreated and onDestroyView, while toolbar is set.
        toolbar.setTitle(title);
    }
}
