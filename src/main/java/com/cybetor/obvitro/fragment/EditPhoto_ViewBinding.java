/*
 * Binds views from an EditPhoto layout to fields on an EditPhoto target and sends clicks on six of
 * those views to its clickListener method. The constructor looks up each view by id under the
 * source view and stores it on the target. For each clickable view it also keeps a reference of
 * its own, so unbind can remove that view's listener later. The constructor must run first; unbind
 * can then run once, and a second call throws.
 */
package com.cybetor.obvitro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.asolutions.widget.RowLayout;
import com.cybetor.obvitro.R;
import com.obvitro.chips.ChipsEditText;
import com.obvitro.ui.view.AutocompletePopover;

public class EditPhoto_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here means the bindings were already
   * released.
   */
  private EditPhoto target;

  /**
   * Each view field of this kind is kept apart from the target's field, so unbind can still reach
   * the view and remove its listener after the target fields are nulled.
   */
  private View view2131296285;

  private View view2131296569;

  private View view2131296523;

  private View view2131296877;

  private View view2131297050;

  /**
   * The delete view has no field on the target, so this is the only reference to it that unbind
   * can use.
   */
  private View view2131296509;

  @UiThread
  public EditPhoto_ViewBinding(final EditPhoto target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.add_album, "field 'add_album' and method 'clickListener'");
    target.add_album = view;
    view2131296285 = view;
    // Butter Knife's debouncing listener drops clicks that come too quickly after the last one,
    // then forwards the rest to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.faded_bg, "field 'faded_bg' and method 'clickListener'");
    target.faded_bg = view;
    view2131296569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickListener(p0);
      }
    });
    target.caption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'caption'", ChipsEditText.class);
    target.popover = Utils.findRequiredViewAsType(source, R.id.popover, "field 'popover'", AutocompletePopover.class);
    target.tags_container = Utils.findRequiredView(source, R.id.tags_list_container, "field 'tags_container'");
    target.tags_list = Utils.findRequiredViewAsType(source, R.id.tags_list, "field 'tags_list'", RowLayout.class);
    view = Utils.findRequiredView(source, R.id.done, "field 'done' and method 'clickListener'");
    target.done = view;
    view2131296523 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickListener(p0);
      }
    });
    target.preposition = Utils.findRequiredViewAsType(source, R.id.preposition_of_place, "field 'preposition'", TextView.class);
    target.outerTagsLayout = Utils.findRequiredViewAsType(source, R.id.outer_tags_layout, "field 'outerTagsLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.photo_upload_with_button, "field 'people_button' and method 'clickListener'");
    // castView checks that the found view is a Button and throws with the description if not, so
    // changing the widget type in the layout fails at bind time.
    target.people_button = Utils.castView(view, R.id.photo_upload_with_button, "field 'people_button'", Button.class);
    view2131296877 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.this_photo_has_boobs, "field 'sensitive_checkbox' and method 'clickListener'");
    target.sensitive_checkbox = Utils.castView(view, R.id.this_photo_has_boobs, "field 'sensitive_checkbox'", CheckedTextView.class);
    view2131297050 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickListener(p0);
      }
    });
    target.sensitive_checkbox_line = Utils.findRequiredView(source, R.id.this_photo_has_boobs_line, "field 'sensitive_checkbox_line'");
    // Bound only for its click handler; no field on the target receives this view.
    view = Utils.findRequiredView(source, R.id.delete_this_photo, "method 'clickListener'");
    view2131296509 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickListener(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local first so the target's fields can still be cleared after this.target is set
    // to null.
    EditPhoto target = this.target;
    // Guards against a second unbind, which would otherwise call setOnClickListener on views
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.add_album = null;
    target.faded_bg = null;
    target.caption = null;
    target.popover = null;
    target.tags_container = null;
    target.tags_list = null;
    target.done = null;
    target.preposition = null;
    target.outerTagsLayout = null;
    target.people_button = null;
    target.sensitive_checkbox = null;
    target.sensitive_checkbox_line = null;

    // Removing the listeners stops these views from holding the anonymous listeners, which each
    // reference the target.
    view2131296285.setOnClickListener(null);
    view2131296285 = null;
    view2131296569.setOnClickListener(null);
    view2131296569 = null;
    view2131296523.setOnClickListener(null);
    view2131296523 = null;
    view2131296877.setOnClickListener(null);
    view2131296877 = null;
    view2131297050.setOnClickListener(null);
    view2131297050 = null;
    view2131296509.setOnClickListener(null);
    view2131296509 = null;
  }
}
