/*
 * Binds CarouselHolder's header texts, recycler, call-to-action button, text and spacer. It sends
 * clicks on five views to the same onCallToAction: title, subtitle, button, text and arrow. Each
 * clicked view is stored in its own field, so unbind can detach all five listeners after the
 * holder's fields are nulled. Calling unbind twice throws.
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

public final class CarouselHolder_ViewBinding implements Unbinder {
  private CarouselHolder target;

  /**
   * Title view; the title is both a field and a click target.
   */
  private View view2131296392;

  private View view2131296391;

  private View view2131296351;

  private View view2131297197;

  /**
   * Arrow view; it has a listener but no holder field, so this reference is the only way to detach
   * it.
   */
  private View view2131297198;

  @UiThread
  public CarouselHolder_ViewBinding(final CarouselHolder target, View source) {
    this.target = target;

    View view;
    // The view is found once and cast to TextView for the title field, and the same view receives
    // the click listener.
    view = Utils.findRequiredView(source, R.id.card_header_title, "field 'title' and method 'onCallToAction'");
    target.title = Utils.castView(view, R.id.card_header_title, "field 'title'", TextView.class);
    view2131296392 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallToAction(p0);
      }
    });
    // The subtitle triggers the same action as the title, so a tap anywhere on the header behaves
    // alike.
    view = Utils.findRequiredView(source, R.id.card_header_subtitle, "field 'subtitle' and method 'onCallToAction'");
    target.subtitle = Utils.castView(view, R.id.card_header_subtitle, "field 'subtitle'", TextView.class);
    view2131296391 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallToAction(p0);
      }
    });
    // The recycler and bottomSpace are plain fields with no click handling.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    // buttonCta must be a LinearLayout; a different view type in the layout makes castView throw.
    view = Utils.findRequiredView(source, R.id.btn_cta, "field 'buttonCta' and method 'onCallToAction'");
    target.buttonCta = Utils.castView(view, R.id.btn_cta, "field 'buttonCta'", LinearLayout.class);
    view2131296351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallToAction(p0);
      }
    });
    // The CTA text has its own listener too, so a tap on it reaches onCallToAction even when it
    // sits inside the button.
    view = Utils.findRequiredView(source, R.id.txt_cta, "field 'textCta' and method 'onCallToAction'");
    target.textCta = Utils.castView(view, R.id.txt_cta, "field 'textCta'", TextView.class);
    view2131297197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallToAction(p0);
      }
    });
    target.bottomSpace = Utils.findRequiredViewAsType(source, R.id.bottom_space, "field 'bottomSpace'", Space.class);
    // The arrow is looked up only for its listener; nothing in the holder refers to it.
    view = Utils.findRequiredView(source, R.id.txt_cta_arrow, "method 'onCallToAction'");
    view2131297198 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallToAction(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets this.target be cleared before the holder's six fields are reset.
    CarouselHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.recycler = null;
    target.buttonCta = null;
    target.textCta = null;
    target.bottomSpace = null;

    // The listeners are removed through the stored views, because the holder fields, and the
    // arrow's lack of one, no longer reach them.
    view2131296392.setOnClickListener(null);
    view2131296392 = null;
    view2131296391.setOnClickListener(null);
    view2131296391 = null;
    view2131296351.setOnClickListener(null);
    view2131296351 = null;
    view2131297197.setOnClickListener(null);
    view2131297197 = null;
    view2131297198.setOnClickListener(null);
    view2131297198 = null;
  }
}
