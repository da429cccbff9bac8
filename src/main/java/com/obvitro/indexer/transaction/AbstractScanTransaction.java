/*
 * Scans one image file for indexing in two phases. The constructor decodes the bitmap and runs the
 * palette, vision and optional extension steps away from the database. Later, _execute writes
 * those results into the matching measured Image inside a Realm transaction. Subclasses supply
 * decoding, palette and vision through the three abstract hooks. Results pass between the phases
 * through the timeLoad, vison, palette and extData fields. On success the image is attached to a
 * Group, which may then be merged into an overlapping doppelganger group.
 */
package com.obvitro.indexer.transaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.obvitro.indexer.Roll;
import com.obvitro.indexer.model.Concept;
import com.obvitro.indexer.model.Group;
import com.obvitro.indexer.model.Image;
import com.obvitro.indexer.model.Tag;
import com.obvitro.indexer.utils.Timespan;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractScanTransaction extends TimedTransaction {
    /**
     * Nanoseconds spent decoding the bitmap in compute; written to the image only when both vision
     * and palette results exist.
     */
    long timeLoad;
    RVision vison;
    RPalette palette;
    protected Group group;

    /**
     * Set by _execute when vision failed but the palette succeeded, so callers can tell an outage
     * from a faulty image; the image is left untouched in that case.
     */
    public boolean serviceDown;

    protected final Context context;
    protected final String filePath;

    /**
     * Optional hook: compute runs off the database with the decoded bitmap, and persist later
     * receives that result together with the Image inside the Realm transaction.
     */
    public interface Extension {
        Object compute(Bitmap bitmap);
        void persist(Image image, Object data);
    }
    /**
     * Static, so one registered extension applies to every scan transaction; persist runs only if
     * an extension is still set when _execute runs.
     */
    private static Extension sExt;
    Object extData;

    /**
     * Computation runs inside this constructor, so the subclass hooks are called before any
     * subclass constructor body runs and must not rely on fields set there.
     */
    protected AbstractScanTransaction(String filePath, Context context) {
        this.filePath = filePath;
        this.context = context;
        // do all the "heavy" calculations off of REALM
        compute();
    }

    public void compute() {
        // decoding and processing may throw, any failure leaves the results null
        try {
            long start = System.nanoTime();
            // Any throw in this block is swallowed and leaves the later result fields at null,
            // which _execute treats as a faulty image or an outage.
            Bitmap bitmap = getBitmap(filePath);
            timeLoad = (System.nanoTime() - start);
            palette = processPalette(bitmap);
            vison = processVision(bitmap);
            if(sExt != null) {
                try {
                    // Extension failures are caught separately so they never discard the palette
                    // and vision results already computed.
                    extData = sExt.compute(bitmap);
                } catch (Throwable e) {}
            }
            // Releases the pixel memory after every consumer of the bitmap has finished; this is
            // reached only when nothing above threw.
            bitmap.recycle();
        } catch (Throwable e) {
        }
    }

    /**
     * Requires the Image row for filePath to exist with isMeasured true, and throws
     * IllegalStateException otherwise. There are three outcomes: missing vision with a palette
     * sets serviceDown and changes nothing; both results present writes timings, colors, concepts,
     * scores and the group; anything else marks the image faulty.
     */
    @Override
    public void _execute(Realm realm) {
        // this is the API method that performs a task with REALM

        Image image = realm.where(Image.class).equalTo("path", filePath).equalTo("isMeasured", true).findFirst();

        // it shouldn't be null by now
        if(image == null) throw new IllegalStateException("image must exist at this point and be measured");

        // Vision may be temporarily down
        if(vison == null && palette != null) {
            Log.w("indexer", "vision service appears to be temporarily down");
            serviceDown = true;
            return;
        }

        // has vision and palette data
        else if(vison != null && palette != null) {
            image.setTimeLoad(timeLoad);
            image.setColorBg(palette.colorBg);
            image.setColorTitle(palette.colorTitle);
            image.setColorText(palette.colorText);
            image.setTimePalette(palette.time);
            image.setTimeVision(vison.time);

            // concepts is a bit special because of misconcepts
            List<String> okConcepts = new ArrayList<>();
            // Each concept gets the id filePath#text, so the same label on the same file maps to
            // the same id. It goes into concepts only when a tag exists and, in vanilla mode, its
            // confidence exceeds Roll.DEFAULT_TAG_CONFIDENCE; otherwise it goes into misconcepts.
            for(RConcept c : vison.concepts) {
                Concept concept = new Concept();
                concept.setId(filePath+"#"+c.text);
                concept.setConfidence(c.confidence);
                Tag tag = Tag.findOrCreate(c.text, realm);
                if(tag != null) concept.setTag(tag);

                // Creates the concepts list on demand for an image that has none yet.
                if(image.getConcepts() == null) image.setConcepts(new RealmList<Concept>());
                if(tag != null && (!isVanilla() || concept.getConfidence() > Roll.DEFAULT_TAG_CONFIDENCE)) {
                    image.getConcepts().add(concept);
                    if (!TextUtils.isEmpty(c.text)) {
                        okConcepts.add(c.text);
                    }
                }
                else {
                    // not concepts but misconcepts
                    image.getMisconcepts().add(concept);
                }
            }

            boolean hasPeople = okConcepts.contains("no people");
            boolean hasText = okConcepts.contains("text");

            float score = vison.aestheticsScore;
            image.setAestheticScore(score);

            // hardcoded TEXT penalty and NO PEOPLE recognition boost
            if(hasText) {
                // Example: a score of 0.9 with the text label becomes 0.72. The text penalty takes
                // precedence, and the Roll.CONFIDENCE_BOOST branch applies only when the score is
                // above 0.5.
                image.setBoostedScore(score * 0.8f);
            } else if(hasPeople && score > 0.5f) {
                image.setBoostedScore(score * Roll.CONFIDENCE_BOOST);
            } else {
                image.setBoostedScore(score);
            }

            // persist extension data
            if(extData != null && sExt != null) {
                sExt.persist(image, extData);
            }

            // Set only on this success path; the outage and faulty branches leave the flag
            // unchanged.
            image.setIndexed(true);

            // find the group for image
            group = Group.from(image, realm);
            // The group is kept in a field so findDoppelgangers and getGroup can use it after this
            // call.
            group.setScanned(true);

            // check for doppelgangers
            findDoppelgangers(realm);
        } else {
            Log.w("indexer", "marking image faulty,vision = "+vison+",palette = "+palette);

            // this will mark the image as corrupted
            image.markFaulty();
        }
    }

    /**
     * Stays null unless _execute took the success path.
     */
    public Group getGroup() {
        return group;
    }

    protected abstract Bitmap getBitmap(String filePath);
    protected abstract RPalette processPalette(Bitmap bitmap);
    protected abstract RVision processVision(Bitmap bitmap);

    public abstract boolean isVanilla();

    /**
     * Reports only the off-database results, regardless of whether _execute has run.
     */
    public boolean isSuccessful() {
        return vison != null && palette != null;
    }

    /**
     * Plain holders that carry results from compute to _execute; their time fields are nanosecond
     * durations.
     */
    static class RVision {
        List<RConcept> concepts;
        float aestheticsScore;
        long time;
    }

    static class RConcept {
        String text;
        float confidence;
    }

    static class RPalette {
        int colorBg;
        int colorTitle;
        int colorText;
        long time;
    }

    protected void findDoppelgangers(Realm realm) {
        try {
            // With lower 100, upper 130 and length 30, candidates need lower in 70..130 and upper
            // in 100..160, excluding this group's own id.
            Timespan timespan = group.getTimespan();
            // look for other groups whose timespan overlaps this one, extended by its length
            RealmResults<Group> results = realm.where(Group.class)
                    .between("lower", timespan.lower - timespan.length(), timespan.upper)
                    .between("upper", timespan.lower, timespan.upper + timespan.length())
                    .notEqualTo("id", group.getId())
                    .findAll();
            // Only the first matching candidate absorbs this group. Any error during lookup or
            // merge is swallowed, so the scan's other writes still stand.
            for(Group doppelganger : results) {
                if(group.isDoppelganger(doppelganger)) {
                    // merge into the first doppelganger found
                    doppelganger.merge(group);
                    break;
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Affects every transaction computed or executed after the call.
     */
    public static void setExtension(Extension ext) {
        sExt = ext;
    }
}
