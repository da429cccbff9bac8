/*
 * Helpers that cut a block id to the part after its last colon, so "block:42" gives "42", and that
 * look up a context's page name, cached per context.
 */
package com.obvitro.bus

import android.annotation.SuppressLint
import android.content.Context
import android.util.LruCache

import com.obvitro.sdk.BlockContent

/** last segment of the colon separated id */
internal fun BlockContent.unboxedId() = id.split(":").last()

/**
 * Keyed by Context.hashCode() and bounded to 100 entries.
 */
private val pageNameCache = LruCache<Int, String>(100)

@SuppressLint("WrongConstant")
internal fun Context.pageName(): String = pageNameCache.get(hashCode()) ?: run {
    (getSystemService("DiscoverPageProvider.pageName") as String).also {
        pageNameCache.put(hashCode(), it)
    }
}
