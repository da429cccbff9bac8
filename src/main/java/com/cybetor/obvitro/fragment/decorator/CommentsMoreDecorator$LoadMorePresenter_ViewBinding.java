package com.cybetor.obvitro.fragment.decorator;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

/**
 * Sets LoadMorePresenter's text and progress views and routes clicks on comments_more to
 * onCommentsMore. All three ids must be in the layout.
 */
public class CommentsMoreDecorator$LoadMorePresenter_ViewBinding implements Unbinder {
    private CommentsMoreDecorator.LoadMorePresenter target;

    public CommentsMoreDecorator$LoadMorePresenter_ViewBinding(final CommentsMoreDecorator.LoadMorePresenter target, View source) {
        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.text, "field 'textView'");
        target.textView = view;
        view = Utils.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.progressView = view;
        view = Utils.findRequiredView(source, R.id.comments_more, "method 'onCommentsMore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCommentsMore(p0);
            }
        });
    }

    @Override public void unbind() {
        CommentsMoreDecorator.LoadMorePresenter target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Only the view fields are cleared; the click listener stays on the view.
        target.textView = null;
        target.progressView = null;
    }
}
