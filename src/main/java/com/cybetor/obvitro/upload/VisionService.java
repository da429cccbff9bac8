package com.cybetor.obvitro.upload;

import com.obvitro.indexer.Roll;
import com.obvitro.indexer.model.Concept;
import com.obvitro.indexer.model.Image;

import java.util.ArrayList;

import io.realm.Realm;

/**
 * What the photo indexer ({@link Roll}) knows of one photo: its keywords (the concepts found in
 * it) and its aesthetic score. Empty for a photo that is not indexed yet.
 */
public class VisionService {

    public final ArrayList<String> keywords = new ArrayList<String>();
    public float aestheticScore;
    public boolean indexed;

    public static VisionService get(String filename) {
        VisionService vision = new VisionService();
        Realm realm = Roll.get();
        try {
            Image image = realm.where(Image.class).equalTo("path", filename).findFirst();
            if (image != null && image.isIndexed()) {
                vision.indexed = true;
                vision.aestheticScore = image.getAestheticScore();
                for (Concept concept : image.getConcepts()) {
                    vision.keywords.add(concept.getTag().getText());
                }
            }
        } finally {
            realm.close();
        }
        return vision;
    }
}
