/*
 * Binds a MissionInNewsHolder's title, subtitle and backdrop fields to views found by id under
 * source, and sends backdrop clicks to the holder's onTapBackdrop. unbind sets those fields and
 * the stored target to null, so it can run only once per binding.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.PressStateImageView;

public class MissionInNewsHolder_ViewBinding implements Unbinder {
  private MissionInNewsHolder target;

  public MissionInNewsHolder_ViewBinding(final MissionInNewsHolder target, View source) {
    this.target = target;
    View view;
    // A missing id throws here, and the quoted text names the field in that error message.
    view = Utils.findRequiredView(source, R.id.mission_title, "field 'title'");
    target.title = Utils.castView(view, R.id.mission_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mission_subtitle, "field 'subtitle'");
    target.subtitle = Utils.castView(view, R.id.mission_subtitle, "field 'subtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mission_backdrop, "field 'backdrop' and method 'onTapBackdrop'");
    target.backdrop = Utils.castView(view, R.id.mission_backdrop, "field 'backdrop'", PressStateImageView.class);
    // The debouncing listener drops a click that comes right after another, so a quick double tap
    // calls onTapBackdrop once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTapBackdrop(p0);
      }
    });
  }

  @Override public void unbind() {
    MissionInNewsHolder target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.title = null;
    target.subtitle = null;
    target.backdrop = null;
  }
}
