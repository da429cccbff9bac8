/*
 * Builds the About screen in code, with no layout file: a vertical column of three text rows, of
 * which only the first two take clicks. onClick either opens the terms page in another app or
 * replaces the content with the libraries list, adding a back-stack entry. The third row only
 * shows the formatted app version.
 */
package com.cybetor.obvitro.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Tools;

/**
 * About screen of the settings list: terms of service (browser), the used libraries and the
 * version, as SettingsAboutDecorator offers them on the routed screen.
 */
public class SettingsAboutFragment extends TrackFragment implements View.OnClickListener {

    /**
     * Kept so onClick can tell the two clickable rows apart by identity.
     */
    private TextView tos;
    private TextView libraries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout v = new LinearLayout(getActivity());
        v.setOrientation(LinearLayout.VERTICAL);
        tos = row(v, getString(R.string.Settings_TOS));
        libraries = row(v, getString(R.string.Settings_Libraries));
        tos.setOnClickListener(this);
        libraries.setOnClickListener(this);
        // The version row is neither kept nor clickable. version_format must hold one placeholder,
        // which App.the().getVersion() fills.
        row(v, String.format(getString(R.string.version_format), App.the().getVersion()));
        return v;
    }

    private TextView row(LinearLayout parent, String text) {
        TextView t = new TextView(getActivity());
        // Each row gets the same padding on all four sides, taken from margin_big in pixels.
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_big);
        t.setPadding(padding, padding, padding, padding);
        t.setTextColor(getResources().getColor(R.color.colorTextPrimary));
        t.setText(text);
        parent.addView(t);
        return t;
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        getActivity().setTitle(R.string.Settings_About);
    }

    @Override
    public void onClick(View v) {
        // Only two views have this listener, so any view that is not tos is taken to be the
        // libraries row.
        if (v == tos) {
            // With no app able to view the URI, startActivity throws ActivityNotFoundException; it
            // is ignored, so the tap does nothing.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Tools.TOS_PATH()));
                // NEW_TASK opens the viewer in its own task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (ActivityNotFoundException ignored) {
            }
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.frag_in, R.anim.frag_out, R.anim.frag_in_back, R.anim.frag_out_back);
            // The four animations are enter, exit, pop-enter and pop-exit. addToBackStack means
            // Back removes the libraries list and shows this screen again.
            transaction.replace(R.id.content, new SettingsLibrariesFragment()).addToBackStack(null).commit();
        }
    }

    @Override
    public String getPageName() {
        return "about";
    }
}
