/*
 * Reads grid item width and height from the holder context's system services, returning -1 when a
 * lookup yields null.
 */
package com.obvitro.holders

import com.obvitro.generics.GenericHolder

fun GenericHolder<*>.gridContentWidth(): Int {
    return context.getSystemService(GridHolder.ITEM_WIDTH) as Int? ?: -1
}

fun GenericHolder<*>.gridContentHeight(): Int {
    return context.getSystemService(GridHolder.ITEM_HEIGHT) as Int? ?: -1
}
