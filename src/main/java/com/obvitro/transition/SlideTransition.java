package com.obvitro.transition;

/**
 * The slide-in transition of a screen opened by a tap: a class token that a tap event
 * (OttoFloatingActionButton.OnTapEvent) carries to name how the next screen comes in.
 */
public class SlideTransition {
}
