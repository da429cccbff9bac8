/*
 * Shows the asset file used_libraries.txt as scrollable text under a toolbar whose back button
 * pops the fragment back stack. The text is read once, when the view is built.
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybetor.obvitro.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingsLibrariesFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_generic_toolbar_content, container, false);

        // fillViewport stretches the text view to the scroll view's height when the text is short.
        ScrollView sv = new ScrollView(getActivity());
        sv.setFillViewport(true);

        TextView v = new TextView(getActivity());
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_big);
        v.setPadding(padding, padding, padding, padding);
        v.setTextColor(getResources().getColor(R.color.colorTextPrimary));
        v.setText(readTxt());
        sv.addView(v);

        ((ViewGroup) root.findViewById(R.id.content)).addView(sv);

        Toolbar t = (Toolbar) root.findViewById(R.id.toolbar);
        t.setTitle(R.string.about_libraries);
        t.setNavigationIcon(R.drawable.actionbar_back);
        t.setNavigationOnClickListener(this);

        return root;
    }

    /**
     * Reads one byte at a time until -1, then decodes with the platform default charset through
     * ByteArrayOutputStream.toString; on IOException the text stays empty.
     */
    private String readTxt() {
        String s = "";
        try {
            InputStream inputStream = getActivity().getAssets().open("used_libraries.txt");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            int i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
            s = byteArrayOutputStream.toString();
        } catch (IOException e) {}
        return s;
    }

    @Override
    public void onClick(View v) {
        // The navigation click returns to the previous back-stack entry.
        getFragmentManager().popBackStack();
    }
}
