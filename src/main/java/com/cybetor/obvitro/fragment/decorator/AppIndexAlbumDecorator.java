/*
 * Ties the app-index flow to albums: it takes the album id argument and its observable, uses
 * segment "a" in the indexed path, and builds a title that ends with the album name.
 */
package com.cybetor.obvitro.fragment.decorator;

import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.sdk.Album;

public class AppIndexAlbumDecorator extends AppIndexDecorator<Album> {
  @Override
  protected AbstractObservableData<Album> createObservable(String id) {
    return ObservableAlbum.get(id);
  }

  @Override
  protected String getIdKey() {
    return "NavIntent.key.albumId";
  }

  @Override
  protected String getTypeSegment() {
    return "a";
  }

  @Override
  protected String getTitle(Album data) {
    return "PhotoApp "+data.name;
  }
}
