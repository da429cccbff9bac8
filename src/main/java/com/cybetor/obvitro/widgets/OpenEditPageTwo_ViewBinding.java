/*
 * Connects OpenEditPageTwo's view fields to the children of a source view and sends clicks on the
 * close and gallery views to the target's onClick. Each lookup by id fails if the view is missing
 * or has the wrong type. The two clickable views are kept so that unbind can detach their
 * listeners. unbind nulls the target's fields and throws if it is called a second time.
 */
package com.cybetor.obvitro.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class OpenEditPageTwo_ViewBinding implements Unbinder {
  private OpenEditPageTwo target;

  /**
   * Close view, kept so unbind can clear its listener.
   */
  private View view2131296921;

  /**
   * Gallery view, kept for the same reason.
   */
  private View view2131296923;

  @UiThread
  public OpenEditPageTwo_ViewBinding(OpenEditPageTwo target) {
    // Uses the target itself as the view that is searched.
    this(target, target);
  }

  @UiThread
  public OpenEditPageTwo_ViewBinding(final OpenEditPageTwo target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.open_edit_page_2_recycler, "field 'recycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.open_edit_page_2_close, "field 'close' and method 'onClick'");
    target.close = Utils.castView(view, R.id.open_edit_page_2_close, "field 'close'", ImageButton.class);
    view2131296921 = view;
    // The debouncing listener filters out rapid repeated taps before they reach the target's
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.open_edit_page_2_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.open_edit_page_2_description, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.open_edit_page_2_gallery, "field 'gallery' and method 'onClick'");
    target.gallery = Utils.castView(view, R.id.open_edit_page_2_gallery, "field 'gallery'", Button.class);
    view2131296923 = view;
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
    OpenEditPageTwo target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail fast.
    this.target = null;

    target.recycler = null;
    target.close = null;
    target.title = null;
    target.description = null;
    target.gallery = null;

    // Detaching the listeners stops clicks from reaching a target whose fields are now null.
    view2131296921.setOnClickListener(null);
    view2131296921 = null;
    view2131296923.setOnClickListener(null);
    view2131296923 = null;
  }
}
