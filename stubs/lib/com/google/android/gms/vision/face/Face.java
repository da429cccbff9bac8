// Stand-in for Google Play Services Vision (not served here): one detected face.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing sets these fields, so faces stay empty, with probabilities at -1, the library's
 * uncomputed value.
 */
public class Face {
    private final PointF position = new PointF();
    private float width, height, eulerY, eulerZ;
    private float leftEyeOpen = -1, rightEyeOpen = -1, smiling = -1;
    private final List<Landmark> landmarks = new ArrayList<Landmark>();

    public PointF getPosition() { return position; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getEulerY() { return eulerY; }
    public float getEulerZ() { return eulerZ; }
    public float getIsLeftEyeOpenProbability() { return leftEyeOpen; }
    public float getIsRightEyeOpenProbability() { return rightEyeOpen; }
    public float getIsSmilingProbability() { return smiling; }
    public List<Landmark> getLandmarks() { return landmarks; }
}
