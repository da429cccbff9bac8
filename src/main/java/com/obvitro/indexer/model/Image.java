/*
 * A Realm record of one device photo and of what the indexer found in it. The two-argument
 * constructor, used while measuring, sets path, date and isMeasured. The scan then fills timings,
 * colours, scores, concepts and markers and sets isIndexed, or it calls markFaulty instead. Realm
 * needs the no-argument constructor to build the records it loads.
 */
package com.obvitro.indexer.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A photo on the device. Measuring records it (isMeasured); the scan adds its colours, scores and
 * concepts (isIndexed), or marks it faulty when it can't be read.
 */
public class Image extends RealmObject {

    /**
     * MeasureTransaction looks images up by this path, and Group takes a new group's id from the
     * path of its first image.
     */
    private String path;
    private long dateTaken;
    private boolean isMeasured;
    /**
     * An image with either of these two flags set is skipped by MeasureTransaction, so it is never
     * scanned again.
     */
    private boolean isIndexed;
    private boolean isFaulty;

    /**
     * Durations of the scan steps, stored as the caller gives them.
     */
    private long timeLoad;
    private long timePalette;
    private long timeVision;
    private int colorBg;
    private int colorTitle;
    private int colorText;
    private float aestheticScore;
    /**
     * Group keeps the image whose boosted score is highest as its representative and stores that
     * score alongside it.
     */
    private float boostedScore;

    private RealmList<Concept> concepts = new RealmList<>();
    private RealmList<Concept> misconcepts = new RealmList<>();
    private RealmList<Marker> markers = new RealmList<>();

    public Image() {
    }

    public Image(String path, long dateTaken) {
        this.path = path;
        this.dateTaken = dateTaken;
        // MeasureTransaction passes the file's lastModified time as dateTaken, and Group compares
        // it against SPAN.
        this.isMeasured = true;
    }

    public String getPath() {
        return path;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public boolean isIndexed() {
        return isIndexed;
    }

    public void setIndexed(boolean indexed) {
        isIndexed = indexed;
    }

    public boolean isFaulty() {
        return isFaulty;
    }

    /** The file can't be decoded: it is left out of later scans and of the suggestions. */
    public void markFaulty() {
        isFaulty = true;
        // Clearing isIndexed keeps a faulty image from also counting as indexed.
        isIndexed = false;
    }

    public void setTimeLoad(long timeLoad) {
        this.timeLoad = timeLoad;
    }

    public void setTimePalette(long timePalette) {
        this.timePalette = timePalette;
    }

    public void setTimeVision(long timeVision) {
        this.timeVision = timeVision;
    }

    public void setColorBg(int colorBg) {
        this.colorBg = colorBg;
    }

    public void setColorTitle(int colorTitle) {
        this.colorTitle = colorTitle;
    }

    public void setColorText(int colorText) {
        this.colorText = colorText;
    }

    public float getAestheticScore() {
        return aestheticScore;
    }

    public void setAestheticScore(float aestheticScore) {
        this.aestheticScore = aestheticScore;
    }

    public float getBoostedScore() {
        return boostedScore;
    }

    public void setBoostedScore(float boostedScore) {
        this.boostedScore = boostedScore;
    }

    public RealmList<Concept> getConcepts() {
        return concepts;
    }

    public void setConcepts(RealmList<Concept> concepts) {
        this.concepts = concepts;
    }

    public RealmList<Concept> getMisconcepts() {
        return misconcepts;
    }

    public RealmList<Marker> getMarkers() {
        return markers;
    }

    public void setMarkers(RealmList<Marker> markers) {
        this.markers = markers;
    }
}
