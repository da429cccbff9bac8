/*
 * Connects OpenEditPageOne's view fields to the children of a source view and sends clicks on the
 * close and try-this-edit views to the target's onClick. The constructor looks up each view by id
 * and fails if one is missing or has the wrong type. It keeps the two clickable views so that
 * unbind can later detach their listeners. unbind clears every field and may run once per binding.
 */
package com.cybetor.obvitro.widgets;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class OpenEditPageOne_ViewBinding implements Unbinder {
  private OpenEditPageOne target;

  /**
   * Close view, kept so unbind can remove its click listener.
   */
  private View view2131296917;

  /**
   * Try-this-edit view, kept for the same reason.
   */
  private View view2131296920;

  @UiThread
  public OpenEditPageOne_ViewBinding(OpenEditPageOne target) {
    // The target itself is the view that is searched for the bound children.
    this(target, target);
  }

  @UiThread
  public OpenEditPageOne_ViewBinding(final OpenEditPageOne target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.open_edit_page_2_recycler, "field 'recycler'", RecyclerView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.open_edit_page_1_description, "field 'description'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.open_edit_page_1_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.open_edit_page_1_close, "field 'close' and method 'onClick'");
    target.close = Utils.castView(view, R.id.open_edit_page_1_close, "field 'close'", ImageButton.class);
    view2131296917 = view;
    // The debouncing listener filters out rapid repeated taps before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.buttonText = Utils.findRequiredViewAsType(source, R.id.open_edit_page_1_button_text, "field 'buttonText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.open_edit_page_1_try_this_edit, "field 'tryThisEditButton' and method 'onClick'");
    target.tryThisEditButton = Utils.castView(view, R.id.open_edit_page_1_try_this_edit, "field 'tryThisEditButton'", FrameLayout.class);
    view2131296920 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenEditPageOne target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw instead of running a second time.
    this.target = null;

    target.recycler = null;
    target.description = null;
    target.title = null;
    target.close = null;
    target.buttonText = null;
    target.tryThisEditButton = null;

    // Removing the listeners stops the views from calling back into a target whose fields are now
    // null.
    view2131296917.setOnClickListener(null);
    view2131296917 = null;
    view2131296920.setOnClickListener(null);
    view2131296920 = null;
  }
}
