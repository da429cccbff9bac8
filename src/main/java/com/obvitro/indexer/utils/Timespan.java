package com.obvitro.indexer.utils;

/**
 * A span of time in ms, both ends included.
 */
public class Timespan {

    public final long lower;
    public final long upper;

    public Timespan(long lower, long upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public long length() {
        return upper - lower;
    }
}
