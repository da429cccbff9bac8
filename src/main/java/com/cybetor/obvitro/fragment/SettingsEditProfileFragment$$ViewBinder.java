package com.cybetor.obvitro.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.PressStateImageView;

/**
 * Binds the annotated fields and click areas of the fragment to views in its layout.
 */
public class SettingsEditProfileFragment$$ViewBinder<T extends com.cybetor.obvitro.fragment.SettingsEditProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks the id, so a missing view fails at bind time
    // rather than later as a null.
    view = finder.findRequiredView(source, R.id.settings_edit_profile_profile_pic, "field 'imgProfilePic'");
        target.imgProfilePic = (PressStateImageView) finder.castView(view, R.id.settings_edit_profile_profile_pic, "field 'imgProfilePic'");
        view = finder.findRequiredView(source, R.id.settings_edit_profile_cover_photo, "field 'imgCoverPhoto'");
        target.imgCoverPhoto = (PressStateImageView) finder.castView(view, R.id.settings_edit_profile_cover_photo, "field 'imgCoverPhoto'");
        view = finder.findRequiredView(source, R.id.settings_edit_profile_name, "field 'editName'");
        target.editName = (EditText) finder.castView(view, R.id.settings_edit_profile_name, "field 'editName'");
        view = finder.findRequiredView(source, R.id.settings_edit_profile_userhandle, "field 'editHandle'");
        target.editHandle = (EditText) finder.castView(view, R.id.settings_edit_profile_userhandle, "field 'editHandle'");
        view = finder.findRequiredView(source, R.id.settings_edit_profile_char_count, "field 'txtCharCount'");
        target.txtCharCount = (TextView) finder.castView(view, R.id.settings_edit_profile_char_count, "field 'txtCharCount'");
        view = finder.findRequiredView(source, R.id.settings_edit_profile_about, "field 'editAbout'");
        target.editAbout = (EditText) finder.castView(view, R.id.settings_edit_profile_about, "field 'editAbout'");
        view = finder.findRequiredView(source, R.id.settings_edit_profile_change_picture_area, "method 'onClick'");
        // Debouncing drops a rapid second click, so one tap cannot start the same picker twice.
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.settings_edit_profile_change_cover_photo_area, "method 'onClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onClick(p0);
            }
          });
      }

  /**
   * Clears the view fields. Code that may run after unbinding has to check them for null, as
   * onDestroyView does. The two click areas have no fields, so nothing is cleared for them.
   */
  @Override public void unbind(T target) {
    target.imgProfilePic = null;
    target.imgCoverPhoto = null;
    target.editName = null;
    target.editHandle = null;
    target.txtCharCount = null;
    target.editAbout = null;
  }
}
