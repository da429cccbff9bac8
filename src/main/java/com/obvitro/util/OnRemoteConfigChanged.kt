/*
 * Wraps one read-only Boolean, wasOngoing, in a data class compared by value.
 */
package com.obvitro.util

data class OnRemoteConfigChanged(val wasOngoing: Boolean)
