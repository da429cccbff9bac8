package com.obvitro.upload.model;

import io.realm.RealmObject;

/**
 * A keyword of an upload draft with its confidence, and where it came from (type).
 */
public class UConcept extends RealmObject {

    /** Found by the on-device vision (the suggested-photos indexer). */
    public static final String TYPE_MO_VISION = "mo_vision";

    public String draftId;
    public String text;
    public float confidence;
    public String type;

    public static UConcept create(String draftId) {
        UConcept concept = new UConcept();
        concept.draftId = draftId;
        return concept;
    }
}
