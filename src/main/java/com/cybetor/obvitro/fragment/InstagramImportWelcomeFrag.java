package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.R;

/**
 * The welcome of the photo import: "choose photos" (btnConnect) or "not now" (btnNotNow), both
 * handled by the host activity's click listener. With NOT_INSTAGRAM_ANYMORE the photos come from
 * the device (the first-photo prompt).
 */
public class InstagramImportWelcomeFrag extends Fragment {

    public static final String NOT_INSTAGRAM_ANYMORE = "InstagramImportWelcomeFrag.NOT_INSTAGRAM_ANYMORE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.instagram_import_welcome, container, false);
        View.OnClickListener host = (View.OnClickListener) getActivity();
        view.findViewById(R.id.btnConnect).setOnClickListener(host);
        view.findViewById(R.id.btnNotNow).setOnClickListener(host);
        return view;
    }
}
