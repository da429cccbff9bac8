/*
 * Hides the soft keyboard on scroll by attaching a HideKeyboardOnScroll helper to the screen's
 * pager, or to its recycler when no pager is found, while the fragment is started. The helper is
 * created on view creation only if one of those views exists, attached in onStart, detached in
 * onStop and dropped with the view.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.view.View;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.callback.HideKeyboardOnScroll;

public class HideKeyboardOnScrollDecorator extends Decorator{
    private HideKeyboardOnScroll hideKeyboardOnScroll;
    private View view;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.view = view.findViewById(R.id.pager);

        if(this.view == null){
            this.view = view.findViewById(R.id.recycler);
        }

        if(this.view != null){
            hideKeyboardOnScroll = new HideKeyboardOnScroll();
        }
    }

    @Override
    public void onDestroyView() {
        view = null;
        hideKeyboardOnScroll = null;
    }

    @Override
    public void onStart() {
        if(hideKeyboardOnScroll != null){
            hideKeyboardOnScroll.attach(view);
        }
    }

    @Override
    public void onStop() {
        if(hideKeyboardOnScroll != null){
            hideKeyboardOnScroll.detach();
        }
    }
}
