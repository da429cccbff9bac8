/*
 * Binds a grid card whose header title, subtitle, call-to-action button, its text and an arrow all
 * forward taps to one handler, onCallToAction, next to a recycler and a bottom spacer that have no
 * listener. The constructor finds each view in the source, throwing if an id is missing or
 * mistyped, stores it on the GridHolder, and keeps every clickable view in its own field. unbind
 * may run only once: it nulls the holder's fields, then clears and forgets all five listeners.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public final class GridHolder_ViewBinding implements Unbinder {
  private GridHolder target;

  private View view7f0d00ee;

  private View view7f0d00f2;

  private View view7f0d00b2;

  private View view7f0d00ef;

  private View view7f0d00f0;

  @UiThread
  public GridHolder_ViewBinding(final GridHolder target, View source) {
    this.target = target;

    View view;
    // Because the title and subtitle are clickable too, a tap anywhere on the header text counts
    // as a call to action; onCallToAction receives the tapped view as its argument.
    view = Utils.findRequiredView(source, R.id.card_header_title, "field 'title' and method 'onCallToAction'");
    target.title = Utils.castView(view, R.id.card_header_title, "field 'title'", TextView.class);
    view7f0d00ee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallToAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_header_subtitle, "field 'subtitle' and method 'onCallToAction'");
    target.subtitle = Utils.castView(view, R.id.card_header_subtitle, "field 'subtitle'", TextView.class);
    view7f0d00f2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallToAction(p0);
      }
    });
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_cta, "field 'buttonCta' and method 'onCallToAction'");
    target.buttonCta = Utils.castView(view, R.id.btn_cta, "field 'buttonCta'", LinearLayout.class);
    view7f0d00b2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallToAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_cta, "field 'textCta' and method 'onCallToAction'");
    target.textCta = Utils.castView(view, R.id.txt_cta, "field 'textCta'", TextView.class);
    view7f0d00ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallToAction(p0);
      }
    });
    target.bottomSpace = Utils.findRequiredViewAsType(source, R.id.bottom_space, "field 'bottomSpace'", Space.class);
    // The arrow gets a listener but no holder field, so this field is the only reference that lets
    // unbind detach it.
    view = Utils.findRequiredView(source, R.id.txt_cta_arrow, "method 'onCallToAction'");
    view7f0d00f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallToAction(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GridHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is set to null before any field is cleared, so a repeated call fails on the null
    // check above.
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.recycler = null;
    target.buttonCta = null;
    target.textCta = null;
    target.bottomSpace = null;

    // Nulling the holder fields alone would leave the anonymous listeners, each of which holds the
    // holder, attached to views that may outlive it.
    view7f0d00ee.setOnClickListener(null);
    view7f0d00ee = null;
    view7f0d00f2.setOnClickListener(null);
    view7f0d00f2 = null;
    view7f0d00b2.setOnClickListener(null);
    view7f0d00b2 = null;
    view7f0d00ef.setOnClickListener(null);
    view7f0d00ef = null;
    view7f0d00f0.setOnClickListener(null);
    view7f0d00f0 = null;
  }
}
