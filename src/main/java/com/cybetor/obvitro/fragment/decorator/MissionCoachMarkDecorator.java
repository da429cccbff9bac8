/*
 * Shows a dismissible mission header at the top of a recycler list until the user closes it, and
 * remembers that choice in private shared preferences. applyIfNecessary adds the decorator to a
 * bundle only while the flag is still true. setupRecycler checks the flag again before it inflates
 * the header into the wrapping adapter. The close view carries a Holder, so the shared click
 * handler knows which adapter and header to remove; the click then writes false, so the header is
 * not added again.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

public class MissionCoachMarkDecorator extends Decorator implements View.OnClickListener, Decorator.RecyclerDecorator {

    private static final String PREF = "MissionsFragment.pref";
    private static final String PREF_SHOW_HEADER = PREF + ".showHeader";

    public static void applyIfNecessary(Bundle b, Context context) {
        if(showHeader(context)) {
            append(b, MissionCoachMarkDecorator.class);
        }
    }

    private static boolean showHeader(Context context) {
        // The flag defaults to true, so with no stored value the header is shown.
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(PREF_SHOW_HEADER, true);
    }

    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView rv, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        // Checked again because the flag may have turned false after the decorator was appended to
        // the bundle.
        if(!showHeader(rv.getContext())) return;

        View mission = LayoutInflater.from(rv.getContext()).inflate(R.layout.mission_header, null, false);

        View x = mission.findViewById(R.id.mission_header_x);
        x.setOnClickListener(this);
        x.setTag(new Holder(wrapAdapter, mission));

        wrapAdapter.addHeader(mission);
    }

    @Override
    public void onClick(View v) {
        Holder holder = (Holder)v.getTag();
        holder.wrapAdapter.removeHeader(holder.header, true);
        v.getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(PREF_SHOW_HEADER, false).apply();
    }

    private static class Holder {
        final WrapAdapter wrapAdapter;
        final View header;
        private Holder(WrapAdapter wrapAdapter, View header) {
            this.wrapAdapter = wrapAdapter;
            this.header = header;
        }
    }

}
