package com.obvitro.indexer.utils;

/**
 * The indexer's progress. States: 0 warming up, 1 measuring, 2 scanning, 3 completed, 4 vision
 * service down, 5 paused.
 */
public class IndexProgress extends Progress {

    public static final int WARMING_UP = 0;
    public static final int MEASURING = 1;
    public static final int SCANNING = 2;
    public static final int COMPLETED = 3;
    public static final int SERVICE_DOWN = 4;
    public static final int PAUSED = 5;

    public final int imagesIndexed;
    public final int totalImages;
    /** The time the rest will take at the average so far; null before any photo was scanned. */
    public final Long timeLeftMs;

    public IndexProgress(int state) {
        super(state);
        imagesIndexed = 0;
        totalImages = 0;
        timeLeftMs = null;
    }

    public IndexProgress(int imagesIndexed, long avgMs, int totalImages, int state) {
        super(state);
        this.imagesIndexed = imagesIndexed;
        this.totalImages = totalImages;
        this.timeLeftMs = avgMs > 0 ? avgMs * Math.max(0, totalImages - imagesIndexed) : null;
    }
}
