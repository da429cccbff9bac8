package com.obvitro.holders;

/**
 * The keys under which a grid's context hands its holders the size of one item (GridHolder.kt's
 * gridContentWidth and gridContentHeight). The grid card holder that GridHolder_ViewBinding binds
 * is not in the first commit.
 */
public class GridHolder {
    public static final String ITEM_WIDTH = "com.obvitro.holders.GridHolder.ITEM_WIDTH";
    public static final String ITEM_HEIGHT = "com.obvitro.holders.GridHolder.ITEM_HEIGHT";
}
