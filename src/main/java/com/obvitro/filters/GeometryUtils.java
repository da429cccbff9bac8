package com.obvitro.filters;

/**
 * Number helpers for geometry.
 */
public class GeometryUtils {

    /** maps value from [fromMin, fromMax] onto [toMin, toMax], linearly and without clamping */
    public static float scale(float value, float fromMin, float fromMax, float toMin, float toMax) {
        return toMin + (value - fromMin) * (toMax - toMin) / (fromMax - fromMin);
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
