/*
 * Makes the device back button act as up navigation: back calls BaseActivity.onUpPressed and
 * reports the press as handled, while up presses are reported as not handled. The activity is held
 * from onCreate to onDestroy.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.navi.DeviceNavigation;

public class BackIsUpDecorator extends Decorator implements DeviceNavigation {
  private Activity activity;

  @Override
  public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
    activity = fragment.getActivity();
  }

  @Override
  public void onDestroy() {
    activity = null;
  }

  @Override
  public boolean onUpNavigationPressed() {
    return false;
  }

  @Override
  public boolean onBackPressed() {
    // After onDestroy, or when the fragment had no activity, back is left to default handling.
    if (activity == null) {
      return false;
    } else {
      BaseActivity.onUpPressed(activity, true);
      return true;
    }
  }
}
