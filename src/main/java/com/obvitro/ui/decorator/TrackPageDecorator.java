package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cybetor.obvitro.utils.Track;

/**
 * Reports a routed screen's page to tracking each time its view is shown. The page name is the
 * route's path with "/" as "_", e.g. "onboarding/welcome" gives "onboarding_welcome".
 */
public class TrackPageDecorator extends Deco {

    public static String makePageName(Bundle args) {
        String path = args == null ? null : args.getString("NavIntent.key.path");
        return TextUtils.isEmpty(path) ? null : path.replace('/', '_');
    }

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        super.onTakeView(view, savedViewState);
        String name = makePageName(getDecorated().getArguments());
        if (name != null && bus != null) bus.post(new Track.SimplePage(name));
    }
}
