package com.cybetor.obvitro.fragment.decorator;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybetor.obvitro.R;

/**
 * Sets LoadMorePresenter's text and progress views and routes clicks on comments_more to
 * onCommentsMore. All three ids must be in the layout.
 */
public class CommentsMoreDecorator$LoadMorePresenter$$ViewBinder<T extends CommentsMoreDecorator.LoadMorePresenter> implements ButterKnife.ViewBinder<T>{

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.text, "field 'textView'");
        target.textView = view;
        view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.progressView = view;
        view = finder.findRequiredView(source, R.id.comments_more, "method 'onCommentsMore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCommentsMore(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the view fields are cleared; the click listener stays on the view.
        target.textView = null;
        target.progressView = null;
    }
}
