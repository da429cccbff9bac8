/*
 * Keeps the host fragment's title in step with one album. The album's observable is looked up by
 * the id in the fragment arguments. It is listened to only between onStart and onStop, and each
 * update passes the album name to the decorators as a new title. The same observable supplies the
 * FAB data.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.cybetor.obvitro.fragment.DecoratedFragment;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.sdk.Album;

public class AlbumTitleDecorator extends Decorator implements Decorator.FABDataInstigator, Decorator.TitleInstigator, AbstractObservableData.ObservableDataListener<Album> {
  private DecoratedFragment fragment;
  private ObservableAlbum observableAlbum;

  @Override
  public void onCreate(Fragment f, @Nullable Bundle savedInstanceState) {
    // Requires the host to be a DecoratedFragment, since onDataUpdate uses its decorators.
    fragment = (DecoratedFragment) f;
    observableAlbum = ObservableAlbum.get(fragment.getArguments().getString("NavIntent.key.albumId"));
  }

  @Override
  public void onDestroy() {
    observableAlbum = null;
  }

  @Override
  public void onStart() {
    observableAlbum.addListener(this);
  }

  @Override
  public void onStop() {
    observableAlbum.removeListener(this);
  }

  @Override
  public void onDataUpdate(Album data) {
    fragment.decorators().invokeOnNewTitle(data.name);
  }

  @Override
  public Object getFABData() {
    // Null after onDestroy, or whenever the observable holds no data.
    return observableAlbum != null ? observableAlbum.getData() : null;
  }
}
