/*
 * Ties the app-index flow to users: it takes the user id argument and its observable, uses segment
 * "u" in the indexed path, and builds a title from the full name followed by "@" and the nickname.
 */
package com.cybetor.obvitro.fragment.decorator;

import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.sdk.User;

public class AppIndexUserDecorator extends AppIndexDecorator<User> {
  @Override
  protected AbstractObservableData<User> createObservable(String id) {
    return ObservableUser.get(id);
  }

  @Override
  protected String getIdKey() {
    return "NavIntent.key.userId";
  }

  @Override
  protected String getTypeSegment() {
    return "u";
  }

  @Override
  protected String getTitle(User data) {
    return "PhotoApp "+data.fullname + " @"+data.nickname;
  }
}
