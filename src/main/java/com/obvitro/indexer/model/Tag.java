package com.obvitro.indexer.model;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * One word of the classifier's vocabulary, stored once and shared by the concepts.
 */
public class Tag extends RealmObject {

    private String text;

    public String getText() {
        return text;
    }

    /** The stored tag for text, made when new (inside a transaction); null for an empty text. */
    public static Tag findOrCreate(String text, Realm realm) {
        if (TextUtils.isEmpty(text)) return null;
        Tag tag = realm.where(Tag.class).equalTo("text", text).findFirst();
        if (tag == null) {
            tag = new Tag();
            tag.text = text;
            tag = realm.copyToRealm(tag);
        }
        return tag;
    }
}
