package com.cybetor.obvitro.navi;

/**
 * An interface describing a controller to deal with navigation events
 */
public interface DeviceNavigation {

    /**
     * @return true if you've handled the up navi, false otherwise
     */
    boolean onUpNavigationPressed();

    /**
     * @return true if you've handled the back, false otherwise
     */
    boolean onBackPressed();
}
