/*
 * Runs on-device face detection over an image file named in a JSON payload and writes the faces it
 * finds back into that payload. iSeeFaces guards the work with a boolean flag kept in shared
 * preferences. detectFacesSafe then builds a detector, calls detectFaces with it and releases it
 * in a finally block. detectFaces scales the image so its longer side is at most MAX_SIZE and
 * loads it through loadFile, with up to five attempts that each shrink the size. It skips images
 * with extreme shapes or small sides, and turns each face and landmark into JSON with coordinates
 * as fractions of the loaded bitmap size.
 */
package com.cybetor.obvitro.upload;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.util.SparseArray;

import com.cybetor.obvitro.App;
import com.obvitro.filters.EffectProcessorService;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadExtras {

    public static final String TAG = UploadExtras.class.getSimpleName();
    /**
     * Upper bound in pixels for the longer side of the bitmap handed to the detector.
     */
    static final float MAX_SIZE = 2048;
    /**
     * A loaded bitmap with either side below this many pixels is not scanned.
     */
    static final float MIN_FACE_SCAN_SIDE = 200;
    /**
     * Largest allowed height-to-width ratio, or its reciprocal, for scanning; 1/4.38 is about
     * 0.228.
     */
    static final float MAX_FACE_SCAN_RATIO = 4.38f;
    /**
     * Used as both the shared-preferences file name and the key of the lock flag.
     */
    static final String LOCK = "UploadExtras.LOCK";

    /**
     * Detects Faces from this JSON
     * @param payload must contain a 'filteredFilename' key
     * @return same object back with 'faces' key added to it when faces could be detected, null if payload is null
     **/
    public static JSONObject iSeeFaces(JSONObject payload) {
        JSONObject jo = payload;

        // A set flag skips detection and returns the payload unchanged. The flag lives in shared
        // preferences, so it persists beyond this call.
        if (payload != null && !isLocked()) {
            lock(true);

            // Throwable is caught so that lock(false) below is still reached after errors,
            // including decoding failures or a missing 'filteredFilename' key.
            try {
                String filename = jo.getString("filteredFilename");

                JSONArray jsonFaces = detectFacesSafe(filename);
                // With no usable result the payload gains no 'faces' key and keeps whatever it
                // had.
                if (jsonFaces != null) {
                    jo.put("faces", jsonFaces);
                }
            } catch (Throwable t) {
                Log.e(TAG, "iSeeFaces error:", t);
            }

            lock(false);
        }

        // This is the same object that was passed in, modified in place.
        return jo;
    }

    /**
     * Returns null on any Exception from building or detecting; the finally block releases the
     * detector even when detection fails.
     */
    private static JSONArray detectFacesSafe(String filename) {
        FaceDetector faceDetector = null;

        try {
            // Tracking is off, since each call handles a single still image; ALL_LANDMARKS is
            // needed for the landmark list written later.
            faceDetector = new FaceDetector.Builder(App.the())
                                        .setTrackingEnabled(false)
                                        .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                                        .setMode(FaceDetector.ACCURATE_MODE)
                                        .build();
            return detectFaces(filename, faceDetector);
        } catch (Exception e) {
            return null;
        }finally {
            if (faceDetector != null)
                faceDetector.release();
        }
    }

    private static JSONArray detectFaces(String filename, FaceDetector faceDetector) throws Exception {
        // Check if the Vision library is available on this device
        if (!faceDetector.isOperational()) {
            Log.w(TAG, "Face detector dependencies are not yet available.");
        }

        // Let's resize the bitmap before processing.
        // Why? because who knows how big the source can be
        Point bitmapSize = EffectProcessorService.getBitmapSize(filename);
        // get a scale
        float biggerSide = Math.max(bitmapSize.x, bitmapSize.y);
        // Example: a 4096x3000 image gives s = 0.5 and a target of 2048x1500; an image already
        // within MAX_SIZE keeps s = 1.
        float s = 1.0f;
        if (biggerSide > MAX_SIZE)
            s = MAX_SIZE / biggerSide;

        // final size
        bitmapSize.x = Math.min((int) (bitmapSize.x * s), (int) MAX_SIZE);
        bitmapSize.y = Math.min((int) (bitmapSize.y * s), (int) MAX_SIZE);

        Bitmap bitmap = null;
        // Up to five attempts, passing the attempt index so each retry asks loadFile for a 10%
        // smaller bitmap; every failure, including out-of-memory errors, is swallowed.
        for(int i=0;i<5 && bitmap==null;i++){
            try {
                bitmap = loadFile(filename, bitmapSize, i, Bitmap.Config.RGB_565);
            } catch(Throwable t){
                //try again
            }
        }

        // Woops, something went wrong
        if (bitmap == null)
            return null;

        // Weeeee, extrem faces!!
        float ratio = (float)bitmap.getHeight()/bitmap.getWidth();
        // Example: a 2048x300 bitmap has a ratio of about 0.146, below 0.228, so it is skipped; so
        // is any bitmap under 200 pixels on a side.
        if (ratio > MAX_FACE_SCAN_RATIO || ratio < (1.0f/MAX_FACE_SCAN_RATIO) ||
                bitmap.getHeight() < MIN_FACE_SCAN_SIDE || bitmap.getWidth() < MIN_FACE_SCAN_SIDE)
            return null;

        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        SparseArray<Face> faces = faceDetector.detect(frame);

        // The bitmap's pixels are not needed once detection has run.
        if (!bitmap.isRecycled())
            bitmap.recycle();

        JSONArray jsonFaces = new JSONArray();
        for(int i=0;i<faces.size();++i) {
            Face face = faces.get(i);
            JSONObject jof = new JSONObject();
            jof.put("eulerY", face.getEulerY());
            jof.put("eulerZ", face.getEulerZ());
            // Sizes and positions are divided by the bitmap size, giving fractions independent of
            // the scaling; a 512-pixel-wide face in a 2048-wide bitmap gives width 0.25.
            jof.put("height", face.getHeight()/bitmap.getHeight());
            jof.put("width", face.getWidth()/bitmap.getWidth());
            jof.put("x", face.getPosition().x/bitmap.getWidth());
            jof.put("y", face.getPosition().y/bitmap.getHeight());
            jof.put("isLeftEyeOpenProbability", face.getIsLeftEyeOpenProbability());
            jof.put("isRightEyeOpenProbability", face.getIsRightEyeOpenProbability());
            jof.put("isSmilingProbability", face.getIsSmilingProbability());

            JSONArray jal = new JSONArray();
            // Landmark positions are normalised the same way, and each type is written as the name
            // from landmarkType.
            for (Landmark landmark : face.getLandmarks()) {
                JSONObject jol = new JSONObject();
                jol.put("type", landmarkType(landmark));
                jol.put("x", landmark.getPosition().x/bitmap.getWidth());
                jol.put("y", landmark.getPosition().y/bitmap.getHeight());

                jal.put(jol);
            }
            jof.put("landmarks", jal);

            jsonFaces.put(jof);
        }

        return jsonFaces;
    }

    /**
     * Maps a landmark's type constant to its name; any unknown value becomes "LANDMARK_TYPE_"
     * followed by the number.
     */
    public static String landmarkType(Landmark landmark) {
        String type;

        int t = landmark.getType();
        switch (t){
            case Landmark.BOTTOM_MOUTH:
                type="BOTTOM_MOUTH";
                break;
            case Landmark.LEFT_CHEEK:
                type="LEFT_CHEEK";
                break;
            case Landmark.LEFT_EAR_TIP:
                type="LEFT_EAR_TIP";
                break;
            case Landmark.LEFT_EAR:
                type="LEFT_EAR";
                break;
            case Landmark.LEFT_EYE:
                type="LEFT_EYE";
                break;
            case Landmark.LEFT_MOUTH:
                type="LEFT_MOUTH";
                break;
            case Landmark.NOSE_BASE:
                type="NOSE_BASE";
                break;
            case Landmark.RIGHT_CHEEK:
                type="RIGHT_CHEEK";
                break;
            case Landmark.RIGHT_EAR_TIP:
                type="RIGHT_EAR_TIP";
                break;
            case Landmark.RIGHT_EAR:
                type="RIGHT_EAR";
                break;
            case Landmark.RIGHT_EYE:
                type="RIGHT_EYE";
                break;
            case Landmark.RIGHT_MOUTH:
                type="RIGHT_MOUTH";
                break;
            default:
                type="LANDMARK_TYPE_"+t;
        }

        return type;
    }

    /**
     * Decodes through Picasso's blocking get(), so it must run off the main thread; the requested
     * size is bitmapSize reduced by 10% per try.
     */
    public static Bitmap loadFile(String filteredFilename, Point bitmapSize, int tries, Bitmap.Config config) throws IOException {
        RequestCreator rq = Picasso.with(App.the())
                            .load(new File(filteredFilename));
        // shrink by 10% on each retry
        double ratio = 1f-0.1f*tries;
        // Example: tries = 2 gives a ratio of 0.8, turning 2048x1500 into 1638x1200.
        rq.resize((int) (bitmapSize.x*ratio), (int) (bitmapSize.y*ratio));
        return rq.config(config).get();
    }

    /**
     * Mode 0 is a private preferences file; the flag reads as false when it was never written.
     */
    private static boolean isLocked() {
        return App.the().getSharedPreferences(LOCK, 0).getBoolean(LOCK, false);
    }

    /**
     * commit() writes synchronously, so the new value is stored before the caller continues.
     */
    private static void lock(boolean value) {
        App.the().getSharedPreferences(LOCK, 0).edit().putBoolean(LOCK, value).commit();
    }
}
