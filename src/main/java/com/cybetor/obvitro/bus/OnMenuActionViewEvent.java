/*
 * Immutable event carrying an action-view collapse or expand code and whether it came from a
 * search result.
 */
package com.cybetor.obvitro.bus;

public class OnMenuActionViewEvent {

    public static final int ACTION_COLLAPSE = 1;
    public static final int ACTION_EXPAND = 2;

    /**
     * Expected to be ACTION_COLLAPSE or ACTION_EXPAND; SubToolbar ignores other values.
     */
    public final int action;
    public final boolean isSearchResult;

    public OnMenuActionViewEvent(int action) {
        this( action, false );
    }

    public OnMenuActionViewEvent(int action, boolean isSearchResult) {
        this.action = action;
        this.isSearchResult = isSearchResult;
    }

}
