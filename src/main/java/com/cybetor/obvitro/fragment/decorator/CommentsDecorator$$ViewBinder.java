package com.cybetor.obvitro.fragment.decorator;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybetor.obvitro.R;

public class CommentsDecorator$$ViewBinder<T extends CommentsDecorator> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both views are required, so binding fails if the layout lacks either id.
    view = (View) finder.findRequiredView(source, R.id.comment_input_field, "field 'commentInput' and method 'onEditorAction'");
    target.commentInput = (EditText) finder.castView(view, R.id.comment_input_field, "field 'commentInput'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(
          finder.<EditText>castParam(p0, "onEditorAction", 0, "onEditorAction", 0), p1, p2);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.interaction, "field 'sendComment' and method 'onSendTap'");
    target.sendComment = view;
    // Debounced clicks keep a rapid double tap from sending the same comment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onSendTap(p0);
      }
    });
  }

  /**
   * Both fields return to null, which the decorator's null checks rely on.
   */
  @Override public void unbind(T target) {
    target.commentInput = null;
    target.sendComment = null;
  }
}
