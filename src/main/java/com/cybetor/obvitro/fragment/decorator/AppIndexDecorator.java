/*
 * Reports a view action to App Indexing for the entity a fragment shows. The id comes from the
 * arguments in onCreate, and onStart builds the client once, creates the observable, connects and
 * starts listening. The action starts once the client is connected and data is known, through
 * onDataUpdate or through onConnected when data already exists. onStop ends it, disconnects and
 * clears it, so each start/stop cycle reports at most one action. Subclasses supply the
 * observable, the argument key, the path segment and the title.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obvitro.observable.AbstractObservableData;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class AppIndexDecorator<T> extends Decorator implements AbstractObservableData.ObservableDataListener<T>, GoogleApiClient.ConnectionCallbacks {
  private Context context;

  private GoogleApiClient client;
  private String id;
  private AbstractObservableData<T> observable;
  private Action viewAction = null;

  protected abstract AbstractObservableData<T> createObservable(String id);
  protected abstract String getIdKey();
  protected abstract String getTypeSegment();
  protected abstract String getTitle(T data);

  /**
   * Value of the entry_type query parameter; subclasses may override it.
   */
  protected String getEntryType() {
    return "app_index";
  }

  @Override
  public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
    id = fragment.getArguments().getString(getIdKey());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The context captured here is needed by onStart to build the client, so onViewCreated must
    // run before onStart.
    context = view.getContext();
  }

  @Override
  public void onDestroyView() {
    context = null;
    observable = null;
  }

  @Override
  public void onStart() {
    if (client == null) {
      // The client survives stop/start cycles and is built only once, with the first view's
      // context.
      client = new GoogleApiClient.Builder(context).addApi(AppIndex.APP_INDEX_API).build();
    }

    if (observable == null) {
      observable = createObservable(id);
    }

    // Callbacks are registered again on every start because onConnected or onStop unregisters
    // them.
    client.registerConnectionCallbacks(this);
    client.connect();

    observable.addListener(this);
  }

  @Override
  public void onStop() {
    if (observable != null) {
      observable.removeListener(this);
    }

    // An action is ended only if one was started and the client is still connected.
    if (viewAction != null && client.isConnected()) {
      AppIndex.AppIndexApi.end(client, viewAction);
    }

    client.unregisterConnectionCallbacks(this);
    client.disconnect();
    // Cleared so the next start can report a fresh action.
    viewAction = null;
  }

  @Override
  public void onDataUpdate(T data) {
    // Starts at most one action per cycle. Data that arrives before the connection is ignored here
    // and is picked up by onConnected.
    if (viewAction == null && client.isConnected()) {
      // For example, segment "u" and id "42" give a path ending in /u/42, followed by
      // ?entry_type=app_index.
      Uri.Builder builder = Uri.parse("android-app://com.cybetor.obvitro/https/www.photoapp.example/" + getTypeSegment() + "/" + id).buildUpon();
      builder.appendQueryParameter("entry_type", getEntryType());
      viewAction = Action.newAction(Action.TYPE_VIEW, getTitle(data), builder.build());
      AppIndex.AppIndexApi.start(client, viewAction);
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    if (observable != null) {
      T data = observable.getData();

      if (data != null) {
        onDataUpdate(data);

        // Once the action has started, the callbacks are dropped so a reconnect in the same cycle
        // does not retry; with no data yet they remain registered.
        if (client != null)
          client.unregisterConnectionCallbacks(this);
      }
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
  }
}
