/*
 * Wraps the parent web fragment's view in a blog_post layout and exposes the parent's url-load
 * event handler again.
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.WebTokenActivity;
import com.cybetor.obvitro.fragment.decorator.UrlLoaderDecorator;
import com.squareup.otto.Subscribe;

/**
 * A blog post (route "blog"): the web page of its url, under a toolbar that holds the route's menu
 * (share).
 */
public class BlogPostFragment extends WebTokenActivity.WebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.blog_post, container, false);
        // Zero size with weight 1 lets the web view take whatever room the layout's other children
        // leave along its axis.
        root.addView(super.onCreateView(inflater, root, savedInstanceState), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Subscribe
    @Override
    public void onLoadUrl(UrlLoaderDecorator.LoadUrl load) {
        super.onLoadUrl(load);
    }
}
