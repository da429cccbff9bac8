package com.obvitro.util;

/**
 * A view holder whose content counts as seen once it has shown on screen
 * ({@link com.obvitro.ui.decorator.ImpressionDecorator}).
 */
public interface Impressionist {

    boolean wasImpressed();

    void onImpressed();
}
