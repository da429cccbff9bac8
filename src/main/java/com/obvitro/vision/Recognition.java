package com.obvitro.vision;

/**
 * One result of the classifier: a label and how sure it is (0..1).
 */
public class Recognition {

    private final String id;
    private final String title;
    private final float confidence;

    public Recognition(String id, String title, float confidence) {
        this.id = id;
        this.title = title;
        this.confidence = confidence;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public float getConfidence() {
        return confidence;
    }
}
