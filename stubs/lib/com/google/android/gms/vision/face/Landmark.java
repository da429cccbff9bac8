// Stand-in for Google Play Services Vision (not served here): a point of a face.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Landmark {
    public static final int BOTTOM_MOUTH = 0;
    public static final int LEFT_CHEEK = 1;
    public static final int LEFT_EAR_TIP = 2;
    public static final int LEFT_EAR = 3;
    public static final int LEFT_EYE = 4;
    public static final int LEFT_MOUTH = 5;
    public static final int NOSE_BASE = 6;
    public static final int RIGHT_CHEEK = 7;
    public static final int RIGHT_EAR_TIP = 8;
    public static final int RIGHT_EAR = 9;
    public static final int RIGHT_EYE = 10;
    public static final int RIGHT_MOUTH = 11;

    private final int type;
    private final PointF position;

    public Landmark(PointF position, int type) {
        this.position = position;
        this.type = type;
    }

    public int getType() { return type; }
    public PointF getPosition() { return position; }
}
