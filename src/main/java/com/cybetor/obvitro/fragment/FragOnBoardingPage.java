/*
 * Shows one full-screen onboarding slide inside the FragOnboarding pager. newInstance stores the
 * pager index in the arguments, and onCreateView maps that index through ONBOARDING_POSITION to an
 * image number. It then builds an asset URI from the device type and orientation and has Picasso
 * load the image scaled to the screen. While resumed, the page registers with its parent
 * FragOnboarding to receive forwarded scroll callbacks, and only the image-0 page uses them, to
 * fade its background.
 */
package com.cybetor.obvitro.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.squareup.picasso.Picasso;

/**
 * a single page of the app onboarding slide show
 */
public class FragOnBoardingPage extends TrackFragment implements ViewPager.OnPageChangeListener {

    private static final String ASSETS_BASE = "file:///android_asset/onboarding/";

    private static final String KEY_POSITION = "FragOnBoardingPage.key.position";

    /*
     * maps the pager position to the number of the onboarding image
     */
    public static final int ONBOARDING_POSITION[] = { 0, 1, 3, 2 }; 

    private ImageView bkImage;

    int pagePosition;

    public static FragOnBoardingPage newInstance(int position) {
        FragOnBoardingPage f = new FragOnBoardingPage();
        Bundle b = new Bundle();
        f.setArguments(b);
        // Putting the int in after setArguments still works because the fragment keeps this same
        // Bundle instance.
        b.putInt(KEY_POSITION, position);
        return f;
    }

    @Override
    public void onResume() {
        // The page registers with its parent only while resumed, so forwarded scroll events reach
        // it only in that state; the parent must be a FragOnboarding or the cast throws.
        super.onResume();
        ((FragOnboarding) getParentFragment()).addOnPageChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((FragOnboarding) getParentFragment()).removeOnPageChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The pager index must be below the array length of 4; for example index 2 becomes image 3
        // and index 3 becomes image 2.
        pagePosition = ONBOARDING_POSITION[getArguments().getInt(KEY_POSITION)];  
        View v = inflater.inflate(R.layout.frag_onboarding_page, container, false);
        bkImage = (ImageView) v.findViewById(R.id.bkImg);
        // Only the page showing image 0 keeps the logo.
        if (pagePosition != 0)
             v.findViewById(R.id.logo).setVisibility(View.GONE);

        Uri uri = Uri.parse(getAssetName(new DeviceInfo(v.getResources()), pagePosition));
        Picasso.with(getActivity()).load(uri)
                .tag(App.PICASSO_TAG).config(App.BITMAP_CONFIG)
                .resize(App.the().getScreenWidth(), App.the().getScreenHeight()) // might as well make Picasso keep memory light 
                .centerCrop().into(bkImage);
        return v;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pagePosition == 0) {
            // positionOffset runs from 0 toward 1 as the pager moves from a page to the next, so
            // an offset of 0.25 gives alpha 0.75.
            bkImage.setAlpha(1f - positionOffset);
        }
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public String getPageName() {
        // Reports the raw pager index, not the mapped image number, so pager index 2 is named
        // "onboarding 2" although it shows screen3.
        return "onboarding " + getArguments().getInt(KEY_POSITION);
    }

    /**
     * builds the asset path of the image for the given page
     */
    private static String getAssetName(DeviceInfo di, int pagePosition) {
        StringBuilder sb = new StringBuilder();
        sb.append(ASSETS_BASE);
        sb.append(di.isPhone() ? "phone" : "tablet");
        sb.append("/screen"); sb.append(pagePosition);
        if (di.isTablet() && pagePosition > 0)
            sb.append(di.isPortrait() ? "_port" : "_land");
        sb.append(".jpg");
        return sb.toString();
    }
}
