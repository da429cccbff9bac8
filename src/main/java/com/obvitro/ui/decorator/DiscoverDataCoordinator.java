package com.obvitro.ui.decorator;

import com.cybetor.obvitro.utils.Persistence;

/**
 * The blocks of the discover home. A dismissed block (e.g. "join_market" once the user is a
 * seller) stays dismissed.
 */
public class DiscoverDataCoordinator {

    public static final Companion Companion = new Companion();

    public static class Companion {

        /** Dismisses the block; the flag says whether the user dismissed it by hand. */
        public void dismiss(String block, boolean byUser) {
            Persistence.setB(key(block), true);
        }

        private static String key(String block) {
            return "com.obvitro.ui.decorator.DiscoverDataCoordinator.dismissed." + block;
        }
    }
}
