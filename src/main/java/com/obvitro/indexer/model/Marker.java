package com.obvitro.indexer.model;

import io.realm.RealmObject;

/**
 * A note on an image, e.g. that its owner uploaded it (reason "uploaded", note = the photo id).
 */
public class Marker extends RealmObject {

    private String reason;
    private String owner;
    private String note;

    public String getReason() {
        return reason;
    }

    public String getOwner() {
        return owner;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setReasonOwner(String reason, String owner) {
        this.reason = reason;
        this.owner = owner;
    }
}
