package com.cybetor.obvitro.fragment;

/**
 * The app's base dialog fragment: a support dialog fragment that the app's dialogs and
 * {@link TrackDialogFragment} build on.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {
}
