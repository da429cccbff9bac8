package com.obvitro.indexer.model;

import com.obvitro.indexer.utils.Timespan;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Photos taken within SPAN of each other (a burst, one moment). Its best-scored image stands for
 * it among the suggestions.
 */
public class Group extends RealmObject {

    /** Photos taken this close to a group belong to it. */
    public static final long SPAN = 60 * 1000;

    private String id;
    private long lower;
    private long upper;
    private long createdAt;
    private boolean scanned;
    private float boostedScore;
    private Image image;
    private RealmList<Image> images = new RealmList<>();

    public String getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public Image getImage() {
        return image;
    }

    public RealmList<Image> getImages() {
        return images;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public Timespan getTimespan() {
        return new Timespan(lower, upper);
    }

    /** The group the image was taken in, made when none is near (inside a transaction). */
    public static Group from(Image image, Realm realm) {
        long t = image.getDateTaken();
        Group group = realm.where(Group.class)
                .between("lower", Long.MIN_VALUE, t + SPAN)
                .between("upper", t - SPAN, Long.MAX_VALUE)
                .findFirst();
        if (group == null) {
            group = new Group();
            group.id = image.getPath();
            group.lower = t;
            group.upper = t;
            group.createdAt = System.currentTimeMillis();
            group = realm.copyToRealm(group);
        }
        group.add(image);
        return group;
    }

    private void add(Image image) {
        if (!images.contains(image)) images.add(image);
        lower = Math.min(lower, image.getDateTaken());
        upper = Math.max(upper, image.getDateTaken());
        if (this.image == null || this.image == image || image.getBoostedScore() > boostedScore) {
            this.image = image;
            boostedScore = image.getBoostedScore();
        }
    }

    /** True when the two groups lie within SPAN of each other, so they are one moment. */
    public boolean isDoppelganger(Group other) {
        return other.lower <= upper + SPAN && other.upper >= lower - SPAN;
    }

    /** Takes over the other group's images and deletes it (inside a transaction). */
    public void merge(Group other) {
        for (Image i : other.images) add(i);
        other.deleteFromRealm();
    }
}
