/*
 * Binds SettingsEditProfileFragment's profile and cover pictures, its name, handle and about edit
 * fields and its character count text from a view tree. It also routes taps on the two change
 * areas to the fragment's one onClick method, which gets the tapped view. All eight ids are
 * required, and a missing one throws with the quoted description. unbind clears the six fields and
 * the link to the target, and a second call throws.
 */
package com.cybetor.obvitro.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.PressStateImageView;

public class SettingsEditProfileFragment_ViewBinding implements Unbinder {
  private SettingsEditProfileFragment target;

  public SettingsEditProfileFragment_ViewBinding(final SettingsEditProfileFragment target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.settings_edit_profile_profile_pic, "field 'imgProfilePic'");
        target.imgProfilePic = Utils.castView(view, R.id.settings_edit_profile_profile_pic, "field 'imgProfilePic'", PressStateImageView.class);
        view = Utils.findRequiredView(source, R.id.settings_edit_profile_cover_photo, "field 'imgCoverPhoto'");
        target.imgCoverPhoto = Utils.castView(view, R.id.settings_edit_profile_cover_photo, "field 'imgCoverPhoto'", PressStateImageView.class);
        view = Utils.findRequiredView(source, R.id.settings_edit_profile_name, "field 'editName'");
        target.editName = Utils.castView(view, R.id.settings_edit_profile_name, "field 'editName'", EditText.class);
        view = Utils.findRequiredView(source, R.id.settings_edit_profile_userhandle, "field 'editHandle'");
        target.editHandle = Utils.castView(view, R.id.settings_edit_profile_userhandle, "field 'editHandle'", EditText.class);
        view = Utils.findRequiredView(source, R.id.settings_edit_profile_char_count, "field 'txtCharCount'");
        target.txtCharCount = Utils.castView(view, R.id.settings_edit_profile_char_count, "field 'txtCharCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.settings_edit_profile_about, "field 'editAbout'");
        target.editAbout = Utils.castView(view, R.id.settings_edit_profile_about, "field 'editAbout'", EditText.class);
        // The change-picture area is looked up only to attach its listener; no field keeps it, so
        // unbind has nothing to clear for it.
        view = Utils.findRequiredView(source, R.id.settings_edit_profile_change_picture_area, "method 'onClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onClick(p0);
            }
          });
        // Both change areas share target.onClick, and p0 is the area that was tapped, so onClick
        // tells a picture change from a cover change by the view it gets.
        view = Utils.findRequiredView(source, R.id.settings_edit_profile_change_cover_photo_area, "method 'onClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onClick(p0);
            }
          });
      }

  @Override public void unbind() {
    SettingsEditProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The two click listeners stay set on their views after unbind; only the fields are cleared.
    this.target = null;
    target.imgProfilePic = null;
    target.imgCoverPhoto = null;
    target.editName = null;
    target.editHandle = null;
    target.txtCharCount = null;
    target.editAbout = null;
  }
}
