package com.cybetor.obvitro;

/**
 * A screen that can go up one level on its own, e.g. when the photo it shows is gone.
 */
public interface WebRequest {
    void onUpPressed();
}
