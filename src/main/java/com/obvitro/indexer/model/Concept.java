package com.obvitro.indexer.model;

import io.realm.RealmObject;

/**
 * A concept the classifier saw in an image (its tag), with its confidence.
 */
public class Concept extends RealmObject {

    private String id;
    private float confidence;
    private Tag tag;

    public void setId(String id) {
        this.id = id;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
