package com.cybetor.obvitro.fragment.decorator;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class CommentsDecorator_ViewBinding implements Unbinder {
  private CommentsDecorator target;

  public CommentsDecorator_ViewBinding(final CommentsDecorator target, View source) {
    this.target = target;
    View view;
    // Both views are required, so binding fails if the layout lacks either id.
    view = Utils.findRequiredView(source, R.id.comment_input_field, "field 'commentInput' and method 'onEditorAction'");
    target.commentInput = Utils.castView(view, R.id.comment_input_field, "field 'commentInput'", EditText.class);
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(
          Utils.castParam(p0, "onEditorAction", 0, "onEditorAction", 0, EditText.class), p1, p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.interaction, "field 'sendComment' and method 'onSendTap'");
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
  @Override public void unbind() {
    CommentsDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.commentInput = null;
    target.sendComment = null;
  }
}
