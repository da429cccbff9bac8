/*
 * Passes each new title to the activity of the fragment given in onCreate; after onDestroy, or
 * while that fragment has no activity, the title is dropped.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class SettingsTitleDecorator extends Decorator implements Decorator.TitleDecorator {

  Fragment fragment;

  @Override
  public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
    this.fragment = fragment;
  }

  @Override
  public void onDestroy() {
    fragment = null;
  }

  @Override
  public void onNewTitle(CharSequence title) {

    FragmentActivity a = fragment!=null?fragment.getActivity():null;

    if(a!=null) a.setTitle(title);
  }
}
