package com.obvitro.ui.decorator;

import android.support.v4.util.Pair;

import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;

/**
 * The start of the seller sign-up. It keeps the market mission a photo was meant for while the user
 * signs up; the seller form submits the photo to it once the form is done.
 */
public class SellerStartDecorator {

    public static Pair<Mission, Photo> marketMissionIntent;
}
