/*
 * Shows one filter sample page: an image loaded from the app assets, the filter's name and a photo
 * credit line. The page is chosen by a position index stored in the arguments. FILES, USERS and
 * NAMES are parallel arrays read at that same index, so they must have the same length and order.
 * Their length also sets the pager's page count.
 */
package com.cybetor.obvitro.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.squareup.picasso.Picasso;

public class UnlockFilterImageFragment extends Fragment {

    private static final String KEY_POSITION = "UnlockFilterImageFragment.key.position";

    private static final String ASSETS_BASE = "file:///android_asset/unlock/";
    public static final String[] FILES = {
        "EVA_FILTER-photographer_a-9851d973dd2b11114be8a6fe0ebb2fd9e821274c-1345079841.jpg",
        "KROSS_FILTER-photographer_b-c10bc387931b0bf75393d7698cfe61b797a2d5ed-1367688159.jpg",
        "DON_FILTER-photographer_c-c786f844e4518ee9f648e83a3d4351160051c61a-1389620442.jpg",
    };
    public static final String[] USERS = {
        "photographer_a",
        "photographer_b",
        "photographer_c",
    };
    public static final String[] NAMES = {
        "Eva",
        "Kross",
        "Don",
    };

    /**
     * i must be a valid index into FILES, USERS and NAMES, or onCreateView throws.
     */
    public static UnlockFilterImageFragment newInstance(int i) {
        UnlockFilterImageFragment f = new UnlockFilterImageFragment();
        Bundle args = new Bundle();

        f.setArguments(args);
        args.putInt(KEY_POSITION, i);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int pos = getArguments().getInt(KEY_POSITION);

        View v = inflater.inflate(R.layout.unlock_filter_image, container, false);

        ((TextView)v.findViewById(R.id.contributor)).setText(photoCredit(USERS[pos]));
        ((TextView)v.findViewById(R.id.filtername)).setText(NAMES[pos]);

        Uri uri = Uri.parse(ASSETS_BASE + FILES[pos]);
        // fit and centerCrop scale the asset to the ImageView's measured size and crop the
        // overflow. The tag lets these loads be paused or cancelled as a group.
        Picasso.with(App.the())
                .load(uri)
                .tag("picasso_tag")
                .config(App.BITMAP_CONFIG)
                .fit()
                .centerCrop()
                .into((ImageView)v.findViewById(R.id.image));

        return v;
    }

    public String photoCredit(String username) {
        // Formats stu_photo_credit with the username as its argument.
        return getString(R.string.stu_photo_credit, username);
    }
}
