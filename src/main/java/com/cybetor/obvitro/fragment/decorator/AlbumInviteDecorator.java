/*
 * Keeps the host fragment and the Album read from its arguments while created, and drops the
 * fragment reference in onDestroy; resume and pause do nothing.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.obvitro.sdk.Album;

public class AlbumInviteDecorator extends Decorator {

    Album album;
    Fragment f;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        f = fragment;
        // The cast accepts null but throws if the argument holds some other serializable type.
        album = (Album)f.getArguments().getSerializable("NavIntent.key.album");
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        f = null;
    }

}
