/*
 * Shows a notice in place of a user's recycler content while that user is blocked or restricted.
 * The user id is read in onCreate, the observable is looked up in onViewCreated and listened to
 * between onStart and onStop, and setupRecycler supplies the context and the wrap adapter. Each
 * update either sets the notice as the adapter's custom view or clears it, and onDestroyView drops
 * all view-bound references.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.User;

public class BlockedUserDecorator extends Decorator implements Decorator.RecyclerDecorator, AbstractObservableData.ObservableDataListener<User> {

  private String id;
  private Context context;
  private ObservableUser observableUser;

  private WrapAdapter wrapAdapter;

  /**
   * Inflated once per view and reused by later updates.
   */
  private View blockedUser;

  @Override
  public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
    id = fragment.getArguments().getString("NavIntent.key.userId");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    observableUser = ObservableUser.get(id);
  }

  @Override
  public void onStart() {
    observableUser.addListener(this);
  }

  @Override
  public void onStop() {
    observableUser.removeListener(this);
  }

  @Override
  public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recycler, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
    context = fragment.getActivity();
    this.wrapAdapter = wrapAdapter;
  }

  @Override
  public void onDestroyView() {
    wrapAdapter = null;
    context = null;
    blockedUser = null;
    observableUser = null;
  }

  @Override
  public void onDataUpdate(User data) {
    // Depends on setupRecycler having set context and wrapAdapter before the first update arrives.
    if (data.blocked || data.restricted) {

      if (blockedUser == null) {
        // The text is chosen only at first inflation, and blocked wins over restricted when both
        // are set.
        blockedUser = LayoutInflater.from(context).inflate(R.layout.empty_text, null);
        ((TextView) blockedUser.findViewById(R.id.text)).setText(data.blocked ? R.string.block_user_blocked_adapter_text : R.string.restricted_user_blocked_adapter_text);
      }
      wrapAdapter.setCustomView(blockedUser);
    } else {
      // When neither flag is set, the custom view is cleared.
      wrapAdapter.setCustomView(null);
    }
  }
}
